/*
 * Sends a feedback message from a logged-in user to the server and reports the outcome with
 * toasts. submitFeedback checks the input and login state, then posts the text along with device
 * and app details. While the request runs, the submit button is disabled and a progress dialog is
 * shown. The input is cleared only when the parsed reply reports success.
 */
package com.app.campus.ui;

import com.app.campus.util.Urls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.BaseModel;
import com.app.campus.util.AppUtil;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 功能：意见反馈处理
 * */
public class FeedbackActivity extends BaseFragmentActivity{

	//输入反馈内容
	@InjectView(R.id.etContent)
	EditText etContent;
	
	//提交反馈内容
	@InjectView(R.id.btnSubmit)
	Button btnSubmit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback);
		initHeader(true, true, false, "提交反馈", "");
		// Injection after setContentView fills etContent and btnSubmit, which submitFeedback
		// reads.
		ButterKnife.inject(this);
	}
	
	/**
	 * 提交反馈内容
	 */
	public void submitFeedback(View view){
		//提交反馈
		if(StringUtil.isNotBlank(etContent.getText()) && AppApplication.getInstance().isLogin()){
            // Submitting needs non-blank text and a logged-in user. Otherwise the else branch
            // checks login first, so a logged-out user with empty text sees the login prompt.
            String content = etContent.getText().toString();
            
            RequestParams params = new RequestParams();
    		params.put("userId", AppApplication.getInstance().getUserInfo().getUserId());
    		params.put("content", content);
    		
    		// Brand and OS version are trimmed before sending, and the app version name and a
    		// fixed platform tag go with them.
    		params.put("deviceBrand", AppUtil.getDeviceBrand().trim());
    		params.put("deviceOsVersion", AppUtil.getDeviceOsVersion().trim());
    		params.put("platformType", "AndroidPhone");
    		params.put("appVersionName", AppUtil.getAppVersionName(this));
    		
    		AsyncHttpUtil.post(Urls.System.SUBMIT_FEEDBACK, params, new JsonHttpResponseHandler(){
    	        private ProgressDialog pd;
    			@Override
    	        public void onStart(){
    	            super.onStart();
    	            // Keeping the button disabled from start to finish stops repeated taps from
    	            // posting duplicate feedback while a request is pending.
    	            btnSubmit.setEnabled(false);
    	            pd = new ProgressDialog(getThis());
    	            pd.show();
    	        }

    	        @Override
    	        public void onFinish(){
    	            super.onFinish();
    	            // The dialog is dismissed only if it is still showing, while btnSubmit is
    	            // re-enabled in every case.
    	            if(pd != null && pd.isShowing()){
	    			    pd.dismiss();
	    			    pd = null;
    	            }
	    			btnSubmit.setEnabled(true);
    	        }

    	        @Override
    	        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
    	            super.onSuccess(statusCode, headers, res);
    	            LogUtil.outSuccess(Urls.System.SUBMIT_FEEDBACK);
    	            LogUtil.out("res is:" + ((res == null) ? "null" : res.toString()));
    	            
    	            if(isSuccess(statusCode, res)){
    	            	String responseString = res.toString();
    	            	Gson gson = new Gson();
    	            	BaseModel result = gson.fromJson(responseString, BaseModel.class);
    	            	// A 200 reply is not enough: the body must also parse into a BaseModel
    	            	// whose isSuccess is true. Otherwise the failed-call toast shows and the
    	            	// text is kept for another try.
    	            	if(result != null && result.isSuccess()){
    	            		etContent.setText("");
    	            		ToastUtil.toastShort(getThis(), "反馈已提交");
    	            	}
    	            	else{
    	            		ToastUtil.toastShort(getThis(), "调用反馈接口失败");
    	            	}
    	            }
    	            else{
    	            	ToastUtil.toastShort(getThis(), "调用反馈接口失败");
    	            }
    	        }
    	        
    	        private boolean isSuccess(int statusCode, JSONObject res){
    	        	return (statusCode == 200 && res != null);
    	        }

    	        @Override
    	        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
		}else{
            
			if(!AppApplication.getInstance().isLogin()){
                ToastUtil.toastShort(getThis(), "请先登录");
            }else{
    			ToastUtil.toastShort(getThis(), "请输入要反馈的内容");
            }
		}
	}

	/**
	 * Returns the activity as a Context for use inside the anonymous handler, where this means the
	 * handler itself.
	 */
	private Context getThis(){
		return this;
	}
}
