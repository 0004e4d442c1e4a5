/*
 * Shows the signed-in user's profile (photo, name, school, gender, signature and organization
 * roles) and lets the user change each item. On creation it fetches the profile with an HTTP GET,
 * parses it with Gson into userInfo, stores it on the application and fills the views. Text fields
 * are edited in other screens started for a result; onActivityResult routes the returned value to
 * updateUserInfo, which posts one field and updates the label only after the server reports
 * success. A photo change runs gallery or camera, then a square crop, saves the cropped bitmap
 * under tmpImgName and uploads it in UploadPhotoTask before deleting the temporary file.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.config.ConfigData;
import com.app.campus.model.BaseModel;
import com.app.campus.model.Thumb;
import com.app.campus.model.UserInfo;
import com.app.campus.model.UserOrgInfo;
import com.app.campus.service.PhotoService;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.BitmapUtil;
import com.app.campus.util.C;
import com.app.campus.util.FileUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.PathUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyInfoActivity extends BaseFragmentActivity {

    @InjectView(R.id.ivUserPhoto)
    CircularImageView ivUserPhoto;
    @InjectView(R.id.tvName)
    TextView tvName;
    @InjectView(R.id.tvSchool)
    TextView tvSchool;
    @InjectView(R.id.tvGender)
    TextView tvGender;
    @InjectView(R.id.tvSignature)
    TextView tvSignature;
    @InjectView(R.id.llOrgs)
    LinearLayout llOrgs;
    /**
     * Profile shown on screen; null until the GET in getUserInfo succeeds, and the edit and photo
     * handlers do nothing while it is null.
     */
    private UserInfo userInfo;
    /**
     * Photo source chooser; kept so the cancel button and setUserPhoto can dismiss it.
     */
    private Dialog dg;
    /**
     * Generated once in onCreate; the camera output, the cropped JPEG and the upload all use the
     * file PathUtil.getImgPath builds from this name.
     */
    private String tmpImgName = "";
    /**
     * Set by UploadPhotoTask to the file it uploads; clearTmpImg deletes that file and does
     * nothing while this is blank.
     */
    private String tmpImgPath = "";
    /**
     * Image loader settings built in onCreate: placeholder while loading, disk and memory caching,
     * and RGB_565 bitmaps, which take two bytes per pixel.
     */
    private DisplayImageOptions options;
    /**
     * Cropped bitmap from the crop screen; read by UploadPhotoTask and recycled in onDestroy.
     */
    private Bitmap userPhoto ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_holder_9)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Must run before any camera or crop request, since those build their file path from
        // tmpImgName.
        tmpImgName = PathUtil.getTimeStampImgName();
        setContentView(R.layout.user_info);
        initViews();
    }

    private void initViews() {
        initHeader(true, true, false, "个人信息", "");
        // Injection follows setContentView because the views are looked up in the layout just set,
        // and fillInfo needs them bound.
        ButterKnife.inject(this);
        // userInfo is assigned only in the fetch callback, so on a fresh creation this takes the
        // getUserInfo branch.
        if(userInfo != null){
            fillInfo();
        }else{
            getUserInfo();
        }
    }

    /**
     * Copies userInfo into the views, so callers must have a non-null userInfo. Gender is stored
     * as a number and shown through ConfigData.sexMap; a code missing from that map yields null
     * text.
     */
    private void fillInfo() {
        loadPhoto();
        tvName.setText(userInfo.getRealName());
        tvSchool.setText(userInfo.getSchoolName());
        tvGender.setText(ConfigData.sexMap.get(
                userInfo.getSex()
                ));
        tvSignature.setText(userInfo.getDescription());
        // 遍历加组织信息
        if (userInfo != null && userInfo.getOrganRoles() != null) {
            // One row is inflated and appended to llOrgs per non-null role; rows are added without
            // removing existing children.
            for (final UserOrgInfo orgItem : userInfo.getOrganRoles()) {
                if (orgItem != null) {
                    View v = getLayoutInflater().inflate(R.layout.user_info_org_item, null, false);
                    TextView tvOrg = (TextView) v.findViewById(R.id.tvOrg);
                    TextView tvOrgRole = (TextView) v.findViewById(R.id.tvOrgRole);
                    tvOrg.setText(orgItem.getOrganName());
                    tvOrgRole.setText(orgItem.getRoleName());
                    // orgItem is final so the click listener can capture it; the detail screen
                    // receives the organization id as PARAM_ID.
                    v.findViewById(R.id.tvViewDetail).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("PARAM_ID", orgItem.getOrganizationId());
                            intent.setClass(getThis(), OrgDetailActivity.class);
                            startActivity(intent);
                        }
                    });
                    llOrgs.addView(v);
                }
            }
        }
    }

    private void loadPhoto(){
        if (StringUtil.isNotBlank(userInfo.getThumb()))
            ImageLoader.getInstance().displayImage(userInfo.getThumb(), ivUserPhoto, options);
         else
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user_photo_default, ivUserPhoto, options);
    }

    /**
     * Public with a single View parameter, the form Android needs for an XML onClick handler.
     * Opens the shared text editor prefilled with the current name; the result returns under
     * ConfigData.USER_INFO_NAME.
     */
    public void editName(View view){
        if(userInfo == null)
            return;
        Intent intent = new Intent();
        intent.putExtra("PARAM_CODE",20);
        intent.putExtra("PARAM_CONTENT",userInfo.getRealName());
        intent.putExtra("PARAM_TITLE","修改昵称");
        intent.setClass(this,CommonEditActivity.class);
        startActivityForResult(intent, ConfigData.USER_INFO_NAME);
    }

    /**
     * Opens the school picker; onActivityResult reads the chosen id and name from PARAM_ID and
     * PARAM_CONTENT.
     */
    public void editSchool(View view){
        if(userInfo == null)
            return;
        Intent intent = new Intent();
        intent.setClass(this,SelectSchoolActivity.class);
        intent.putExtra("PARAM_IS_FROM_ACT_TAB",false);
        startActivityForResult(intent, ConfigData.USER_INFO_SCHOOL);
    }

    /**
     * The gender screen returns its choice as the int extra PARAM_CONTENT.
     */
    public void editGender(View view){
        if(userInfo == null)
            return;
        Intent intent = new Intent();
        intent.putExtra("PARAM_CODE",50);
        intent.putExtra("PARAM_TITLE","修改性别");
        intent.setClass(this,EditGenderActivity.class);
        startActivityForResult(intent, ConfigData.USER_INFO_GENDER);
    }

    /**
     * Same editor as editName, prefilled with the current signature and told apart in
     * onActivityResult by its request code.
     */
    public void editSignature(View view){
        if(userInfo == null)
            return;
        Intent intent = new Intent();
        intent.putExtra("PARAM_CODE",60);
        intent.putExtra("PARAM_TITLE","修改签名");
        intent.putExtra("PARAM_CONTENT",userInfo.getDescription());
        intent.setClass(this,CommonEditActivity.class);
        startActivityForResult(intent, ConfigData.USER_INFO_SIGNATURE);
    }

    /**
     * Both userId and targetUserId are the logged-in id, so this requests the user's own profile.
     * The whole JSON object is parsed as UserInfo; only a non-null result replaces userInfo, is
     * stored on the application and is shown.
     */
    private void getUserInfo() {
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("targetUserId", AppApplication.getInstance().getLoginResult().getUserId());
        AsyncHttpUtil.get(Urls.Personal.GET_USERINFO, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        super.onSuccess(statusCode, headers, res);
                        LogUtil.outSuccess(Urls.Personal.GET_USERINFO);
                        LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                        if (isSuccess(statusCode, res)) {
                            String responseString = res.toString();
                            Gson gson = new Gson();
                            UserInfo newUserInfo = gson.fromJson(responseString, UserInfo.class);
                            if(newUserInfo != null){
                                userInfo = newUserInfo;
                                AppApplication.getInstance().setUserInfo(userInfo);
                                fillInfo();
                            }else{
                                ToastUtil.toastShort(getThis(),"获取用户信息错误");
                            }

                        }
                    }

                    // Needs status 200 and a body; a response failing this check is ignored in
                    // onSuccess without any message.
                    private boolean isSuccess(int statusCode, JSONObject res) {
                        return statusCode == 200 && res != null;
                    }

                    // The three onFailure overloads cover error bodies read as text, as a JSON
                    // object and as a JSON array; each shows the same generic error toast.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtil.toastShort(MyInfoActivity.this.getThis(), Qk.getText(MyInfoActivity.this.getThis(), R.string.common_itf_exception));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        ToastUtil.toastShort(MyInfoActivity.this.getThis(), Qk.getText(MyInfoActivity.this.getThis(), R.string.common_itf_exception));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        ToastUtil.toastShort(MyInfoActivity.this.getThis(), Qk.getText(MyInfoActivity.this.getThis(), R.string.common_itf_exception));
                    }
                });
    }

    /**
     * Inside the anonymous handlers and the inner task, this refers to those objects, so this
     * method hands them the activity as a Context.
     */
    private Context getThis() {
        return this;
    }

    /**
     * Ignored until the profile has loaded, since the upload later writes the new thumb into
     * userInfo.
     */
    public void changeUserPhoto(View view) {
        if (userInfo == null)
            return;
        pickupPhoto(view);
    }

    /**
     * A new dialog is built on every call and replaces dg; each photo choice comes back to this
     * activity through onActivityResult.
     */
    public void pickupPhoto(View view) {
        View pickUpPhoto = getLayoutInflater().inflate(R.layout.pick_up_photo, null);
        dg = new Dialog(this, R.style.Transparent);
        pickUpPhoto.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPickPhotoDialog();
            }
        });
        pickUpPhoto.findViewById(R.id.tvTake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });
        pickUpPhoto.findViewById(R.id.tvGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });
        dg.setContentView(pickUpPhoto);
        dg.show();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    private void dismissPickPhotoDialog() {
        if (dg != null && dg.isShowing()) {
            dg.dismiss();
        }
    }

    /**
     * Asks for JPEG content from whichever app handles ACTION_GET_CONTENT; the pick comes back
     * under C.GALLERY.
     */
    private void openGallery() {
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/jpeg");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, C.GALLERY);

    }

    /**
     * The camera writes the full image to the tmpImgName file rather than returning it, so the
     * C.TAKE_PHOTO branch rebuilds the same path instead of reading data.
     */
    private void takePhoto() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                new File(PathUtil.getImgPath(this, tmpImgName))));
        startActivityForResult(intentCamera, C.TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Edit-screen results are handled only when resultCode equals C.RESULT_SUCCESS; the three
        // photo request codes are excluded here and handled below.
        if(requestCode != C.GALLERY && requestCode != C.TAKE_PHOTO
                && requestCode != C.AFTER_CROP){
            if(C.RESULT_SUCCESS == resultCode){
                switch (requestCode){
                    case ConfigData.USER_INFO_NAME:
                        updateCommon(requestCode, data);
                        break;
                    case ConfigData.USER_INFO_SCHOOL:
                        if(data != null){
                            // The school id is sent as text, e.g. id 12 becomes "12", and a
                            // missing extra gives 0; the name is passed along for the label
                            // update.
                            int schoolId = data.getIntExtra("PARAM_ID",0);
                            String schoolName = data.getStringExtra("PARAM_CONTENT");
                            updateUserInfo(requestCode,schoolId + "",schoolName);
                        }
                        break;
                    case ConfigData.USER_INFO_GENDER:
                        if(data != null){
                            // Gender arrives as an int and is sent as its string; updateView later
                            // parses it back with Integer.valueOf.
                            int gender = data.getIntExtra("PARAM_CONTENT",0);
                            updateUserInfo(requestCode, gender + "","");
                        }
                        break;
                    case ConfigData.USER_INFO_SIGNATURE:
                        updateCommon(requestCode, data);
                        break;
                }
            }
        }
        // 获取相册
        if (requestCode == C.GALLERY) {
            // This branch checks only that data is present, not resultCode. The content Uri is
            // turned into a file path by BitmapUtil.getPath so the crop screen gets a file Uri.
            if (data != null) {
                Uri uri = data.getData();

                File temp = new File(BitmapUtil.getPath(MyInfoActivity.this, uri));
                startCropPhoto(Uri.fromFile(temp));
            }
            // 拍照
        } else if (requestCode == C.TAKE_PHOTO && resultCode == RESULT_OK) {
            // Camera success is checked against RESULT_OK, and the image is read from the file
            // takePhoto asked the camera to write.
            File temp = new File(PathUtil.getImgPath(this, tmpImgName));
            startCropPhoto(Uri.fromFile(temp));
            // 设置用户头像
        } else if (requestCode == C.AFTER_CROP && data != null) {
            // Last step of both photo paths: the cropped image comes back in the result extras.
            setUserPhoto(data);
        }
    }

    /**
     * Name and signature both return text in PARAM_CONTENT; a null Intent sends no request.
     */
    private void updateCommon(int requestCode, Intent data) {
        if(data != null){
            String dataStr = data.getStringExtra("PARAM_CONTENT");
            updateUserInfo(requestCode, dataStr,"");
        }
    }

    /**
     * Sends the image to a crop screen with a 1:1 frame scaled to C.CROP_PHOTO_WIDTH by
     * C.CROP_PHOTO_HEIGHT; return-data asks for the cropped bitmap in the result extras under
     * data, which setUserPhoto reads.
     */
    public void startCropPhoto(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", C.CROP_PHOTO_WIDTH);// 输出图片大小
        intent.putExtra("outputY", C.CROP_PHOTO_HEIGHT);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, C.AFTER_CROP);
    }



    /**
     * Takes the cropped bitmap, writes it as JPEG at quality 80 over the tmpImgName file, shows it
     * and starts the upload. The old file is deleted first, so a camera original is replaced. A
     * failed write is only logged, and UploadPhotoTask then checks that the file exists.
     */
    private void setUserPhoto(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (null != extras) {
            userPhoto = extras.getParcelable("data");
            File userPhotoFile = new File(PathUtil.getImgPath(this, tmpImgName));
            if (userPhotoFile.exists()) {
                userPhotoFile.delete();
            }
            try {
                OutputStream fos = new FileOutputStream(userPhotoFile);
                if (null != userPhoto)
                    userPhoto.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != userPhoto && null != userPhotoFile) {
                ivUserPhoto.setImageBitmap(userPhoto); // 显示用户头像
                UploadPhotoTask uploadPhotoTask = new UploadPhotoTask();
                uploadPhotoTask.execute();
            }
            // Closes the chooser even when no bitmap came back.
            dismissPickPhotoDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclePhoto();
    }

    /**
     * Frees the bitmap's pixels; nulling the field makes a second call do nothing.
     */
    private void recyclePhoto() {
        if(userPhoto != null && !userPhoto.isRecycled()){
            userPhoto.recycle();
        }
        userPhoto = null;
    }

    /**
     * Posts userId plus the single field chosen by type; the parameters are final so the handler
     * can use them. The local model and label change only after the server's BaseModel reports
     * success.
     */
    private void updateUserInfo(final int type, final String dataStr, final String schoolName) {
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        setParamsByType(type, dataStr, params);

        AsyncHttpUtil.post(Urls.Personal.UPDATE_USERINFO, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        super.onSuccess(statusCode, headers, res);
                        LogUtil.outSuccess(Urls.Personal.UPDATE_USERINFO);
                        LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                        if (isSuccess(statusCode, res)) {
                            String responseString = res.toString();
                            Gson gson = new Gson();
                            BaseModel result = gson.fromJson(responseString, BaseModel.class);
                            // A 200 response with a body is parsed as BaseModel; updateView then
                            // decides from its isSuccess flag.
                            updateView(result);
                        }
                    }

                    // On success only the field matching type is copied into userInfo and its
                    // label, then the updated object is stored on the application. A rejected
                    // school or gender change gets its own message, saying those can be changed
                    // only once.
                    private void updateView(BaseModel result) {
                        if (result != null && result.isSuccess()) {
                            ToastUtil.toastShort(getThis(), "已修改");
                            if (type == ConfigData.USER_INFO_NAME) {
                               userInfo.setRealName(dataStr);
                               tvName.setText(userInfo.getRealName());
                            }
                            if (type == ConfigData.USER_INFO_SCHOOL) {
                                userInfo.setSchoolName(schoolName);
                                tvSchool.setText(userInfo.getSchoolName());
                            }
                            if (type == ConfigData.USER_INFO_GENDER) {
                                // Integer.valueOf parses the string built in onActivityResult,
                                // e.g. "1" back to 1, which then keys sexMap.
                                userInfo.setSex(Integer.valueOf(dataStr));
                                tvGender.setText(ConfigData.sexMap.get(userInfo.getSex()));
                            }
                            if (type == ConfigData.USER_INFO_SIGNATURE) {
                                userInfo.setDescription(dataStr);
                                tvSignature.setText(userInfo.getDescription());
                            }
                            AppApplication.getInstance().setUserInfo(userInfo);
                        } else {
                            if(type == ConfigData.USER_INFO_SCHOOL || type == ConfigData.USER_INFO_GENDER)
                                ToastUtil.toastShort(getThis(),"学校性别只能修改一次");
                            else
                                ToastUtil.toastShort(getThis(),"调用更新用户信息接口失败!");
                        }
                    }


                    private boolean isSuccess(int statusCode, JSONObject res) {
                        return statusCode == 200 && res != null;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtil.toastShort(MyInfoActivity.this.getThis(), Qk.getText(MyInfoActivity.this.getThis(), R.string.common_itf_exception));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        ToastUtil.toastShort(MyInfoActivity.this.getThis(), Qk.getText(MyInfoActivity.this.getThis(), R.string.common_itf_exception));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        ToastUtil.toastShort(MyInfoActivity.this.getThis(), Qk.getText(MyInfoActivity.this.getThis(), R.string.common_itf_exception));
                    }
                });
    }

    /**
     * Compares type with the literal codes 20, 30, 50 and 60 and adds at most one field; any other
     * type adds nothing, so the post carries only userId. For example type 60 with "hello" adds
     * description=hello.
     */
    private void setParamsByType(int type, String dataStr, RequestParams params) {
        if(type == 20)
            params.put("realName",dataStr);
        if(type == 30)
            params.put("schoolId",dataStr);
        if(type == 50)
            params.put("sex",dataStr);
        if(type == 60)
            params.put("description",dataStr);
    }

    /**
     * Uploads the saved crop on a background thread and reports on the UI thread; results are
     * compared against C.RESULT_SUCCESS and C.RESULT_FAILURE.
     */
    public class UploadPhotoTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Upload response; set in doInBackground and read there to copy the new thumb URL.
         */
        Thumb result = null;

        @Override
        protected Integer doInBackground(String... params) {
            // Becomes false only when an exception is thrown; the early returns report failure
            // directly.
            boolean isSuccess = true;
            try {
                // Returns failure before any network call when there is no bitmap or no saved
                // file.
                if (userPhoto == null) {
                    return C.RESULT_FAILURE;
                }
                String userPhotoPath = PathUtil
                        .getImgPath(
                                getThis(),
                                tmpImgName);
                // 存储设置后的图片，准备上传
                tmpImgPath = userPhotoPath;
                File userPhotoFile = new File(tmpImgPath);
                if (!userPhotoFile.exists()) {
                    return C.RESULT_FAILURE;
                }

                // A null response throws on isSuccess below, is caught and is reported as failure.
                result = PhotoService.getInstance(getThis()).uploadUserPhoto(userPhotoFile,
                        getLoginUserId());
                if (!result.isSuccess()) {
                    return C.RESULT_FAILURE;
                }

            } catch (Exception e) {
                isSuccess = false;
                e.printStackTrace();
            }
            // The new thumb URL is written into userInfo and the application copy; the screen
            // already shows the local bitmap.
            if (isSuccess && result != null) {
                userInfo.setThumb(result.getThumb());
                AppApplication.getInstance().setUserInfo(userInfo);
            }
            return isSuccess ? C.RESULT_SUCCESS : C.RESULT_FAILURE;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Each outcome shows a toast, and the temporary file is deleted either way.
            if (C.RESULT_SUCCESS.equals(result)) {
                onSuccessPost();
            } else {
                onFailurePost();
            }
            clearTmpImg();
        }

    }

    private void onSuccessPost() {
        ToastUtil.toastShort(getThis(), "已成功修改头像");
    }

    private void onFailurePost() {
        ToastUtil.toastShort(getThis(), "修改头像失败");
    }

    private String getLoginUserId() {
        return AppApplication.getInstance().getLoginResult().getUserId();
    }


    /**
     * tmpImgPath stays blank until an UploadPhotoTask run sets it, so nothing is deleted if no run
     * has reached that point.
     */
    private void clearTmpImg() {
        if (StringUtil.isNotBlank(tmpImgPath)) {
            FileUtil.delete(tmpImgPath);
        }
    }

}
