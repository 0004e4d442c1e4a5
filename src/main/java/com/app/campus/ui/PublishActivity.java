/*
 * Lets the user write a text post, optionally with emoji and one photo, and send it to the server.
 * onCreate reads the topic and follow extras, binds the views, builds two emoji pages and starts a
 * 500 ms loop that closes the emoji panel whenever a layout-height check says the keyboard is up.
 * A camera shot or gallery pick is re-encoded as JPEG into one file named by tmpImgName and
 * previewed. submitContent posts the text; when the reply carries a writing id and a photo is
 * held, UploadPhotoTask uploads that file under the id in the background, and success finishes the
 * screen.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.PostSocialResult;
import com.app.campus.model.Thumb;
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
import com.easemob.chatuidemo.adapter.ExpressionAdapter;
import com.easemob.chatuidemo.adapter.ExpressionPagerAdapter;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.easemob.chatuidemo.widget.ExpandGridView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布动态
 */
public class PublishActivity extends BaseFragmentActivity {
    /**
     * Fixed at false; the gallery result goes straight to setWithoutCropAfterGallery rather than
     * through startCropPhoto.
     */
    public static final boolean isCrop = false;

    /**
     * Created anew in each request's onStart and non-cancelable, so it stays up until closePd,
     * which may run more than once per request.
     */
    private ProgressDialog pd;
    /**
     * Preview view, looked up only when a photo is shown and set to null when the photo is
     * removed.
     */
    private ImageView ivImg; 
    /**
     * Replaced by a new dialog on every pickUpPhoto call; dismissPickPhotoDialog acts only on the
     * latest one.
     */
    private Dialog pickPhotoDg;
    /**
     * Photo to attach; submitContent starts the upload only when this is non-null, and the remove
     * button recycles and clears it.
     */
    private Bitmap publishPhoto;
    /**
     * Emoji names from getExpressionRes(35), split by getGridChildView into a page of 20 and a
     * page of the rest.
     */
    private List<String> reslist;
    @InjectView(R.id.etContent)
    EditText etContent;
    @InjectView(R.id.ivSmile)
    ImageView ivSmile;
    @InjectView(R.id.ll_face_container)
    LinearLayout ll_face_container;
    @InjectView(R.id.tvRemoveImg)
    TextView tvRemoveImg;
    @InjectView(R.id.llImgZone)
    LinearLayout llImgZone;
    @InjectView(R.id.llContainer)
    LinearLayout llContainer;
    // 表情页面
    private ViewPager expressionViewpager;
    /**
     * Stays "False" unless the PARAM_IS_FOLLOW extra sets it; the compare in submitContent is
     * exact and case-sensitive, and only "False" lets topicText be sent.
     */
    private String isFollow = "False";
    /**
     * Count of leading characters getTextContent cuts when the text contains topicText; it starts
     * at 0, and with 0 the substring keeps the whole text.
     */
    private int topicTextLength = 0;
    /**
     * True while the emoji panel is open; changed only by openSmilePanel and closeSmilePanel, so
     * the icon and this flag agree.
     */
    private boolean isEmoExpand =false;
    /**
     * Left empty when no user is logged in; passed to the photo upload, while the post itself
     * takes its user id from the login result.
     */
    private String userId = "";

