/*
 * Constants shared across the app: package and folder names, paging defaults, intent extra keys,
 * third-party settings, codes exchanged with the server, request codes and broadcast action names.
 * Nothing here holds logic. The values matter because the senders and readers of the same key,
 * code or action must agree, so changing one here changes every side that reads it.
 */
package com.app.campus.util;

/**
 * 常量池
 *
 */
public class C {

    //---------------------------------- 常用常量 BEGIN -------------------------------//
    public static final String APP_PACKAGE_NAME = "com.app.campus";

    /**
     * AppUtil looks up version code and name by this name. If it differs from the installed
     * package, the lookup throws and those methods return -1 and "-1".
     */
    public static final String PKG_NAME = "com.app.campus";

    /**
     * Tag used by AppUtil and AsyncHttpUtil when writing to the Android log.
     */
    public static final String LOG_TAG = "log";

    /**
     * 文件夹名称
     */
    public static final String FOLDER_NAME = "campus_friend";
    public static final String FOLDER_CACHE_IMAGE = "image";
    public static final String FOLDER_LOG = "log";
    public static final String FOLDER_DOWNLOAD_IMG = "download";

    public static final String FOLDER_WEL_IMG = "wel_img";

    public static final String FOLDER_DOWNLOAD_APK = "apk";
    public static final String FOLDER_DOWNLOAD_APK_NAME = "campus.apk";

    public static final String FOLDER_COURSE_PACKAGE = "package";
    public static final String FOLDER_COURSE_PACKAGE_DEC = "package_dec";

    /**
     * 默认页码
     */
    public static final int DEFAULT_PN = 1;
    /**
     * 默认每页查询条数
     */
    public static final int DEFAULT_PS = 10;

    public static final int DEFAULT_MAX_PS = 1000;

    /**
     * 校验码有效期
     */
    public static final int VALIDATE_CODE_SECOND = 60;

    /**
     * Boolean-like flags passed as the capitalized strings "True" and "False" rather than Java
     * booleans.
     */
    public static final String FLAG_TRUE = "True";
    public static final String FLAG_FALSE = "False";

    /**
     * 替代请求结果为true的常量
     */
    public static final Integer RESULT_SUCCESS = 1;
    /**
     * 替代请求结果为false的常量
     */
    public static final Integer RESULT_FAILURE = 0;

    public static final String PARENT_ROOT = "0";

    public static final String CATEGORY_ROOT = "0";
    //---------------------------------- 常用常量 END -------------------------------//


    //---------------------------------- 参数 BEGIN -------------------------------//
    public static final String PARAM_CODE = "PARAM_CODE";
    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_OBJ = "PARAM_OBJ";
    public static final String PARAM_ID = "PARAM_ID";
    public static final String PARAM_COMMENT_ID = "PARAM_COMMENT_ID";
    public static final String PARAM_URL = "PARAM_URL";
    public static final String PARAM_IS_FOLLOW = "PARAM_IS_FOLLOW";
    public static final String PARAM_CONTENT="PARAM_CONTENT";

    /**
     * Unlike the PARAM_ prefixed keys, this key and the next are plain lowercase words; the
     * string, not the constant name, is what the extra is stored under.
     */
    public static final String PARAM_ENTITY="entity";

    public static final String PARAM_LIST_USER="listUser";

    public static final String PARAM_ACTION = "PARAM_ACTION";

    public static final String PARAM_INFORM_ID = "PARAM_INFORM_ID";

    public static final String PARAM_IS_FROM_ACT_TAB = "PARAM_IS_FROM_ACT_TAB";

    //---------------------------------- 参数 END -------------------------------//

    //---------------------------------- 第三方配置BEGIN -------------------------------//
    public static final String CHANNEL_NAME = "UMENG_CHANNEL";

    public static final String HX_TEST_USERNAME = "test_user_a";
    public static final String HX_TEST_PWD = "<HX_TEST_PASSWORD>";

    public static final String HX_TEST_TARGET_USERNAME = "test_user_b";
    public static final String HX_TEST_TARGET_GROUP_ID = "83985280935133592";

    /**
     * A static final boolean is a compile-time constant, so code that tests it is fixed when
     * built.
     */
    public static final boolean IS_IM_TEST = false;


    //---------------------------------- 第三方配置END -------------------------------//

    //---------------------------------- 常用枚举 BEGIN -------------------------------//
    // 注册状态
    public static final int REGISTERED_YES = 1;
    /**
     * As with the sex and liked flags below, the positive state is 1 and the negative 0.
     */
    public static final int REGISTERED_NO = 0;

    // 性别
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 0;


    /**
     * 动态提醒类型
     */
    public static final int SOCIAL_COMMENT = 1;
    public static final int SOCIAL_LIKED = 2;


    /**
     * 赞和加入活动
     */
    public static final int LIKED_ENABLE = 1;
    public static final int LIKED_DISABLE = 0;

    /**
     * 校验方式
     */
    public static final int AUTH_ING = 0;	// 待校验
    public static final int AUTH_PASS = 1;	// 校验通过
    public static final int AUTH_NOT_PASS = 2;	// 校验不通过


    ///////////////////////////////////// 活动添加/编辑的活动状态 BEGIN //////////////////////////

