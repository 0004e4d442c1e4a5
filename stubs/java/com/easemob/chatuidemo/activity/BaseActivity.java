package com.easemob.chatuidemo.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the Easemob chat demo: the base of its screens, a plain FragmentActivity.
 */
public class BaseActivity extends FragmentActivity {
}
