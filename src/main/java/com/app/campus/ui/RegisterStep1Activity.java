/*
 * Lets the user pick a school, then go on to the second registration step. The school is chosen in
 * SelectSchoolActivity and kept in the AppApplication singleton, not returned as a result. Each
 * time this screen resumes it reads that choice to fill tvSchool, and nextStep only moves on to
 * RegisterStep2Activity once a choice is held there. The header close button and the hardware back
 * key both open a confirmation dialog; confirming opens LoginEntryActivity and finishes this
 * screen.
 */
package com.app.campus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.callback.DialogCallBack;
import com.app.campus.util.CustomDialogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.ToastUtil;

/** 注册的第1步*/
public class RegisterStep1Activity extends BaseActivity {

	@InjectView(R.id.tvSchool) TextView tvSchool;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step1);
		
		AppApplication.getInstance().addActivity(this);
		
		// initViews has to run after setContentView, because ButterKnife.inject looks up tvSchool
		// in the inflated layout.
		initViews();
		
		initData();
	}

	private void initViews() {
		//header
		initHeader(true, true, false, Qk.getText(this, R.string.register_step1_title), Qk.getText(this, R.string.common_save));
		
		//注解绑定
		ButterKnife.inject(this);
	}

	@Override
	public void initData() {}

	
	/**
	 * Nothing is returned to this screen from the school list; onResume reads the selection from
	 * AppApplication instead.
	 */
	public void selectSchool(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SelectSchoolActivity.class);
		
		//从注册那边跳转过来
		intent.putExtra("PARAM_IS_FROM_ACT_TAB", false);
		
		startActivity(intent);
	}
	
	
	/**
	 * Checks the selection kept in AppApplication, not the text in tvSchool, so the rule holds
	 * even before onResume has shown a name.
	 */
	public void nextStep(View v) {
		//已经选择了
		if (isSchoolSelected()) {
			Intent intent = new Intent();
			intent.setClass(this, RegisterStep2Activity.class);
			startActivity(intent);
		} else {
			ToastUtil.toastShort(getThis(), "请先选择学校");
		}
	}
	
	/** 是否已选择学校*/
	private boolean isSchoolSelected() {
		return AppApplication.getInstance().getSelectedSchool() != null;
	}
	
	/** 回到此页面时，如果已选择学校就显示学校名称*/
	@Override
	protected void onResume() {
		super.onResume();
		
		if (isSchoolSelected()) {
			// Running this in onResume picks up a school chosen while SelectSchoolActivity was on
			// top; with no selection the text stays as the layout set it.
			tvSchool.setText(AppApplication.getInstance().getSelectedSchool().getName());
		}
	}
	
	/** 处理按下标题栏关闭按钮的事件*/
	@Override
	protected void onPressBack() {
		onQuitRegister();
	}
	
	/**
	 * 用户按下按钮<br/>
	 * 这里是退出注册
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onQuitRegister();
		}
		return false;
	}
	
	/** 
	 * 退出注册<br/>
	 * 就是打个对话框
	 * */
	private void onQuitRegister() {
		//点击确定，回到登录入口
		DialogCallBack positiveCallback = new DialogCallBack() {
			// Opens the login entry first, then finishes this screen.
			@Override public void call() {
				startLoginEntry();
				finish(); //关闭当前页面
			}
		};
		
		//点击取消，什么不做
		DialogCallBack negativeCallback = new DialogCallBack() {
			@Override public void call() {
			}
		};
		
		String title = "";
		String msg = "还没有完成注册，退出吗";
		String yes = this.getResources().getString(R.string.msg_confirm_yes);
		String no = this.getResources().getString(R.string.msg_confirm_no);
		
		// Cancel leaves the user on this step with nothing changed.
		CustomDialogUtil.showDialogWithButtons(getThis(), title, msg, false, 
			positiveCallback, negativeCallback, yes, no);
		
	}

	/** 启动登录入口*/
	private void startLoginEntry() {
		Intent intent = new Intent();
		// PARAM_ACTION is sent as the string "True", not as a boolean extra, so the receiver has
		// to read it as a string.
		intent.putExtra("PARAM_ACTION", "True");
		intent.setClass(this, LoginEntryActivity.class);
		startActivity(intent);
	}
	
}
