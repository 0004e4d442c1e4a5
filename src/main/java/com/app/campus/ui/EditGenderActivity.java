/*
 * Lets the user pick a gender, starting from the value stored on the application's current user,
 * and returns the choice to the caller. Each tap on a row restyles both rows and writes the new
 * value straight into the shared user info. The save label then returns the value as a result and
 * finishes the screen.
 */
package com.app.campus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.util.C;
import com.app.campus.util.Qk;
import com.app.campus.util.ToastUtil;

/**
 * 功能：修改用户性别
 * */
public class EditGenderActivity extends BaseFragmentActivity{
	
	//保存，返回得到的内容
	@InjectView(R.id.tvSave)
	TextView tvSave;
	
	//男
	@InjectView(R.id.llMale)
	LinearLayout llMale;
	
	//女
	@InjectView(R.id.llFemale)
	LinearLayout llFemale;
	
	//0：女  1：男
	private int sex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//装配参数
		sex = AppApplication.getInstance().getUserInfo().getSex();
		
		// Injection comes after setContentView and before initViews, because enableMale and
		// enableFemale restyle the injected rows.
		setContentView(R.layout.gender_edit_text);
		ButterKnife.inject(this);
		
		initViews();
		initEvents();
	}

	private void initViews() {
		initHeader(true, true, false, "修改性别", "");
		
		//初始化性别的UI样式
		
		if(sex == C.SEX_MALE){
			// Any stored value other than C.SEX_MALE, including the -1 default, is shown as female
			// and also written back as female through updateSex.
			enableMale();
		}
		else{
			//默认为女
			enableFemale();
		}
		
	}

	private void initEvents() {
		//保存返回性别
		tvSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean checkResult = check();
				if(checkResult){
					Intent data = new Intent();
					// The chosen value goes back under the key PARAM_CONTENT with result code
					// C.RESULT_SUCCESS.
					data.putExtra("PARAM_CONTENT", sex);
					setResult(C.RESULT_SUCCESS, data);
					
					EditGenderActivity.this.finish();//保存后退回
				}
				else{
					ToastUtil.toastShort(EditGenderActivity.this, "请选择性别");
				}
			}
		});
		
		//选男
		llMale.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				enableMale();
			}
		});
		
		//选女
		llFemale.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				enableFemale();
			}
		});
	}
	
	/**
	 * 激活为为女性样式
	 */
	private void enableFemale(){
		llMale.setBackgroundDrawable(Qk.getDrawable(this, R.drawable.bg_style_gender_2));
		llFemale.setBackgroundDrawable(Qk.getDrawable(this, R.drawable.bg_style_gender_1));
		sex = C.SEX_FEMALE;
		updateSex();
	}
	
	/**
	 * 激活为男性样式
	 */
	private void enableMale(){
		llMale.setBackgroundDrawable(Qk.getDrawable(this, R.drawable.bg_style_gender_1));
		llFemale.setBackgroundDrawable(Qk.getDrawable(this, R.drawable.bg_style_gender_2));
		sex = C.SEX_MALE;
		updateSex();
	}
	
	/**
	 * 判断性别是否已经输入
	 */
	private boolean check(){
		return (sex != -1);
	}
	

	/**
	 * 选择性别后，立即更新AppApplication里面的性别
	 */
	private void updateSex(){
		// The shared user object changes on every tap, so the new value stays there even if the
		// user leaves without saving.
		AppApplication.getInstance().getUserInfo().setSex(sex);
	}

}
