/*
 * Static lookup data for the UI. A static initializer fills maps that turn code constants from C
 * into Chinese display labels for activity status, sort order, scope and sex. The class also
 * builds the user-menu item list and a one-item placeholder comment list. The maps are filled
 * once, when the class loads, before any method reads them.
 */
package com.app.campus.config;

import com.app.campus.R;
import com.app.campus.model.CommentItem;
import com.app.campus.model.MenuItem;
import com.app.campus.util.C;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigData {
	public final static int USER_MENU_INFO = 10;
	public final static int USER_MENU_ACT = 20;
	public final static int USER_MENU_ORG = 30;
	public final static int USER_MENU_ARTICLE = 40;
	public final static int USER_MENU_INTER_ARTICLE = 50;
	public final static int USER_MENU_CHAT_HISTORY = 60;
	/**
	 * 用户个人信息编辑请求码
	 */
	public final static int USER_INFO_NAME = 20;
	public final static int USER_INFO_SCHOOL = 30;
	public final static int USER_INFO_GENDER = 50;
	public final static int USER_INFO_SIGNATURE = 60;
	/**
	 * A LinkedHashMap keeps insertion order, so iteration starts with the "all" entry; the other
	 * maps are HashMaps and their iteration order is not defined.
	 */
	public static final  Map<Integer, String> activityStatusMap = new LinkedHashMap<Integer, String>();
	public static final Map<Integer, String> orderTypeMap = new HashMap<Integer, String>();
	public static final Map<Integer, String> scopeMap = new HashMap<Integer, String>();
	public static final Map<Integer, String> sexMap = new HashMap<Integer, String>();
	static{
		//活动状态  
		//1:报名中 ,2:进行中,3:已结束，4：未开始 0：全部 
		activityStatusMap.put(C.ACT_STATUS_ALL, "全部");	
		activityStatusMap.put(C.ACT_STATUS_JOIN, "报名中");
		activityStatusMap.put(C.ACT_STATUS_ING, "进行中");
		activityStatusMap.put(C.ACT_STATUS_FINISH, "已结束");
		activityStatusMap.put(C.ACT_STATUS_NOT_START, "未开始");
		
		//排序类型 1:参加人数 2:评论人数 3:活动开始时间 4:活动开始报名时间		
		orderTypeMap.put(C.ACT_ORDER_JOIN_NUM, "参加人数");
		orderTypeMap.put(C.ACT_ORDER_COMMENT, "评论人数");
		orderTypeMap.put(C.ACT_ORDER_START_TIME, "活动开始时间");
		orderTypeMap.put(C.ACT_ORDER_JOIN_TIME, "活动开始报名时间");
		
		//范围 1:全部 2:附近 3:本校
		scopeMap.put(C.ACT_SCOPE_ALL, "全部");
		scopeMap.put(C.ACT_SCOPE_NEARBY, "附近");
		scopeMap.put(C.ACT_SCOPE_SCHOOL, "本校");
		
		//女：0 男：1
		sexMap.put(C.SEX_FEMALE, "女");
		sexMap.put(C.SEX_MALE, "男");
	}	
	
	/**
	 * Returns a new list on each call, in fixed display order, pairing an icon, a label and the
	 * matching USER_MENU code.
	 */
	public static List<MenuItem> getUserMenus(){
		List<MenuItem> items = new ArrayList<MenuItem>();		
		items.add(new MenuItem(R.drawable.userinfo_basic, "我的基本信息", ConfigData.USER_MENU_INFO));
		items.add(new MenuItem(R.drawable.userinfo_my_activity, "我的活动", ConfigData.USER_MENU_ACT));
		items.add(new MenuItem(R.drawable.userinfo_my_org, "我的组织", ConfigData.USER_MENU_ORG));
		items.add(new MenuItem(R.drawable.userinfo_my_article, "我的校园贴", ConfigData.USER_MENU_ARTICLE));
		items.add(new MenuItem(R.drawable.like_grey, "我感兴趣的校园贴", ConfigData.USER_MENU_INTER_ARTICLE));
		items.add(new MenuItem(R.drawable.userinfo_chat, "对话聊天", ConfigData.USER_MENU_CHAT_HISTORY));
		return items;
	}
	/**
	 * Returns null for a status code that has no entry in the map.
	 */
	public static String getActivityStatus(Integer status){
		return activityStatusMap.get(status);
	}		
	/**
	 * Returns a single empty comment flagged as a holder, for use where a list needs a placeholder
	 * entry instead of real comments.
	 */
	public static List<CommentItem> getHolderComment(){
		List<CommentItem> lst = new ArrayList<CommentItem>();
		CommentItem commentItem = new CommentItem();
		commentItem.setIsHolder(true);
		lst.add(commentItem);
		return lst;
	}
}
