/*
 * Hosts the topic picker. It reads a mode from the launching intent and uses that mode to choose
 * the header title and the text of the operate button. It then places a TopicContainerFragement in
 * the frame with the mode as its argument. Tapping the operate view opens PublishActivity; when
 * that returns, this screen closes and sends a broadcast.
 */
package com.app.campus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.app.campus.R;
import com.app.campus.ui.fragement.TopicContainerFragement;
import com.app.campus.util.C;

public class TopicActivity extends BaseFragmentActivity {
	private int mode = 0;//1 插入话题跳转过来
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_frame_layout);
		initParams();
		if(mode == C.TOPIC_MODE_INSERT){
			initHeader(true, true, true, "插入话题",
					"直接发布");
		}else{
			initHeader(true, true, false, "选择话题",
					"");	
		}
		initEvents();
		showContent();
	}
	
	private void initParams(){
		// With no PARAM_ID extra the mode defaults to C.TOPIC_MODE_INSERT, so only an explicit
		// different value produces the select header.
		mode = getIntent().getIntExtra("PARAM_ID", C.TOPIC_MODE_INSERT);
	}
	
	private void initEvents(){
		findViewById(R.id.tvOperate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent();
				intent.setClass(TopicActivity.this, PublishActivity.class);
				startActivityForResult(intent, 100);
				
			}
		});	
	}
	
	private void showContent() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment fragement = new TopicContainerFragement();
		Bundle bd = new Bundle();
		bd.putInt("PARAM_ID", mode);
		fragement.setArguments(bd);
		ft.replace(R.id.frameLayout, fragement);
		// commitAllowingStateLoss lets the replacement go through even after state has been saved,
		// at the risk of it being lost on restore.
		ft.commitAllowingStateLoss();
	}
	/**
	 * 处理活动的返回结果
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request 100, whatever its result code, finishes this screen and then
		// broadcasts the switch action with PARAM_ID set to the string "3".
		if (requestCode == 100) {
			finish();
			sendBr();
		}
	}
	
	private void sendBr(){
		Intent intent = new Intent();
		intent.setAction("com.app.campus.switch.social_fragement");
		intent.putExtra("PARAM_ID", "3");
		sendBroadcast(intent);
	}

}
