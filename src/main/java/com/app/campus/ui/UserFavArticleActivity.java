/*
 * Shows the user's saved posts by placing a UserFavFragementContainer into the frame layout under
 * its header.
 */
package com.app.campus.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.app.campus.R;
import com.app.campus.ui.fragement.UserFavFragementContainer;

public class UserFavArticleActivity extends BaseFragmentActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_frame_layout);
		initHeader(true, true, false, "我感兴趣的校园贴", "");
		showContent();
	}

	private void showContent() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// we need to fragment to show;
		Fragment fragement = new UserFavFragementContainer();
		ft.replace(R.id.frameLayout, fragement);
		// commitAllowingStateLoss lets the replacement go through even after the activity state
		// was saved, but then the change may not be restored.
		ft.commitAllowingStateLoss();
	}

}
