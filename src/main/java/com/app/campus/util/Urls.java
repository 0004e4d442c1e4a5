package com.app.campus.util;

/**
 * 所有url放到这里
 */
public class Urls {
	
	/**
	 * Every endpoint below is this prefix plus a path, so changing it moves all requests together.
	 * The system property campus.api points it at another server.
	 */
	public  static final String BASE_URL = java.lang.System.getProperty("campus.api", "https://api.campus.example/app/v1");
	
	/**
	 * IM
	 */
	public interface IM
	{
		String CREATE_IM_ACCT = BASE_URL + "/im/createUser";		
	}
	
	public interface Activity
	{
		/**
		 * 可选赛选条件：
		 *1、date：日期
		 *2、类型ID(categoryId)
		 *3、状态(status): 报名中(1)，报名满额(2)，进行中(3)，已结束(4)
		 */
		String LIST = BASE_URL+"/activities";
		/**
		 * POST 报名活动
		 */
		String JOIN_ACT = BASE_URL+"/join/activity";	
		/**
		 * POST 退出活动
		 */
		String QUIT_ACT = BASE_URL+"/quit/activity";	
		
		
		/**
		 * GET  我的好友关注参加的活动列表
		 * PageOption
		 */
		String JOINED_USERS = BASE_URL+"/activity/actors";	
		
		/**
		 * GET 喜欢活动的用户列表
		 */
		String LIKED_USERS = BASE_URL+"/activity/likers";	
		
		/**
		 *  GET 取消 喜欢活动
		 */
		String LIKE_CANCEL = BASE_URL+"/like/activity";			
			
		/**
		 * GET 喜欢活动
		 * 参数:activityId
		 */
		String LIKE = BASE_URL+"/like/activity";	
		
		/**
		 * GET 获取某组织机构的活动列表
		 * PageOption
		 */
		String ACTS_OF_ORG = BASE_URL+"/organization/activity";	
		
		/**
		 * //GET 取评论点赞的用户列表
		 * PageOption
		 */
		/**
		 * 参数 commentId
		 */
		String COMMENT_LIKE = BASE_URL+"/like/comment";	
		
		/**
		 * //GET 活动评论列表
		 * PageOption
		 */
		String COMMENTS_LIST = BASE_URL+"/comments/activity";	
		/**
		 * //POST活动评论
		 * comment
		 * activityId
		 */
		String COMMENT_POST = BASE_URL+"/comment/activity";	
		
		/**
		 * //GET 获取活动详情
		 * activityId
		 */
		String DETAIL = BASE_URL+"/activity";	
		
		/**
		 * //GET 获取活动类别列表
		 * 举例：learning-Event：学习活动 ；entertain-Event：娱乐活动
		 */
		String CATEGORY_LIST = BASE_URL+"/activity/category";
		
		/**
		 * 获取自己参与的活动
		 * status;
		 */
		String ACT_LIST_BY_USER = BASE_URL + "/my/activity";
		
		
		/**
		 * GET 获取有活动的日期列表
		 */
		String ACT_DATE_LIST = BASE_URL + "/date/activity"; 
		
		
		/**
		 * GET 获取月活动
		 */
		String ACT_CALENDAR = BASE_URL + "/activity/calendar";
		
	}
	
	/**
	 * Detail, category and like paths use the singular "new" while the list uses "news".
	 */
	public interface News
	{
		/**
		 * GET   新闻列表  PageOption
		 */
		String LIST = BASE_URL+"/news";
		
		/**
		 * GET  新闻详情 newId
		 */
		String DETAIL = BASE_URL+"/new";
		
		/**
		 * GET 获取新闻分类
		 */
		String CATEGORY = BASE_URL+"/new/category";
		
		/**
		 * GET 喜欢新闻 newId
		 */
		String VALUE = BASE_URL+"/new/like";
	}
	
	/**
	 * 动态 
	 *
	 */
	public interface Social
	{
		/**
		 * POST 上传话题图片 返回一个图片url
		 */
		String PUBLISH_IMG = BASE_URL+"/writing/thumb";
		/**
		 * GET 话题列表
		 */
		String TOPIC_LIST = BASE_URL+"/topics";
			
		/**
		 * GET 热门话题列表
		 */
		String HOT_TOPIC_LIST = BASE_URL+"/hot/topics";
		
		/**
		 * GET 查看话题下的动态列表
		 */
		/**
		 * topicId
		 */
		String SOCIAL_TOPIC_DETAIL = BASE_URL+"/topic/writings";
		
		/**
		 * POST 发表动态
		 */
		String PUBLISH_CONTENT = BASE_URL+"/writing";
		
		/**
		 * GET 查找指部分动态列表 
		 * (若为登录：查找全部动态  若登录：查找好友关注动态)
		 */
		String LIST = BASE_URL+"/writings";
		
		/**
		 * GET 查找与我有关的动态列表
		 */
		String LIST_BY_USER = BASE_URL+"/user/writings";
		
		/**
		 * //GET 获取某条微文详情
		 */
		/**
		 * writingID
		 */
		String DETAIL = BASE_URL+"/writing";
		
		/**
		 * //GET 相关话题的微文列表
		 */
		/**
		 * topicId 
		 */
		String RELATED_LIST = BASE_URL+"/related/writings";
		
		/**
		 * //GET 取消点赞
		 */
		/**
		 * 参数 writingId
		 */
		String LIKE_CANCEL = BASE_URL+"/like/writing";
		
		/**
		 * //GET 点赞
		 */
		/**
		 * 参数 writingId
		 */
		String LIKE = BASE_URL+"/like/writing";
		
