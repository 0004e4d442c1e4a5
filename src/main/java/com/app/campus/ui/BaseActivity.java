package com.app.campus.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.util.C;

/**
 * Base for plain Activities. It holds paging defaults from C and sets up a shared header with a
 * back icon, a title and an operation text, which link to the onPressBack and onConfirm hooks that
 * subclasses can override.
 */
public abstract class BaseActivity extends Activity {
	protected Integer pn = C.DEFAULT_PN;
	protected Integer ps = C.DEFAULT_PS;
	protected Integer maxPs = C.DEFAULT_MAX_PS;
	/**
	 * Set from pn's starting value, DEFAULT_PN, when the object is created. It is not linked to pn
	 * after that.
	 */
	protected Integer morePn = pn;

	/**
	 * Every subclass must implement this. No method here calls it.
	 */
	public abstract void initData();

	/**
	 * The flags can only hide views, and they use INVISIBLE, so hidden views still keep their
	 * space. A view that is already hidden is never made visible again here.
	 */
	protected void initHeader(boolean isShowBack, boolean isShowTitle,
			boolean isShowOperate, final String title, final String operateText) {
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvOperate = (TextView) findViewById(R.id.tvOperate);
		// If the layout is missing any of the three header views, the whole header setup is
		// skipped, click listeners included.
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

			// The string concatenation turns a null title or operation text into the text "null"
			// rather than throwing.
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

	protected Context getThis() {
		return this;
	}

	/**
	 * By default the back icon closes the screen; subclasses can override this.
	 */
	protected void onPressBack() {
		finish();
	}

	/**
	 * Empty by default, so tapping the operation text does nothing unless a subclass overrides
	 * this hook.
	 */
	protected void onConfirm() {

	}
}
