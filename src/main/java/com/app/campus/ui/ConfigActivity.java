/*
 * Runs the settings screen, whose three rows open the feedback screen, clear the file cache, or
 * ask the server about a newer build. The update path is a chain of asynchronous steps.
 * checkNewVersion sends the installed version code, and a reply carrying an id and an APK URL goes
 * to downloadInApp. downloadInApp asks the user through a dialog, and its confirm callback calls
 * downloadNewApp. downloadNewApp streams the APK to a file and feeds progress through
 * updateProgressHandler into the shared downloadApkPd dialog. It then checks the package name and
 * signature before handing the file to the system installer.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.callback.DialogCallBack;
import com.app.campus.model.VersionInfo;
import com.app.campus.util.AppUtil;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.CustomDialogUtil;
import com.app.campus.util.DataCleanManager;
import com.app.campus.util.FileUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：软件设置页
 */
public class ConfigActivity extends BaseFragmentActivity {
	
	//消息反馈栏
	@InjectView(R.id.rlFeedback)
	RelativeLayout rlFeedback;
	
	//清楚缓存
	@InjectView(R.id.rlClearCache)
	RelativeLayout rlClearCache;
	
	//检查更新
	@InjectView(R.id.rlCheckNewVersion)
	RelativeLayout rlCheckNewVersion;
	
	
	//下载进度条
	private ProgressDialog downloadApkPd;
	
