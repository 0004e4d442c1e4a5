/*
 * Builds fixed in-memory sample data for the model classes without any network or storage. Each
 * list method makes a new ArrayList and fills it in a loop, where the index i feeds ids, name
 * suffixes and counts so that entries differ. The methods share no state, so each call returns
 * fresh objects and callers may change them freely.
 */
package com.app.campus.util;

import com.app.campus.model.ActivityItem;
import com.app.campus.model.CommentItem;
import com.app.campus.model.NewsItem;
import com.app.campus.model.OrgItem;
import com.app.campus.model.SchoolItem;
import com.app.campus.model.SocialItem;
import com.app.campus.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class TestData {
	
	
	/**
	 * Ten entries with i from 0 to 9, so like counts run 0, 3, 6 up to 27 and user ids equal the
	 * index. Every entry uses the same two image URLs.
	 */
	public static List<SocialItem> getSocialItems()
	{
		List<SocialItem> items = new ArrayList<SocialItem>();
		for(int i = 0 ; i < 10 ; i ++)
		{
			SocialItem it = new SocialItem();
			it.setCommentNum(i*10);
			it.setLikeNum(i*3);
			it.setRealName("大树"+i); 
			it.setSchoolName("牛津大学"+i);
			it.setText("牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,"+i);
			it.setThumb("http://img05.tooopen.com/images/20150202/sy_80219211654.jpg");
			it.setUserId(i);
			it.setUserThumb("http://g3.ykimg.com/0130391F455124A7BAD01D00DFDD619B99CC0D-13C6-521C-B1DB-AAC8FDA0DD3B");
			it.setCommentNum(i*6);
			items.add(it);
		}
		return items;
	}
	
	public static List<ActivityItem> getActivityItems()
	{
		List<ActivityItem> items = new ArrayList<ActivityItem>();
		for(int i = 0 ; i < 10 ; i ++)
		{
			ActivityItem it = new ActivityItem();
			it.setTitle("昨日,持续近30分钟的“加油”声浪回荡在大良罗定邦中学校园内"+i);
			it.setThumb("http://img3.3lian.com/2006/013/02/016.jpg");
			it.setId(i);
			it.setContent("内容，内容内容内容内容内容内容"+i);
			it.setTimeRange("setTimeRange");
			it.setActorNum(i*20);
			it.setCategoryName("培训");
			// Category ids step by ten (0, 10, … 90), while every entry gets the same category
			// name.
			it.setCategoryId(i*10); 
			it.setCommentNum(i*6);	
			// Indices 0 to 3 map to statuses 1 to 4, so the first four entries cover each status
			// once. The other six all get status 1.
			if(i<4)//状态报名中，报名满额，进行中，已结束
				it.setStatus(i+1);
			else
				it.setStatus(1);
			items.add(it);	
		}
		return items;
	}

	/**
	 * The comment id and the user id both equal the loop index. Every comment therefore has a
	 * distinct id from 0 to 9.
	 */
	public static List<CommentItem> getComments()
	{
		List<CommentItem> items = new ArrayList<CommentItem>();
		for(int i = 0 ; i < 10 ; i ++)
		{
			CommentItem it = new CommentItem();
			it.setSchoolName("牛津大学"+i); 
			it.setText("牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,牛津大学,"+i);
			it.setThumb("http://img05.tooopen.com/images/20150202/sy_80219211654.jpg");
			it.setUserId(i);
			it.setRealName("无法无天1"+i);	
			it.setCommentId(i);
			items.add(it);	
		}
		return items;
	}
	
	public static List<NewsItem> getNewsItem()
	{
		List<NewsItem> items = new ArrayList<NewsItem>();
		for(int i = 0 ; i < 10 ; i ++)
		{
			NewsItem it = new NewsItem();
			it.setThumb("http://img05.tooopen.com/images/20150202/sy_80219211654.jpg");
			it.setCategoryName("类别"+i);
			it.setId(i);
			// Likes grow by 13 per entry, for example 117 at i = 9. Title and summary are the same
			// for all ten.
			it.setLikes(i*13);
			it.setSummary("代金券将在活动结束后3个工作日之内发放，有效期为1个月。代金券可用于新购和续费云服务器、云数据库。代金券不可转让、滥用，一经发现，将回收奖励，重则封号。");
			it.setTitle("代金券将在活动结束后");			
			items.add(it);			
		}
		return items;
	} 
	
	public static NewsItem getOneNewsItem()
	{
		return null;
	}
	

	
	/**
	 * Five organizations whose member count is i*300+21, giving 21 for i = 0 and 1221 for i = 4.
	 * All of them share one IM group id.
	 */
	public static List<OrgItem>  getTopOrgs()
	{
		List<OrgItem> orgItems = new ArrayList<OrgItem>();
		for(int i = 0 ; i < 5 ; i ++)
		{
			OrgItem org = new OrgItem();
			org.setId(i);
			org.setImGroupId("dfsf323");
			org.setThumb("http://img05.tooopen.com/images/20150202/sy_80219211654.jpg");
			org.setName("组织机构"+i);
			org.setRoleName("教导主任");
			org.setMemberNum(i*300+21);
			orgItems.add(org);		
		}
		return orgItems;
	}
	

	/**
	 * Sixty entries that set only the id, group id, thumbnail and name. The role and member count
	 * keep their defaults.
	 */
	public static List<OrgItem>  getSubOrgs()
	{
		List<OrgItem> orgItems = new ArrayList<OrgItem>();
		for(int i = 0 ; i < 60 ; i ++)
		{
			OrgItem org = new OrgItem();
			org.setId(i);
			org.setImGroupId("dfsf323");
			org.setThumb("http://img05.tooopen.com/images/20150202/sy_80219211654.jpg");
			org.setName("子组织机构"+i);
			orgItems.add(org);		
		}
		return orgItems;
	}
	
	/**
	 * One fixed profile with sex set to 0.
	 */
	public static UserInfo getUserInfo()
	{
		UserInfo userInfo = new UserInfo();
		userInfo.setNickName("Eddie");
		userInfo.setDescription("人嗯嗯嗯呃");
		userInfo.setRealName("无法无天");
		userInfo.setSchoolName("南京大学");
		userInfo.setSex(0);
		return userInfo;
	}
	
	public static List<SchoolItem> getSchools()
	{
		List<SchoolItem> schoolItems = new ArrayList<SchoolItem>();
		// Thirty schools whose ids 0 to 29 match the numeric suffix of their names.
		for(int i = 0 ; i < 30 ; i ++)
		{
			SchoolItem si = new SchoolItem();
			si.setSchoolId(i);
			si.setName("测试测试XXXX"+i);
			schoolItems.add(si);
		}
		return schoolItems;
	}
	
}
