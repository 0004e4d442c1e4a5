/*
 * Shows the user's activities screen by setting the header and placing a UserActFragementContainer
 * in the frame layout. The transaction is committed even if the activity state has already been
 * saved.
 */
package com.app.campus.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.app.campus.R;
import com.app.campus.ui.fragement.UserActFragementContainer;

public class UserActActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_frame_layout);
		initHeader(true, true, false, "我的活动", "");
		showContent();
	}

	private void showContent() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment fragement = new UserActFragementContainer();
		ft.replace(R.id.frameLayout, fragement);
		ft.commitAllowingStateLoss();
	}

}
