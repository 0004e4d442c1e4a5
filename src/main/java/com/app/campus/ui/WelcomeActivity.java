/*
 * Shows the welcome pages in a swipeable pager, one WelcomeFragment per page, each told its index
 * and the activity.
 */
package com.app.campus.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.app.campus.R;
import com.app.campus.ui.fragement.WelcomeFragment;

/**
 * First-run welcome: five pages; the last one leads to the login screen.
 */
public class WelcomeActivity extends BaseFragmentActivity {
	public static final int PAGES_NUM = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		ViewPager vpWelcome = (ViewPager) findViewById(R.id.vpWelcome);
		vpWelcome.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only when the fragment manager does not
				// already hold the page, so a fresh fragment is built each time.
				WelcomeFragment fragment = new WelcomeFragment();
				// The index runs from 0 to PAGES_NUM - 1 and tells the fragment which page it is.
				fragment.setmIndex(position);
				fragment.setContext(WelcomeActivity.this);
				return fragment;
			}

			@Override
			public int getCount() {
				return PAGES_NUM;
			}
		});
	}
}
