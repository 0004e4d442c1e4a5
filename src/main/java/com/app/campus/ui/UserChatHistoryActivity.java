/*
 * Shows the chat history screen by placing a ChatAllHistoryFragment into the frame layout under a
 * chat-history header.
 */
package com.app.campus.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.app.campus.R;
import com.app.campus.ui.hxim.ChatAllHistoryFragment;

/**
 * 放置聊天历史
 */
public class UserChatHistoryActivity extends BaseFragmentActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_frame_layout);
		initHeader(true, true, false, "聊天历史", "");
		showContent();
	}

	private void showContent() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// we need to fragment to show;
		Fragment fragement = new ChatAllHistoryFragment();
		ft.replace(R.id.frameLayout, fragement);
		// commitAllowingStateLoss lets the replacement go through even after the activity state
		// was saved, but then the change may not be restored.
		ft.commitAllowingStateLoss();
	}

}