    /**
     * 范围
     * 1:全部范围
     2:附近14天范围
     3:学校14天范围
     */
    public static final int ACT_SCOPE_ALL=1;
    public static final int ACT_SCOPE_NEARBY=2;
    /**
     * Codes 1 to 3 match the scope list in the comment above.
     */
    public static final int ACT_SCOPE_SCHOOL=3;

    /**
     * 排序条件
     * 1:参加人数
     2:评论次数
     3:活动时间
     4:创建时间
     */

    public static final int ACT_ORDER_JOIN_NUM=1;
    public static final int ACT_ORDER_COMMENT=2;
    public static final int ACT_ORDER_START_TIME=3;
    /**
     * Codes 1 to 4 follow the order list in the comment above, so value 4 is the creation-time
     * order.
     */
    public static final int ACT_ORDER_JOIN_TIME=4;

    /**
     * 状态
     *      0 全部 1 参加 2 进行 3 结束 4:未开始
     */
    public static final int ACT_STATUS_ALL=0;
    public static final int ACT_STATUS_JOIN=1;
    public static final int ACT_STATUS_ING=2;
    public static final int ACT_STATUS_FINISH= 3;
    /**
     * Codes 0 to 4 follow the status list above; 0 is the all-status value.
     */
    public static final int ACT_STATUS_NOT_START= 4;
    ///////////////////////////////////// 活动添加/编辑的活动状态 END //////////////////////////
    //---------------------------------- 常用枚举 END -------------------------------//

    //---------------------------------- 枚举 BEGIN -------------------------------//
    // 图片剪切
    public static final boolean IS_CROP_PHOTO = true;
    public static final int CROP_PICTURE_WIDTH = 256;
    /**
     * Height is defined from width, so changing the width keeps the crop square, 256 by 256 now.
     */
    public static final int CROP_PICTURE_HEIGHT = CROP_PICTURE_WIDTH;

    // 用户头像剪切
    public static final int CROP_PHOTO_WIDTH = 256;
    /**
     * The same square rule applies to avatar crops.
     */
    public static final int CROP_PHOTO_HEIGHT = CROP_PHOTO_WIDTH;

    /**
     * 是否已读
     */
    public static final int STATUS_NOT_READ = 0;
    /**
     * Read state 0 is unread and 1 is read, matching the 0-for-no pattern above.
     */
    public static final int STATUS_READ = 1;

    /**
     * 首页banner类型
     */
    public static final int BANNER_SOCIAL = 0;
    public static final int BANNER_ACTIVITY = 1;

    /**
     * 平台类型
     */
    public static final String PLATFORM_TYPE = "AndroidPhone";

	/**
     * 社区模块相关请求码
     */
    public static final int FIND_TYPE_INIT = 0;
    public static final int FIND_TYPE_REFRESH = 1;
    /**
     * Init, refresh and load-more requests are told apart by 0, 1 and 2.
     */
    public static final int FIND_TYPE_MORE = 2;

    //推送相关
    public static final String PUSH_TYPE_ORG="organization";

    public static final String PUSH_TYPE_ACTIVITY="activity";

    public static final String PUSH_TYPE_TEMPLATE="template";

    public static final String PUSH_TYPE_COMMENT="comment";

    public static final String PUSH_TYPE_URL="url";

    public static final String PUSH_TYPE_TEXT="text";


    /**
     * 专题入口模式
     */
    public static final int TOPIC_MODE_INSERT=1;
    public static final int TOPIC_MODE_LIST=2;


    //话题列表筛选
    public static final int TOPIC_ORG =1;
    public static final int TOPIC_CUSTOM=2;


    /**
     * 相册，拍摄照片请求码
     */
    public static final int REQUEST_CODE_100 = 100;
    public static final int REQUEST_CODE_101 = 101;
    /**
     * REQUEST_CODE_100 to 102 have the same values as GALLERY, TAKE_PHOTO and AFTER_CROP below, so
     * either name matches the same activity result.
     */
    public static final int REQUEST_CODE_102 = 102;

    /**
     * AsyncHttpUtil uses this as the header name for the login token on every request.
     */
    public static final String AUTH_INFO = "authInfo";

    public static final int GALLERY = 100;
    public static final int TAKE_PHOTO = 101;
    public static final int AFTER_CROP = 102;

    public static final String ACT_TYPE_JOINED = "joined";
    public static final String ACT_TYPE_LIKED = "liked";
    ///////////////////////////////////// 枚举 END //////////////////////////

    public interface BRConfig {
        /**
         * Broadcast action strings. A receiver only gets a broadcast whose action matches its
         * filter exactly, so sender and receiver must use the same constant.
         */
        public static final String BR_REFRESH_SOCIAL_FRAGEMENT = "com.app.campus.refresh.social_fragement";

        public static final String BR_SWITCH_SOCIAL_FRAGEMENT = "com.app.campus.switch.social_fragement";

        public static final String BR_REFRESH_ACT_FRAGEMENT = "com.app.campus.refresh.act_fragement";

        public static final String BR_REFRESH_ALL_TAB_FRAGEMENT = "com.app.campus.refresh.akk_tab_fragement";

        public static final String BR_NEW_IM_MSG = "com.app.campus.new_im_msg";
    }
}
