/*
 * Collects a gender, a nickname, an optional signature and an optional cropped avatar, then sends
 * the profile and moves on to the main screen. Submitting goes through a confirm dialog and then a
 * POST of the profile. If a photo was cropped, an AsyncTask uploads it next. Last comes an IM
 * account request, and its onFinish opens IndexActivity. For the photo, the camera or gallery
 * result goes to the system crop activity. The cropped bitmap is kept in userPhoto and written to
 * the file named by tmpImgName, which is set once in onCreate and shared by takePhoto,
 * onActivityResult, setPhoto and the upload task.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.callback.DialogCallBack;
import com.app.campus.model.BaseModel;
import com.app.campus.model.LoginResult;
import com.app.campus.model.Thumb;
import com.app.campus.service.PhotoService;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.BitmapUtil;
import com.app.campus.util.C;
import com.app.campus.util.CustomDialogUtil;
import com.app.campus.util.FileUtil;
import com.app.campus.util.IMUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.PathUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterStep2Activity extends BaseActivity {
	
	@InjectView(R.id.llMale) LinearLayout llMale;
	@InjectView(R.id.llFemale) LinearLayout llFemale;
	@InjectView(R.id.etNickName) EditText etNickName;
	@InjectView(R.id.etSignature) EditText etSignature;
	@InjectView(R.id.rlPhoto) RelativeLayout rlPhoto;
	@InjectView(R.id.rlSetPhoto) RelativeLayout rlSetPhoto;
	@InjectView(R.id.tvSetPhotoLabel) TextView tvSetPhotoLabel;
	
	/** 性别，-1 未选择，1 男，0 女*/
	private int sex = -1;
	
	/** 要上传的头像*/
	private Bitmap userPhoto;
	
	/** 临时图片名称*/
	private String tmpImgName = "";
	
	/** 临时图片路径*/
	private String tmpImgPath = "";
	
	/**
	 * Holds the photo-source dialog from the latest pickUpPhoto call so dismissPickPhotoDialog can
	 * close it; each call replaces it with a new dialog.
	 */
	private Dialog dg;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step2);
		
		//初始化时间戳图片名称
		tmpImgName = PathUtil.getTimeStampImgName();
		
		AppApplication.getInstance().addActivity(this);
		
		// initViews binds the views, so it must run before initEvents, which sets listeners on
		// llMale and llFemale.
		initViews();
		
		initData();
		
		initEvents();
	}
	
	/**
	 * Tapping a gender row gives that row bg_style_gender_1 and the other row bg_style_gender_2.
	 * It also records the choice in sex, which checkAll reads.
	 */
	private void initEvents() { 
		//选择性别也注册事件
		llMale.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				llMale.setBackgroundDrawable(Qk.getDrawable(RegisterStep2Activity.this, R.drawable.bg_style_gender_1));
				llFemale.setBackgroundDrawable(Qk.getDrawable(RegisterStep2Activity.this, R.drawable.bg_style_gender_2));
				
				sex = C.SEX_MALE;
			}
		});
		
		llFemale.setOnClickListener(new View.OnClickListener() { 	
			@Override public void onClick(View v) { 
				llMale.setBackgroundDrawable(Qk.getDrawable(RegisterStep2Activity.this, R.drawable.bg_style_gender_2));
				llFemale.setBackgroundDrawable(Qk.getDrawable(RegisterStep2Activity.this, R.drawable.bg_style_gender_1));
				
				sex = C.SEX_FEMALE;
			}
		});
	}
	
	private void initViews() {
		//header
		initHeader(true, true, false, Qk.getText(this, R.string.register_step2_title), "");
				
		//注解绑定
		ButterKnife.inject(this);
		
	}

	@Override public void initData() {
	}
	
	/**
	 * Nothing is sent until checkAll passes and the user confirms; confirming calls doSubmitInfo,
	 * and cancelling does nothing.
	 */
	public void enterIndex(View v) {
		
		if (checkAll()) {
			DialogCallBack positiveCallback = new DialogCallBack() {
				@Override public void call() {
					doSubmitInfo(); //提交信息
				}
			};
			
			DialogCallBack negativeCallback = new DialogCallBack() {
				@Override public void call() {}
			};
			
			String title = Qk.getText(this, R.string.register_step2_dialog_title);
			String msg = Qk.getText(this, R.string.register_step2_dialog_msg);
			String yes = this.getResources().getString(R.string.msg_confirm_yes);
			String no = this.getResources().getString(R.string.msg_confirm_no);
			
			CustomDialogUtil.showDialogWithButtons(getThis(), title, msg, false, 
				positiveCallback, negativeCallback, yes, no);
		}
	}
	
	//------------------------------------------------------------------------------

	/** 提交信息*/
	private void doSubmitInfo() {
		//参数
		RequestParams params = new RequestParams();
		
		// userId comes from the login result held by AppApplication and schoolId from the school
		// picked on step 1, so both must be set before this runs.
		params.put("userId", getLoginUserId());
		params.put("mobile", AppApplication.getInstance().getMobileNo());
		params.put("schoolId", AppApplication.getInstance().getSelectedSchool().getSchoolId());
		params.put("description", StringUtil.getEditText(etSignature));
		params.put("realName", StringUtil.getEditText(etNickName));
		// sex is C.SEX_MALE or C.SEX_FEMALE here, because checkAll has already turned away -1.
		params.put("sex", sex);
		
		AsyncHttpUtil.post(Urls.Personal.SUBMIT_USER_INFO, params, new JsonHttpResponseHandler() {
			
			// Created in onStart and dismissed in onFinish, so the progress dialog covers the
			// whole request whether it succeeds or fails.
			ProgressDialog pd;
			
			@Override public void onStart() {
				super.onStart();
				pd = new ProgressDialog(RegisterStep2Activity.this);
				pd.show();
			}
			
			@Override public void onSuccess(int statusCode, Header[] headers,
					JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Personal.SUBMIT_USER_INFO);
				LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
				
				// Only a 200 with a non-null body is parsed; any other reply ends the handler
				// without a next step.
				if (isSuccess(statusCode, res)) {
					String responseString = res.toString();
					Gson gson = new Gson();
					LoginResult loginResult = gson.fromJson(responseString, LoginResult.class);
					
					// When there is an avatar, the upload runs before the IM account request, and
					// UploadPhotoTask calls createIMAccount itself when it ends. Either branch
					// therefore reaches createIMAccount once.
					if (loginResult != null && loginResult.isSuccess()) {
						//如果有头像，上传头像
						if (userPhoto != null) {
							//上传头像
							UploadPhotoTask uploadPhotoTask = new UploadPhotoTask();
							uploadPhotoTask.execute();
						} else {
							createIMAccount();
						}
						
					} else {
						onFailurePost();
					}
				}
			}
			
			private boolean isSuccess(int statusCode, JSONObject res) {
				return statusCode == 200 && res != null;
			}
			
			//---------------------------------------------------------------
			
			@Override public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// All three failure overloads show the same interface-error toast; which one the
				// library calls depends on the body type of the failed response.
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			
			@Override public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			
			@Override public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			
			@Override public void onFinish() {
				super.onFinish();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		});
	}
	
	private void createIMAccount() {
		//参数
		RequestParams params = new RequestParams();
		
		// Sends the logged-in user's id together with the IM name and password that IMUtil derives
		// for this context.
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		params.put("imUserName", IMUtil.getLoginUserImName(this));
		params.put("imPassword", IMUtil.getLoginUserImPwd(this));
		
		AsyncHttpUtil.post(Urls.IM.CREATE_IM_ACCT, params, new JsonHttpResponseHandler() {
			@Override public void onStart() {
				super.onStart();
			}
			
			// startIndex runs from onFinish, after success and failure alike, so a failed IM
			// account request still leads to the main screen.
			@Override public void onFinish() {
				super.onFinish();
				startIndex();
			}
			
			@Override public void onSuccess(int statusCode, Header[] headers,
					JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.IM.CREATE_IM_ACCT);
				LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
				
				if (isSuccess(statusCode, res)) {
					String responseString = res.toString();
					Gson gson = new Gson();
					BaseModel result = gson.fromJson(responseString, BaseModel.class);
					
					// A parsed failure only toasts and logs; it does not stop the move to
					// IndexActivity.
					if (result != null && result.isSuccess()) {
						Log.d("log", "create Im account successfully");
					} else {
						ToastUtil.toastShort(getThis(), "");
						Log.d("log", "create Im account failed");
					}
				}
			}
			
			private boolean isSuccess(int statusCode, JSONObject res) {
				return statusCode == 200 && res != null;
			}
			
			@Override public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				Log.d("log", "create Im account failed");
			}
			
			@Override public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				Log.d("log", "create Im account failed");
			}
			
			@Override public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				Log.d("log", "create Im account failed");
			}
		});
	}
	
	//------------------------------------------------------------------------------

	/** 进入主页*/
	private void startIndex() {
		Intent intent = new Intent();
		intent.setClass(this, IndexActivity.class);
		startActivity(intent);
		
		// Every registration step calls addActivity in onCreate, which lets AppApplication close
		// those screens here once IndexActivity has been started.
		AppApplication.getInstance().closeRegisterActs();
	}
	
	/**
	 * Checks gender before nickname and reports only the first problem, so at most one toast shows
	 * per tap. The signature and photo are not checked.
	 */
	private boolean checkAll() {
		boolean b = true;

		if (sex == -1) { //性别是否选中
			b = false;
			ToastUtil.toastShort(getThis(), Qk.getText(this, R.string.register_step2_toast_gender));

		} else if (StringUtil.isBlank(etNickName.getText())) { //昵称
			b = false;
			ToastUtil.toastShort(getThis(), Qk.getText(this, R.string.register_step2_toast_nickname));
		}

		return b;
	}
	
	//------------------------------------------------------------------------------
	
	public void pickUpPhoto(View v) {
		// Builds a new layout and a new transparent-style dialog on each call and overwrites dg.
		// The camera and gallery options leave the dialog open; setPhoto closes it after a crop.
		View lay = getLayoutInflater().inflate(R.layout.pick_up_photo, null);
		dg = new Dialog(this, R.style.Transparent);
		
		lay.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() { 
			@Override public void onClick(View v) {
				dismissPickPhotoDialog();
			}
		});
		
		lay.findViewById(R.id.tvTake).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				takePhoto(); //拍照
			}
		});
		
		lay.findViewById(R.id.tvGallery).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				openGallery(); //打开相册
			}
		});
		
		dg.setContentView(lay);
		dg.show();
	}
	
	/** 关闭选择图片的对话框*/
	private void dismissPickPhotoDialog() {
		if (dg != null && dg.isShowing()) {
			dg.dismiss();
		}
	}
	
	//------------------------------------------------------------------------------
	
	/** 
	 * 打开相册<br/>
	 * 并回调
	 * */
	private void openGallery() {
		Intent intent = new Intent();
        // Limits the picker to JPEG content; the reply comes back to onActivityResult under
        // C.GALLERY.
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, C.GALLERY);
	}
	
	/** 启动调用系统相机进行照相的方法,拍照后回调*/
	private void takePhoto() {
		//调用系统相机
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		//文件名称
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathUtil.getImgPath(this.getThis(), tmpImgName))));
		
		//开始启动拍照, 调用onActivityResult()方法
		startActivityForResult(intentCamera, C.TAKE_PHOTO);
	}
	
	/** 处理图片选择的回调*/
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results both go to startCropPhoto, and only the crop result sets the
		// avatar. The gallery branch only tests data for null. The camera branch checks RESULT_OK
		// because the photo is written to the tmpImgName file and not returned in data.
		if (requestCode == C.GALLERY) { //选择图片后返回结果
			if (data != null) {
				Uri uri = data.getData(); //图片的uri
				// BitmapUtil.getPath turns the content uri into a file path so the crop intent can
				// be given a file uri.
				File temp = new File(BitmapUtil.getPath(this, uri)); //根据图片的uri得到文件的路径
				startCropPhoto(Uri.fromFile(temp)); //传入图片路径, 并开始对头像进行剪切
			}
		} else if (requestCode == C.TAKE_PHOTO && resultCode == RESULT_OK) { //拍照回调, 取消拍照则不剪切
			// takePhoto pointed EXTRA_OUTPUT at this same path, so tmpImgName must not change
			// between the capture and this callback.
			File temp = new File(PathUtil.getImgPath(this, tmpImgName));
			startCropPhoto(Uri.fromFile(temp)); //传入图片路径, 并开始对头像进行剪切
		} else if (requestCode == C.AFTER_CROP) { //剪切图片后返回数据
			if (data != null) {
				setPhoto(data); //赋值照片
			}
		}
	}
	
	/** 赋值照片<br/>传过来的是剪切好的照片<br/>这个最终的照片要上传服务器*/
	private void setPhoto(Intent picdata) {
		// Because startCropPhoto sets return-data, the cropped bitmap comes back in the "data"
		// extra rather than as a file.
		Bundle extras = picdata.getExtras();
		
		if (extras != null) {
			userPhoto = extras.getParcelable("data");
			

			//这是最终的头像
			File userPhotoFile = new File(PathUtil.getImgPath(this, tmpImgName));
			
			//删除原来的头像
			if (userPhotoFile.exists()) {
				// The capture stored under the same name is removed, so the file UploadPhotoTask
				// reads holds the crop.
				userPhotoFile.delete();
			}
			
			//把剪切过的图片存到文件里，供上传用
			OutputStream fos;
			try {
				// Writes the crop as a JPEG at quality 80 to the path that UploadPhotoTask later
				// checks and uploads.
				fos = new FileOutputStream(userPhotoFile);
				if (userPhoto != null) //剪切没有返回图片时不写
					userPhoto.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//更新界面, 显示剪切后的头像
			if (userPhoto != null && userPhotoFile != null) {
				//背景
				rlPhoto.setBackgroundDrawable(BitmapUtil.getDrawable(userPhoto));
				// Once the cropped image is shown, the set-photo prompt and its label are taken
				// out of the layout with GONE.
				hidePhotoHint();
			}
			dismissPickPhotoDialog(); //关闭对话框
		}
	}
	
	/** 隐藏图片提示*/
	private void hidePhotoHint() {
		rlSetPhoto.setVisibility(View.GONE);
		tvSetPhotoLabel.setVisibility(View.GONE);
	}
	
	//------------------------------------------------------------------------------
	
	/**
	 * 开始剪切
	 * @param uri 图片的uri
	 */
	public void startCropPhoto(Uri uri) {
		// Needs an installed activity that handles this crop action. The extras ask for a 1:1
		// aspect and a C.CROP_PHOTO_WIDTH by C.CROP_PHOTO_HEIGHT output, and the result comes back
		// under C.AFTER_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP"); //剪切

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1); // 设置宽高比例
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", C.CROP_PHOTO_WIDTH); // 设置裁剪图片宽高
		intent.putExtra("outputY", C.CROP_PHOTO_HEIGHT);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, C.AFTER_CROP); // 启动裁剪程序
	}
	
	//------------------------------------------------------------------------------
	
	private String getLoginUserId() {
		// Needs a login result in AppApplication; both the profile POST and the photo upload send
		// this id.
		return AppApplication.getInstance().getLoginResult().getUserId();
	}
	
	/**
	 * tmpImgPath is only set inside UploadPhotoTask, so before an upload has run this deletes
	 * nothing.
	 */
	private void clearTmpImg() {
		if (StringUtil.isNotBlank(tmpImgPath)) {
			FileUtil.delete(tmpImgPath);
		}
	}
	
	//------------------------------------------------------------------------------
	
	private void onFailurePost() {
		ToastUtil.toastShort(getThis(), "");
	}
	
	private void onFailurePostPhoto() {
		ToastUtil.toastLong(getThis(), "");
	}
	
	//------------------------------------------------------------------------------
	
	/** 上传头像异步任务类*/
	public class UploadPhotoTask extends AsyncTask<String, Integer, Integer> {
		
		/**
		 * Runs off the main thread and leaves all UI work to onPostExecute. Apart from the upload
		 * it sets tmpImgPath, which clearTmpImg later uses. A null bitmap, a missing file or a
		 * Thumb that is not a success returns C.RESULT_FAILURE at once; an exception sets
		 * isSuccess to false and ends the same way.
		 */
		@Override protected Integer doInBackground(String... params) {
			boolean isSuccess = true;
			
			try {
				if (userPhoto == null)
					return C.RESULT_FAILURE;
				
				tmpImgPath = PathUtil.getImgPath(RegisterStep2Activity.this, tmpImgName);
				File userPhotoFile = new File(tmpImgPath);
				
				if (!userPhotoFile.exists())
					return C.RESULT_FAILURE;
				
				//更新头像
				Thumb result = PhotoService.getInstance(RegisterStep2Activity.this).uploadUserPhoto(userPhotoFile, getLoginUserId());
				
				if (!result.isSuccess()) {
					return C.RESULT_FAILURE;
				}
			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}
			
			return isSuccess ? C.RESULT_SUCCESS : C.RESULT_FAILURE;
		}
		
		@Override protected void onPostExecute(Integer result) {
			// Uses equals because the result is a boxed Integer.
			if (!C.RESULT_SUCCESS.equals(result)) {
				onFailurePostPhoto();
			} 
			
			clearTmpImg(); //清空
			
			// The IM account is requested whether or not the upload worked, after the temporary
			// file has been deleted.
			createIMAccount();
		}
	}
	
	//------------------------------------------------------------------------------
	
	@Override protected void onDestroy() {
		// Recycling frees the avatar's pixel memory once the screen is gone; the isRecycled check
		// and setting the field to null keep a second recycle from happening.
		super.onDestroy();
		// recycle the bitmap
		
		if (userPhoto != null && !userPhoto.isRecycled()) {
			userPhoto.recycle();
			userPhoto = null;
		}
		rlPhoto = null;
	}

}