    private String topicText = "";
    private String topicId = "";
    // 用于上传的临时图片名称
    private String tmpImgName = "";
    // 用于上传的临时图片地址
    private String tmpImgPath = "";
    /**
     * Created on the thread that runs onCreate, so the runnable it posts runs there too.
     */
    private Handler handler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_publish_content);
        initHeader(true, true, false, "\u53d1\u6821\u56ed\u8d34", "");
        // Set before any photo is taken, so the camera output, the gallery copy and the upload all
        // use the same file for this screen.
        tmpImgName = PathUtil.getTimeStampImgName();
        initParams();
        // Runs before initEmotions and initEvents because both use the pager and the injected
        // fields that this binds.
        initViews(savedInstanceState);
        initEmotions();
        initEvents();
    }

    /**
     * Each extra is optional; a missing one keeps the field's default, so topicId and topicText
     * stay empty and isFollow stays "False".
     */
    private void initParams() {
        if(getIntent().hasExtra("PARAM_ID")) {
            topicId = getIntent().getStringExtra("PARAM_ID");
        }
        if(getIntent().hasExtra("PARAM_TITLE")) {
            topicText = getIntent().getStringExtra("PARAM_TITLE");
        }
        if(getIntent().hasExtra("PARAM_IS_FOLLOW")) {
            isFollow = getIntent().getStringExtra("PARAM_IS_FOLLOW");
            Log.d("log","isFollow:"+isFollow);
        }
        if(AppApplication.getInstance().isLogin()) {
            userId = AppApplication.getInstance().getUserInfo().getUserId().toString();
        }
    }
    
    private void initEmotions() {
        // With 35 names, page one gets indexes 0 to 19 and page two 20 to 34; each page also gets
        // a delete cell, giving 21 and 16 cells.
        reslist = getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        views.add(getGridChildView(1));
        views.add(getGridChildView(2));
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
    }
    
    /**
     * Builds one grid page; an i other than 1 or 2 yields a page holding only the delete cell.
     */
    private View getGridChildView(int i) {
        View view = View.inflate(this, com.easemob.chatuidemo.R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(com.easemob.chatuidemo.R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            list.addAll(reslist.subList(0, 20));
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        // The delete key always sits after the emoji as the last cell.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class<?> clz = Class.forName("com.easemob.chatuidemo.utils.SmileUtils");
                        // getField finds a public field of SmileUtils named after the tapped
                        // emoji, and its String value is what getSmiledText receives. Any failure,
                        // including an unknown name, is swallowed and nothing is inserted.
                        Field field = clz.getField(filename);
                        // The emoji goes at the end of the text, not at the cursor.
                        etContent.append(SmileUtils.getSmiledText(PublishActivity.this, (String) field.get(null)));
                    }
                } catch (Exception e) {
                }
            }
        });
        return view;
    }
    
    private void initViews(Bundle savedInstanceState) {
        // The pager id comes from the chat library's resources, yet the view sits in this
        // activity's layout.
        expressionViewpager = (ViewPager) findViewById(com.easemob.chatuidemo.R.id.vPager);
        // Fills the @InjectView fields through PublishActivity$$ViewInjector; a missing view id
        // fails here.
        ButterKnife.inject(this);
    }
    
    /**
     * True when a topic title came in through the extras.
     */
    private boolean topicSelected() {
        return StringUtil.isNotBlank(topicText);
    }
    
    /**
     * Each call inflates and shows a new chooser dialog; it is closed by Cancel or after a photo
     * has been shown, and stays open if the camera or gallery returns nothing usable.
     */
    public void pickUpPhoto(View view) {
        View pickUpPhoto = getLayoutInflater().inflate(R.layout.pick_up_photo, null);
        pickPhotoDg = new Dialog(this, R.style.Transparent);
        pickUpPhoto.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissPickPhotoDialog();
            }
        });
        
        pickUpPhoto.findViewById(R.id.tvTake).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takePhoto();
            }
        });
        
        pickUpPhoto.findViewById(R.id.tvGallery).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openGallery();
            }
        });
        
        pickPhotoDg.setContentView(pickUpPhoto);
        pickPhotoDg.show();
    }

    private void dismissPickPhotoDialog() {
        if (pickPhotoDg != null && pickPhotoDg.isShowing()) {
            pickPhotoDg.dismiss();
        }
    }

    /**
     * Only JPEG images are offered; the chosen item comes back to onActivityResult under
     * C.GALLERY.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, C.GALLERY);
    }

    /**
     * With EXTRA_OUTPUT set, the camera writes the picture to the tmpImgName file, which
     * setPhotoAfterTakingPhoto then reads.
     */
    private void takePhoto() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 下面这句指定调用相机拍照后的照片存储的路径
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathUtil.getImgPath(getThis(), tmpImgName))));
        startActivityForResult(intentCamera, C.TAKE_PHOTO);
    }
    
    /**
     * Toggles the emoji panel. On opening, the keyboard is hidden too, because the polling
     * runnable would otherwise see it as open and close the panel again within 500 ms.
     */
    public void pickupEmo(View view) {
        if(isEmoExpand) {
            closeSmilePanel();
        } else {
            openSmilePanel();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); // 强制隐藏键盘
        }
    }
    
    /**
     * Panel visibility, button icon and isEmoExpand change together here and in closeSmilePanel.
     */
    private void openSmilePanel() {
        ll_face_container.setVisibility(View.VISIBLE);
        ivSmile.setImageDrawable(Qk.getDrawable(this, R.drawable.ic_close_keyboard));
        isEmoExpand = true;
    }
    
    private void closeSmilePanel() {
        ll_face_container.setVisibility(View.GONE);
        ivSmile.setImageDrawable(Qk.getDrawable(this, R.drawable.publish_face));
        isEmoExpand = false;
    }
    
    private void initEvents() {
        tvRemoveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recycling frees the bitmap's pixels; nulling it makes submitContent send text
                // only. The file under tmpImgName is left on disk.
                if(!publishPhoto.isRecycled()) {
                    publishPhoto.recycle();
                    publishPhoto = null;
                }
                ivImg = null;
                llImgZone.setVisibility(View.GONE);
            }
        });
        // Guesses keyboard state from height: if the root view is 1920 px tall and the container
        // 1100 px, the gap of 820 exceeds 100 and the keyboard counts as open; a gap of 100 or
        // less counts as closed.
        llContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                int rootViewHeight = llContainer.getRootView().getHeight();
                int mainViewHeight = llContainer.getHeight();
                if(rootViewHeight - mainViewHeight > 100) {
                    isOpenKb = true;
                } else {
                    isOpenKb = false;
                }
            }
        });
        // Starts the check loop; the runnable then reposts itself.
        handler.postDelayed(runnable, 500);
    }
    
    /**
     * Latest keyboard guess, written by the layout listener and read by the runnable.
     */
    private volatile boolean isOpenKb = false;

    /**
     * Runs every 500 ms until onDestroy removes it, closing the emoji panel on each tick the
     * keyboard counts as open, so the two are not shown together.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d("log","checking board");
            if(isOpenKb) {
                Log.d("log","checking board is open,hide it");
                closeSmilePanel();
            }
            handler.postDelayed(this, 500);
        }
    };
    
    /**
     * Sends the text first; the photo, if any, is uploaded only after the server returns a writing
     * id for the post.
     */
    public void submitContent(View view) {
        String content = getTextContent();
        if(StringUtil.isNotBlank(content)) {
            RequestParams params = new RequestParams();
            // The id comes from the login result at this moment, not from the userId field read in
            // initParams.
            params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
            params.put("text", content);
            // topicText goes along only when isFollow is exactly "False"; topicId goes whenever it
            // is non-blank.
            if(StringUtil.isNotBlank(topicText) && isFollow.equals("False")) {
                params.put("topicText", topicText);
            }
            if(StringUtil.isNotBlank(topicId)) {
                params.put("topicId", topicId);
            }
            AsyncHttpUtil.post(Urls.Social.PUBLISH_CONTENT, params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Non-cancelable and not dismissed by touches outside, so the user waits for
                    // the reply.
                    pd = new ProgressDialog(PublishActivity.this);
                    pd.setCancelable(false);
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                    super.onSuccess(statusCode, headers, res);
                    LogUtil.outSuccess(Urls.Social.PUBLISH_CONTENT);
                    LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                    // Two checks: HTTP 200 with a body, then a parsed result that reports success
                    // and carries a writing id.
                    if (isSuccess(statusCode, res)) {
                        String responseString = res.toString();
                        Gson gson = new Gson();
                        PostSocialResult result = gson.fromJson(responseString, PostSocialResult.class);
                        if(isSuccess(result)) {
                            // The progress dialog stays up during the upload; UploadPhotoTask
                            // closes it when done.
                            if(publishPhoto != null) {
                                UploadPhotoTask uploadPhotoTask = new UploadPhotoTask();
                                uploadPhotoTask.execute(result.getWritingId());
                            } else {
                                onSuccessPost();
                                // onSuccessPost already closes the dialog; closePd checks
                                // isShowing, so this second call has no effect.
                                closePd();
                            }
                        } else {
                            ToastUtil.toastShort(getThis(), "\u8c03\u7528\u63a5\u53e3\u5931\u8d25");
                            closePd();
                        }
                    } else {
                        ToastUtil.toastShort(getThis(), "\u8c03\u7528\u63a5\u53e3\u5931\u8d25");
                        closePd();
                    }
                }
                
                private boolean isSuccess(PostSocialResult result) {
                    return result != null && result.isSuccess() && result.getWritingId() != null;
                }

                private boolean isSuccess(int statusCode, JSONObject res) {
                    return statusCode == 200 && res != null;
                }

                // The three failure overloads cover a plain-text, JSON-object and JSON-array error
                // body; each shows the same toast and closes the dialog.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                    closePd();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                    closePd();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
                    closePd();
                }
            });
        } else {
            ToastUtil.toastShort(getThis(), "\u8bf7\u8f93\u5165\u53d1\u5e03\u7684\u5185\u5bb9");
        }
    }

    /**
     * Example with topicTextLength 0: the text "#Run# hi" contains topicText "#Run#" and is 8
     * long, 8 > 0, so substring(0) returns it whole. Text no longer than topicTextLength that
     * contains topicText gives null instead.
     */
    private String getTextContent() {
        String content = StringUtil.getEditText(etContent);
        if(content.contains(topicText)) {
            if(content.length() > topicTextLength) {
                content = content.substring(topicTextLength, content.length());
            } else {
                content = null;
            }
        }
        return content;
    }

    /**
     * Lets anonymous listeners pass the activity where a Context is needed.
     */
    private Context getThis() {
        return this;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery branch runs whenever data is non-null; the crop branch handles the result of
        // startCropPhoto.
        if (requestCode == C.GALLERY) {
            if (data != null) {
                Uri uri = data.getData();
                // The content Uri is turned into a file path by BitmapUtil.getPath, then back into
                // a file Uri for decoding.
                File temp = new File(BitmapUtil.getPath(this, uri));
                setWithoutCropAfterGallery(Uri.fromFile(temp));
            }
        } else if (requestCode == C.TAKE_PHOTO && resultCode == RESULT_OK) {
            // A cancelled camera is ignored. The camera writes to the path given in takePhoto,
            // and the photo is read from there.
            setPhotoAfterTakingPhoto();
        } else if (requestCode == C.AFTER_CROP) {
            if (data != null) {
                setPhoto(data);
            }
        }
    }

    /**
     * Expects the bitmap under the "data" extra, writes it over the tmpImgName file, then passes
     * that file to updatePhotoUI.
     */
    private void setPhoto(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            publishPhoto = extras.getParcelable("data");
            File userPhotoFile = new File(PathUtil.getImgPath(this, tmpImgName));
            if (userPhotoFile.exists()) {
                // Deleting and recreating leaves no bytes from an earlier photo in the file.
                userPhotoFile.delete();
            }
            Log.d("log", "userPhotoFile:" + userPhotoFile.getAbsolutePath());
            try {
                userPhotoFile.createNewFile();
                OutputStream fos = new FileOutputStream(userPhotoFile);
                // This first writes the received bitmap as JPEG quality 80, so that updatePhotoUI
                // can reload it from disk. A picture that could not be decoded leaves the file empty.
                if (publishPhoto != null)
                    publishPhoto.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            updatePhotoUI(userPhotoFile); 
        }
    }
    
    /**
     * Reloads the file through BitmapUtil.changeBitmapPixel and writes the result back over it at
     * JPEG quality 80, so the file uploaded later holds the same bitmap as the preview.
     */
    private void updatePhotoUI(File userPhotoFile) {
        try {
            publishPhoto = BitmapUtil.changeBitmapPixel(userPhotoFile.getAbsolutePath());
            OutputStream fos = new FileOutputStream(userPhotoFile);
            if (publishPhoto != null)
                publishPhoto.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The preview is shown only if a bitmap was produced, and hidden otherwise, as the
        // earlier photo's file is gone. The picker dialog is closed either way.
        if (publishPhoto != null && userPhotoFile != null) {
            ivImg = (ImageView) findViewById(R.id.ivImg);
            ivImg.setImageBitmap(publishPhoto);
            llImgZone.setVisibility(View.VISIBLE);
        } else {
            llImgZone.setVisibility(View.GONE);
        }
        dismissPickPhotoDialog();
    }

    /**
     * Reads the camera's file under tmpImgName, writes the changeBitmapPixel result back over it
     * and shows the preview, mirroring updatePhotoUI for the camera path.
     */
    private void setPhotoAfterTakingPhoto() {
        if(tmpImgName != null) {
            File userPhotoFile = new File(PathUtil.getImgPath(this, tmpImgName));
            publishPhoto = BitmapUtil.changeBitmapPixel(userPhotoFile.getAbsolutePath());
            // 写入到文件，用于上传
            try {
                OutputStream fos = new FileOutputStream(userPhotoFile);
                publishPhoto.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (publishPhoto != null && userPhotoFile != null) {
                ivImg = (ImageView) findViewById(R.id.ivImg);
                ivImg.setImageBitmap(publishPhoto);
                llImgZone.setVisibility(View.VISIBLE);
            }
            dismissPickPhotoDialog();
        }
    }

    /**
     * The result reaches setPhoto through onActivityResult, so a cropped image ends in the same
     * file and preview as a gallery pick.
     */
    public void startCropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // This asks for a 1:1 crop of 256 x 256, returned inline as "data" under C.AFTER_CROP.
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", C.CROP_PICTURE_WIDTH);
        intent.putExtra("outputY", C.CROP_PICTURE_HEIGHT);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, C.AFTER_CROP);
    }
    
    /**
     * Removes the file at tmpImgPath when that path is set; the photo file under tmpImgName is not
     * touched here.
     */
    private void clearTmpImg() {
        if(StringUtil.isNotBlank(tmpImgPath)) {
            FileUtil.delete(tmpImgPath);
        }
    }
    /**
     * Only a toast; the screen stays open.
     */
    private void onFailurePost() {
        ToastUtil.toastShort(getThis(), "\u53d1\u5e03\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
    }
    
    /**
     * Closes both dialogs and ends the activity, returning the user to the previous screen.
     */
    private void onSuccessPost() {
        ToastUtil.toastShort(getThis(), "\u5df2\u6210\u529f\u53d1\u5e03\u52a8\u6001");
        closePd();
        dismissPickPhotoDialog();
        finish();
    }
    
    /**
     * Uploads the photo file for a writing id given as the single argument; doInBackground runs
     * off the main thread and onPostExecute reports back on it.
     */
    public class UploadPhotoTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            boolean isSuccess = true;
            try {
                // Fails without any network call when there is no photo, no id or no file.
                if(publishPhoto == null || params == null || params.length <= 0) {
                    return C.RESULT_FAILURE;
                }
                File userPhotoFile = new File(PathUtil.getImgPath(PublishActivity.this,tmpImgName));
                if(!userPhotoFile.exists()) {
                    return C.RESULT_FAILURE;
                }
                String id = params[0];
                // A null result throws at isSuccess below; like any exception it is caught and
                // reported as failure.
                Thumb result =  PhotoService.getInstance(PublishActivity.this).uploadSocialPhoto(userPhotoFile,userId,id);
                if(!result.isSuccess()) {
                    return C.RESULT_FAILURE;
                }
            } catch(Exception e) {
                isSuccess = false;
                e.printStackTrace();
            }
            return isSuccess ? C.RESULT_SUCCESS : C.RESULT_FAILURE; 
        }

        @Override
        protected void onPostExecute(Integer result) {
            // equals compares the Integer values, so the check does not depend on boxed identity.
            if(C.RESULT_SUCCESS.equals(result)) {
                onSuccessPost();
            } else {
                onFailurePost();
            }
            // Closes the dialog on either outcome and then deletes the tmpImgPath file.
            closePd();
            clearTmpImg();
        }
    }
    
    /**
     * Decodes the whole picked image at full size and wraps it in an Intent only to reuse
     * setPhoto. If the stream cannot be opened, nothing changes and the chooser stays open.
     */
    public void setWithoutCropAfterGallery(Uri uri) {
        ContentResolver cr = this.getContentResolver();
        try {
            // 先展示
            publishPhoto = BitmapFactory.decodeStream(cr.openInputStream(uri));
            Intent picdata = new Intent();
            picdata.putExtra("data", publishPhoto);
            setPhoto(picdata);
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Does nothing when no request has started or the dialog is already closed, so it may be
     * called repeatedly.
     */
    private void closePd() {
        if(pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            // Stops the 500 ms loop; otherwise the handler would keep reposting the runnable,
            // which refers to this activity, after it is gone.
            handler.removeCallbacks(runnable);
        }
    }
}
