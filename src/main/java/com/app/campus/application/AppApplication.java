/*
 * Application subclass that keeps process-wide session state: the login result, current user,
 * selected school, a cached user list with an id-keyed map, and references to activities so they
 * can be finished from anywhere. onCreate reads the device memory class once, restores the saved
 * login result from preferences, publishes the static instance, starts the IM helper and the image
 * loader, and creates a countdown. getInstance returns null until onCreate has run. IM account,
 * contact and logout calls are passed through to the static helper, and unread counts are read
 * from EMChatManager.
 */
package com.app.campus.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.Log;

import com.app.campus.model.LoginResult;
import com.app.campus.model.SchoolItem;
import com.app.campus.model.SocialItem;
import com.app.campus.model.UserInfo;
import com.app.campus.ui.hxim.DemoHXSDKHelper;
import com.app.campus.util.PrefUtil;
import com.app.campus.util.TimeCountDown;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppApplication extends Application {
	
	public String getLastSelectSchoolIdForAct() {
		return lastSelectSchoolIdForAct;
	}
	public void setLastSelectSchoolIdForAct(String lastSelectSchoolIdForAct) {
		this.lastSelectSchoolIdForAct = lastSelectSchoolIdForAct;
	}
	public String getLastSelectSchoolForAct() {
		return lastSelectSchoolForAct;
	}
	public void setLastSelectSchoolForAct(String lastSelectSchoolForAct) {
		this.lastSelectSchoolForAct = lastSelectSchoolForAct;
	}
	private SchoolItem selectedSchool = null;	
	/**
	 * Iteration works on a snapshot, so closeRegisterActs can finish activities while looping
	 * without a concurrent-modification error; entries stay until that method clears the list.
	 */
	private List<Activity> activityList = new CopyOnWriteArrayList<Activity>();
	
	private Activity mainActivity = null;
	private Activity splashActivity = null;
	
	private LoginResult loginResult;
	private UserInfo userInfo;
	
	
	private List<UserInfo> userInfos;
	/**
	 * Keyed by userId string and filled only by setUserInfos and addUserInfos; nothing in this
	 * class removes entries, so ids from a list that was later replaced stay resolvable.
	 */
	private Map<String,UserInfo> userInfosMap = new HashMap<String, UserInfo>();   
	
	private TimeCountDown time;	
	
	private SocialItem tmpSocialItem = null;
	private String mobileNo;	
	private String pushClientId = null;

	/**
	 * Static, so it survives across instances in one process; 0 means not yet read, otherwise the
	 * memory class in megabytes.
	 */
	private static int heapSize = 0;	//设备内存（默认为0）
	
	private String lastSelectSchoolForAct = ""; //上次选择的学校名称  
	
	private String lastSelectSchoolIdForAct = ""; //上次选择的学校id

	public void closeMainActivity(){
		if(mainActivity != null)
			mainActivity.finish();
	}
	public void closeSplashActivity(){
		if(splashActivity != null)
			splashActivity.finish();
	}
	
	public void setSplashActivity(Activity splashActivity) {
		this.splashActivity = splashActivity;
	}
	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}
	public List<UserInfo> getUserInfos() {
		return userInfos;
	}
	/**
	 * Replaces the list but only adds to the map, overwriting any entry with the same id.
	 */
	public void setUserInfos(List<UserInfo> userInfos) {
		this.userInfos = userInfos;
		if(userInfos!=null)
		for(UserInfo ui:userInfos)
			userInfosMap.put(ui.getUserId().toString(), ui);
	}
	/**
	 * If no list exists the passed list itself is adopted, so later additions append to the
	 * caller's list. Example: null then [A,B] adopts that list; adding [C] gives [A,B,C] and the
	 * map holds all three ids. Adding A again appends a duplicate to the list, while the map keeps
	 * a single entry for that id.
	 */
	public void addUserInfos(List<UserInfo> addUserInfos){
		if(userInfos==null)
			this.userInfos = addUserInfos;
		else if(addUserInfos!=null)
			this.userInfos.addAll(addUserInfos);		
		if(addUserInfos!=null)
		for(UserInfo ui:addUserInfos)
			userInfosMap.put(ui.getUserId().toString(), ui);
	}
	public Map<String, UserInfo> getUserInfosMap() {
		return userInfosMap;
	}
	public SocialItem getTmpSocialItem() {
		return tmpSocialItem;
	}
	public void setTmpSocialItem(SocialItem tmpSocialItem) {
		this.tmpSocialItem = tmpSocialItem;
	}
	public String getPushClientId() {
		return pushClientId;
	}
	public void setPushClientId(String pushClientId) {
		this.pushClientId = pushClientId;
	}
	/**
	 * Finishes every registered activity, skipping null entries, then empties the list so the same
	 * activities are not finished twice.
	 */
	public void closeRegisterActs(){
		for(Activity act:activityList){
			if(act != null)
				act.finish();
		}
		activityList.clear();
	}
	/**
	 * Duplicates are detected with equals, so registering the same activity twice keeps only one
	 * entry.
	 */
	public void addActivity(Activity activity) {
		boolean isExist = false;
		for(Activity item:activityList){
			if(item.equals(activity)){
				isExist = true;
				break;
			}
		}
		if(!isExist)
			activityList.add(activity);
	}
	/**
	 * Resets in-memory login fields and the saved login result; the user list, the IM account and
	 * the contacts are left alone, and logout handles the IM side.
	 */
	public void clearLoginInfo(){
		selectedSchool = null;
		userInfo = null;
		mobileNo = null;
		loginResult = null;
		PrefUtil.clearLoginResult(getApplicationContext());
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public SchoolItem getSelectedSchool() {
		return selectedSchool;
	}
	public void setSelectedSchool(SchoolItem selectedSchool) {
		this.selectedSchool = selectedSchool;
	}
	public LoginResult getLoginResult() {
		return loginResult;
	}
	public void setLoginResult(LoginResult loginResult) {
		this.loginResult = loginResult;
	}
	public static AppApplication getInstance() {
		return instance;
	}
	public UserInfo getUserInfo() {		
		return userInfo;
	}
	/**
	 * Both fields must be set. After a restart onCreate restores only loginResult, so this stays
	 * false until setUserInfo is called.
	 */
	public boolean isLogin(){
		return (userInfo!=null)&&(loginResult!=null);
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	private static AppApplication instance;
	
	private static Context applicationContext;

	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.d("log", "AppApplication OnCreate");
		
        if(heapSize==0){
        	ActivityManager activityManager = (ActivityManager)getApplicationContext()
        			.getSystemService(Context.ACTIVITY_SERVICE); 
        	heapSize = activityManager.getMemoryClass();
        	Log.d("log", "heapsize="+heapSize);
        }       
       
        //init configure
        initParams();	
        int pid = android.os.Process.myPid();
        getAppName(pid);
        //init data
        applicationContext = this;
        // Both statics must be assigned before initIM below, which hands applicationContext to the
        // helper; moving initIM above this point would pass null on the first start.
        instance = this;

        //init hx
        initIM();
        
        initImageLoader(getApplicationContext());
        
        // A fresh countdown is built on each process start; setTime lets callers swap it.
        time = new TimeCountDown(60000L, 1000L);
	}
	
	/**
	 * Walks the running processes looking for the given pid and returns that process's name, or
	 * null if none matches. If the label lookup throws, the exception is swallowed and the scan
	 * moves on to the next process.
	 */
	private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
	      	ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
	         	try {
	        		if (info.pid == pID) {
		            	pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
		            	processName = info.processName;
		            	return processName;
	        		}
	         	} 
	         	catch (Exception e) { 
	         	}
        	}
        return processName;
	}
	
	/**
	 * Created when the class loads, before onCreate, but it receives a context only through
	 * initIM.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	private void initIM(){
		hxSDKHelper.onInit(applicationContext);	
	}
	
	private void initParams(){
		// Only the login result is persisted; other session fields start empty.
		loginResult = PrefUtil.getLoginResult(this);
	}
	
	private void initStrictMode(){
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectNetwork()   // or .detectAll() for all detectable problems
		.penaltyLog()
		.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		.detectActivityLeaks()
		.detectLeakedClosableObjects()
		.penaltyLog()
		.penaltyDeath()
		.build());
	}
	/**
	 * Uses one loader thread with LIFO order, so the most recent requests load first. Memory holds
	 * an LRU cache of 2 MiB with one size per image, and disk holds 100 MiB under MD5-hashed file
	 * names. ImageLoader must be initialised like this before any image is displayed.
	 */
	public static void initImageLoader(Context context){
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(1)
		.threadPriority(2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(100 * 1024 * 1024) // 100 MiB
		.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)		
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
	}
	
	/***************************以下为环信IM的集成**************************/
	/**
	 * 获取内存中好友user list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录,清空数据
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);		
	}

	public TimeCountDown getTime() {
		return time;
	}
	public void setTime(TimeCountDown time) {
		this.time = time;
	}
	
	/**
	 * True whenever EMChatManager reports one or more unread messages.
	 */
	public boolean hasUnReadMsg(){
		return (this.getUnReadMsgNum()>0);
	}
		
	public int getUnReadMsgNum(){
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}
}
