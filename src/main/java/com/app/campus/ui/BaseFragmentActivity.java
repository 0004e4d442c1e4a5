/*
 * Gives screens built on support fragments a shared header, a progress dialog and paging defaults.
 * initHeader wires the back image and the operate text to onPressBack and onConfirm, which
 * subclasses override. showProgressDialog and closeProgressDialog pair around a request.
 * getExpressionRes builds the smiley image names.
 */
package com.app.campus.ui;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.util.C;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that host support fragments; the header works as in BaseActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected Integer pn = C.DEFAULT_PN;
	protected Integer ps = C.DEFAULT_PS;
	protected Integer maxPs = C.DEFAULT_MAX_PS;
	/**
	 * Starts equal to pn because field initialisers run in order and pn is set just before.
	 */
	protected Integer morePn = pn;

	/**
	 * The shared progress dialog is shown only when a screen sets this, so background requests stay
	 * silent.
	 */
	protected boolean isShowProgressDialog = false;
	private ProgressDialog progressDialog;

	protected void initHeader(boolean isShowBack, boolean isShowTitle,
			boolean isShowOperate, final String title, final String operateText) {
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvOperate = (TextView) findViewById(R.id.tvOperate);
		// A layout missing any one of the three views gets no header setup at all, not a partial
		// one.
		if (ivBack != null && tvTitle != null && tvOperate != null) {
			if (!isShowBack) {
				ivBack.setVisibility(View.INVISIBLE);
			}
			if (!isShowTitle) {
				tvTitle.setVisibility(View.INVISIBLE);
			}
			if (!isShowOperate) {
				tvOperate.setVisibility(View.INVISIBLE);
			}

			// Concatenating with "" turns a null title into the text "null" instead of throwing.
			tvTitle.setText("" + title);
			tvOperate.setText("" + operateText);

			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onPressBack();
				}
			});

			tvOperate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onConfirm();
				}
			});
		}
	}

	protected void onPressBack() {
		finish();
	}

	protected void onConfirm() {

	}

	protected void showProgressDialog() {
		if (isShowProgressDialog) {
			// Cancelable, so the user can dismiss it; a second call overwrites the field, leaving
			// only the newest dialog reachable by closeProgressDialog.
			progressDialog = ProgressDialog.show(this, "", "请稍候…", true, true);
		}
	}

	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a repeated close does nothing.
		progressDialog = null;
	}

	/**
	 * Names of the smiley images ee_1 … ee_n.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		// Counts from 1 to getSum inclusive: getSum 3 gives ee_1, ee_2, ee_3, and 0 or less gives
		// an empty list.
		for (int x = 1; x <= getSum; x++) {
			reslist.add("ee_" + x);
		}
		return reslist;
	}
}