	private AsyncHttpClient downloadClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_config);
		initHeader(true, true, false, "设置", "");
		isShowProgressDialog = true;//显示网络请求框
		
		// Injection must follow setContentView, because the views are looked up in the inflated
		// layout, and precede initEvents, which sets listeners on the injected fields.
		ButterKnife.inject(this);

		initEvents();
	}

	private void initEvents() {
		//意见反馈
		rlFeedback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ConfigActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		});
		
		//清除缓存
		rlClearCache.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startCleanCache();
			}
			
		});
		
		
		//自动更新
		rlCheckNewVersion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				checkNewVersion();
			}
			
		});
		
	}

	
	/***
	 * 检查是否有新版本
	 */
	private void checkNewVersion(){
		RequestParams params = new RequestParams();
		params.put("platformType", "AndroidPhone");
		// The request carries only the platform tag and the installed version code, so whether an
		// update is offered is decided entirely by the reply.
		params.put("currentVersion", AppUtil.getAppVersionCode(ConfigActivity.this));
		AsyncHttpUtil.get(Urls.System.CHECK_NEW_VERSION, params,
				new JsonHttpResponseHandler(){
	        @Override
	        public void onStart(){
	            super.onStart();
	            // The progress dialog stays up from request start until onFinish, which the
	            // library calls after either success or failure.
	            showProgressDialog();
	        }

	        @Override
	        public void onFinish(){
	            super.onFinish();
	            closeProgressDialog();
	        }

	        @Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
	            super.onSuccess(statusCode, headers, res);
	            LogUtil.outSuccess(Urls.System.CHECK_NEW_VERSION);
	            LogUtil.out("res is:" + ((res == null) ? "null" : res.toString()));
	            //返回成功状态，且结果是有效状态
	            if(isSuccess(statusCode, res)){
	            	String responseString = res.toString();
	            	Gson gson = new Gson();
	            	// The JSON object is turned back into a string and mapped onto VersionInfo
	            	// with Gson.
	            	VersionInfo appUpdate = gson.fromJson(responseString, VersionInfo.class);
	            	if(hasNewVersion(appUpdate)){
	            		//下载新版本
	            		downloadInApp(appUpdate);
	            	}
	            	else{
	    				ToastUtil.toastShort(getThis(), "已经是最新版本");
	            	}
	            }
	            //不成功
	            else{
	            	// Reached on a non-200 status or a null body, and it shows the same toast as a
	            	// valid reply that offers no update.
	            	ToastUtil.toastShort(getThis(), "已经是最新版本");
	            }
	        }
	        
	        // An update counts as available only when the parsed object, its id and its APK URL
	        // are all non-null; a blank URL still passes here and is filtered out later in
	        // downloadNewApp.
	        private boolean hasNewVersion(VersionInfo appUpdate){
	        	return (appUpdate != null && appUpdate.getId() != null && appUpdate.getAndroidApkUrl() != null);
	        }
	        
	        //返回成功状态，且结果是有效状态
	        private boolean isSuccess(int statusCode, JSONObject res){
	        	return (statusCode == 200 && res != null);
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	        	// All three failure overloads show the same generic interface-error text, whatever
	        	// body type the error arrived with.
	        	ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	        	ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
	        	ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
	        }
		});
	}
	
	/**
	 * Inside the anonymous handlers this refers to the handler, so this helper supplies the
	 * activity as a Context for toasts and dialogs.
	 */
	private Context getThis(){
		return this;
	}
	
	private void startCleanCache(){
		DataCleanManager.cleanFileCache(this);
		ToastUtil.toastShort(this, "缓存已清除");
	}
	
	
	/**
	 * 直接下载并安装最新版本
	 */
	private void  downloadInApp(final VersionInfo appUpdate){
		//如果是可选操作，给用户弹确认框，选择下载或不下载
		if(appUpdate.getMandatoryFlag().toLowerCase().equals("False".toLowerCase())){
			// Only a mandatory flag equal to "false", ignoring case, takes this optional path,
			// where confirming starts a cancellable download. Any other value, such as "TRUE" or
			// "yes", takes the mandatory branch below.
			DialogCallBack callBack = new DialogCallBack(){
        		
        		@Override
        		public void call(){
        			downloadNewApp(appUpdate, true);
        		}
        	};

        	String title = getResources().getString(R.string.msg_update_title, appUpdate.getVersionName(), appUpdate.getUpdateTime());
        	String message = appUpdate.getUpdateSummary() + "\n";
        	CustomDialogUtil.showDialog(getThis(), title, message, false, callBack, null);
		}else{
			//强制下载，
			//直接去下载新版本，并覆盖安装
	    	DialogCallBack positiveCallback = new DialogCallBack(){
	    		
	    		@Override
	    		public void call(){
	    			// allowCancel is false here, so the user cannot dismiss the download progress
	    			// dialog.
	    			downloadNewApp(appUpdate, false);
	    		}
	    	};
		
	    	//点击取消，则强制关闭系统的
	    	DialogCallBack negativeCallback = new DialogCallBack(){
	    		
	    		@Override
	    		public void call(){
	    			// Choosing quit on a mandatory update ends the whole process rather than just
	    			// closing this screen.
	    			System.exit(0);
	    		}

	    	};
		
	    	String title = getResources().getString(R.string.msg_update_title, appUpdate.getVersionName(), appUpdate.getUpdateTime());
	    	String message = getResources().getString(R.string.msg_update_mandatory_msg) + "\n" + appUpdate.getUpdateSummary() + "\n";
	    	String confirmYes = getResources().getString(R.string.msg_update_confirm_yes);
	    	String confirmQuit = getResources().getString(R.string.msg_update_confirm_quit);
		
	    	CustomDialogUtil.showDialogWithButtons(getThis(), title, message, false, positiveCallback, negativeCallback, confirmYes, confirmQuit);
		}
	}
	
	/**
	 * 是否提供取消 操作
	 */
	private void downloadNewApp(final VersionInfo appUpdate, final boolean allowCancel){
		// The download is written into the file FileUtil returns for an empty name argument.
		final File targetFile = FileUtil.getDownloadNewApkFile("");
        downloadClient = new AsyncHttpClient();
        
	          // With a blank APK URL no request is made and no progress dialog appears, so the
	          // confirmed prompt simply ends.
	          if (!StringUtil.isBlank(appUpdate.getAndroidApkUrl())) {
	  	        downloadClient.get(appUpdate.getAndroidApkUrl(), new FileAsyncHttpResponseHandler(targetFile) {
	 	        	
	  	    	    @Override
	  	    	    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
	  	    	    	closePd();
	  	    	    	ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
	  	    	    }

	  	    	    @Override
	  	    	    public void onSuccess(int statusCode, Header[] headers, File response) {
	  	    	    	Log.d("log", "download new version apk success!");
	  	    	    	
	  	    	    	String filePath = response.getAbsolutePath();
	  	    	    	Log.d("log", "filePath:" + filePath);
	  	    	    	
	  	    	    	// The APK goes to the installer only if isSignedAsInstalledApp passes; a
	  	    	    	// mismatched or unreadable package is deleted and reported with the
	  	    	    	// generic error toast.
	  	    	    	if(!isSignedAsInstalledApp(response)){
	  	    	    		response.delete();
	  	    	    		closePd();
	  	    	    		ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
	  	    	    		return;
	  	    	    	}
	  	    	    	
	  	    	    	Intent intent=new Intent(Intent.ACTION_VIEW);
	  	    	    	// ACTION_VIEW with the package-archive MIME type opens the system
	  	    	    	// installer on the downloaded file.
	  	    	    	intent.setDataAndType(Uri.fromFile(response), "application/vnd.android.package-archive");
	  	    	    	startActivity(intent);
	  	    	    	
	  	    	    	closePd();
	  	    	    }
	  	    	    
	  	    	    
	  	    	    private void closePd(){
	  	    	    	// closePd reads the field assigned in onStart, so it relies on onStart
	  	    	    	// having run first.
	  	    	    	downloadApkPd.cancel();
	  	    	    	downloadApkPd.dismiss();
	  	    	    }
	  	    	    
	  	    	    @Override
	  	    	    public void onProgress(int bytesWritten, int totalSize) {
	  	    	        super.onProgress(bytesWritten, totalSize);
	  	    	        // The multiply is done in long so large files do not overflow, e.g.
	  	    	        // 30,000,000 bytes * 100 fits a long but not an int. A totalSize of 0 or
	  	    	        // below (no length sent) shows 0.
	  	    	        int progress = totalSize > 0 ? (int) (bytesWritten * 100L / totalSize) : 0;
	  	    	        Log.d("log", "onProgress:" + progress);
	  	    	        //通过Handler更新进度对话框
	  	    	        Message msg = new Message();
	  	    	        // The percentage is posted as a what 0 message with an Integer obj, the
	  	    	        // only shape updateProgressHandler acts on.
	  	    	        msg.what = 0;
	  	    	        msg.obj = progress;
	  	    	        updateProgressHandler.sendMessage(msg);
	  	    	    }

	  	    	    
	  	    	    @Override
	  	    	    public void onCancel(){
	  	    	    	super.onCancel();
	  	    	    	closePd();
	  	    	    }
	  	    	    
	  	    	    @Override
	  	    	    public void onStart(){
	  	    	    	super.onStart();
	  	    	    	// The dialog is built when the request starts and kept in the shared field
	  	    	    	// that closePd and updateProgressHandler use.
	  	    	    	downloadApkPd = showUpdatingProgressDialog(allowCancel);
	  	    	    	downloadApkPd.show();
	  	    	    }
	  	    	});
	          }
	}

	/**
	 * 下载的安装包必须与当前应用包名相同且签名一致
	 */
	private boolean isSignedAsInstalledApp(File apk){
		PackageManager pm = getPackageManager();
		// getPackageArchiveInfo parses the downloaded file, and a null result means it could not
		// be read as a package.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects archives with no signatures or with a package name that differs from this app's,
		// such as a file that parses but belongs to another package.
		if(archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)){
			return false;
		}
		try{
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number of signatures in the same order, each equal, so
			// an extra or reordered signer fails the check.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		}catch(PackageManager.NameNotFoundException e){
			return false;
		}
	}

	private ProgressDialog showUpdatingProgressDialog(boolean allowCancel){
		ProgressDialog mProgressDialog = new ProgressDialog(this);
	    // A horizontal bar from 0 to 100 matches the percentages computed in onProgress.
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
	    mProgressDialog.setTitle(Qk.getText(this, R.string.msg_update_downloading_msg));
	    mProgressDialog.setMessage(Qk.getText(this, R.string.msg_update_downloading_msg));
	    mProgressDialog.setProgress(0);
	    mProgressDialog.setMax(100);
	    mProgressDialog.setIndeterminate(false);
	    mProgressDialog.setCancelable(allowCancel);
	    // Only an optional update gets the extra button and back-key cancelling. The button
	    // cancels the dialog alone and does not touch downloadClient, so the request keeps
	    // running.
	    if(allowCancel){
	    	mProgressDialog.setButton(Qk.getText(this, R.string.msg_update_downloading_bg), new DialogInterface.OnClickListener(){
	    		@Override
	    		public void onClick(DialogInterface dialog, int which){
	    			dialog.cancel();
	    		}
	    	});
	    }
	    return mProgressDialog;
	}
	
	
	
	/**
	 * 更新下载文件的进度条
	 */
	private Handler updateProgressHandler = new Handler(){
		// Being a field initializer, this Handler binds to the looper of the thread that creates
		// the activity and applies download progress to downloadApkPd there.
		@Override
	    public void handleMessage(Message msg) {
			if(msg.what == 0){
				// msg.obj must be the Integer that onProgress sends, and downloadApkPd must
				// already exist, which relies on onStart having created it.
				Integer progress = (Integer)msg.obj;
				downloadApkPd.setProgress(progress);
				downloadApkPd.setMessage("当前下载进度:" + progress + "%");
			}
		}
	};

}