		/**
		 * //GET 取评论点赞的用户列表
		 * PageOption
		 */
		/**
		 * 参数 commentId
		 */
		String LIKE_USERS = BASE_URL+"/likes/writing";
		
		
		/**
		 * //GET 评论列表
		 */
		/**
		 * writingId
		 */
		String COMMENTS_LIST = BASE_URL+"/comments/writing";
		
		/**
		 * //POST微文评论
		 * comment
		 * writingId
		 */
		String COMMENT_POST = BASE_URL+"/comment/writing";
		
		/**
		 * DELETE 删除自己的话题
		 */
		String DELETE_MY_SOCIAL = BASE_URL+"/writing";
		
		
	}
	
	/**
	 *  个人
	 *
	 */
	public  interface Personal
	{
		/**
		 * 获取验证码, 参数：手机号码
		 */
		String GET_VALIDATE_CODE = BASE_URL+"/auth/code";
		
		/**
		 * 登陆 注册
		 */
		String LOGIN_REGISTER = BASE_URL+"/login";
		
		/**
		 * 提交用户信息 
		 * !!!!!!!!!!!!!!!!!!!! 注意：这是一个PUT方法
		 */
		String SUBMIT_USER_INFO = BASE_URL+"/userinfo";	
		
		/**
		 * GET 获取系统信息
		 */
		String GET_USERINFO = BASE_URL+"/get/myinfo";	
		
		/**
		 *  批量获取用户信息用 , 分开
		 */
		String BATCH_GET_USERINFO = BASE_URL+"/users";	
		
		
		/**
		 * GET 修改用户信息
		 */
		String UPDATE_USERINFO = BASE_URL+"/change/Info";	
		
		/**
		 * POST 上传头像
		 */
		String UPLOAD_THUMB = BASE_URL+"/user/thumb";
		
		/**
		 * GET 获取信息系列表
		 */
		String MSG_LIST = BASE_URL+"/informs";
		
		/**
		 * GET 获取信息系未读条目数
		 */
		String MSG_STAT = BASE_URL+"/unReadInforms";
				
		
		/**
		 * GET 获取系统消息列表
		 */
		String SYS_MSG_LIST = BASE_URL+"/system/informs";
		
		/**
		 * GET 获取系统消息详情 informId
		 * 	and PATCH更新信息状态 
		 */
		String SYS_MSG_DETAIL = BASE_URL+"/system/inform";
		
		/**
		 * GET 更新信息状态 
		 */
		/**
		 * targetIds;targetType;是否已读(isReole)
		 */
		String UPDATE_SYS_MSG_STATUS = BASE_URL+"/mark/comment/inform";
	}
	
	/**
	 *  组织 
	 */
	public  interface Org
	{
		/**
		 * GET   组织列表  PageOption
		 */
		String ORG_LIST = BASE_URL+"/organizations";
		
		/**
		 * GET 组织详情
		 */
		/**
		 * Id
		 */
		String ORG_DETAIL = BASE_URL+"/organization";
		
		/**
		 * 组织评论列表 id分页查询
		 */
		String ORG_COMMENT_LIST = BASE_URL+"/organization/comments";
		
		/**
		 * 组织评论
		 */
		String ORG_COMMENT_POST = BASE_URL+"/organization/comment";
		
		/**
		 * 我的组织
		 */
		String MY_ORG = BASE_URL+"/user/organizations";
		
		/**
		 * 加入组织
		 */
		String JOIN_ORG = BASE_URL+"/join/organization";
		
		/**
		 * 上次输入的组织信息
		 */
		String LAST_INPUT_INFO = BASE_URL+"/join/info";
		
		/**
		 * 同学录列表
		 */
		/**
		 * organizationId
		 */
		String ORG_MEMBERS = BASE_URL+"/organization/members";
		
		/**
		 * GET 组织所有同学录列表
		 */
		/**
		 * organizationId
		 */
		String ALL_ORG_MEMBERS = BASE_URL+"/org/members";
		
		/**
		 * GET //退出组织
		 * organizationID
		 */
		String LEAVE_ORG = BASE_URL+"/leave/organization";
		
		/**
		 * GET //组织下的职位列表
		 * organizationId
		 */
		String ROLES_OF_ORG = BASE_URL+"/org/roles";
	}
	
	
	/**
	 * This nested name hides java.lang.System inside Urls, so code here must write
	 * java.lang.System to reach the platform class.
	 */
	public interface System
	{
		/**
		 * GET //获取学校列表
		 */
		String SCHOOL_LIST = BASE_URL+"/schools";
		
		/**
		 * POST //获取banner
		 */
		String BANNER_LIST = BASE_URL+"/banners";
	
		
		/**
		 * GET 应用内下载新版本
		 */
		/**
		 * os
		 */
		String DOWN_NEW_VERSION = BASE_URL + "/system/appDownload";
		
		/**
		 * GET 检查最新版本
		 * system
		 * version
		 */
		String CHECK_NEW_VERSION = BASE_URL + "/system/checkVersion";
		
		/**
		 * POST 提交反馈意见
		 */
	
		String SUBMIT_FEEDBACK = BASE_URL + "/system/feedback/create";
	}
	
	/**
	 * BIND and UN_BIND each take the device token as a parameter.
	 */
	public interface Push
	{
		/**
		 * GET //发送deviceToken
		 * deviceToken
		 */
		String BIND = BASE_URL+"/push/bind";
		
		
		/**
		 * GET //发送deviceToken
		 * deviceToken
		 */
		String UN_BIND = BASE_URL+"/push/unbind";
		
	}
	
}
