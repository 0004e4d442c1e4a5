/*
 * Lets the user edit a single text value and sends it back to the caller. The starting text, the
 * header title and a code come from intent extras. On save, the text is returned with
 * C.RESULT_SUCCESS, but only if it is non-empty and no longer than the length limit.
 */
package com.app.campus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.util.C;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;

public class CommonEditActivity extends BaseFragmentActivity {

	private String content;
	private String title;
	private Integer code;
	/**
	 * This is the default limit, used for every code except 20.
	 */
	private int maxLength = 50;

	@InjectView(R.id.tvSave)
	TextView tvSave;
	@InjectView(R.id.etContent)
	EditText etContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_edit_text);
		// inject has to run before initViews and initEvents, because both use the injected
		// etContent and tvSave.
		ButterKnife.inject(this);
		initParams();
		initViews();
		initData();
		initEvents();
	}

	private void initParams() {
		content = getIntent().getStringExtra("PARAM_CONTENT");
		title = getIntent().getStringExtra("PARAM_TITLE");
		code = getIntent().getIntExtra("PARAM_CODE", 0);
		// code 20 uses a shorter length limit
		if (code == 20) {
			// A code of 20 lowers the limit from 50 to 15 characters. If the extra is missing,
			// code falls back to 0 and keeps 50.
			maxLength = 15;
		}
	}

	private void initViews() {
		initHeader(true, true, false, title, "");
		etContent.setText(content);
	}

	private void initEvents() {
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a check result of 0 saves. A rejection has already shown a toast and keeps
				// the screen open.
				int checkResult = check();
				if (isSuccess(checkResult)) {
					Intent data = new Intent();
					data.putExtra("PARAM_CONTENT",
							StringUtil.getEditText(etContent));
					// The caller receives the edited text under the same PARAM_CONTENT key it used
					// to send the starting text.
					setResult(C.RESULT_SUCCESS, data);
					finish();
				}
			}

			private boolean isSuccess(int checkResult) {
				return checkResult == 0;
			}
		});
	}

	private int check() {
		// With the default limit, 50 characters pass and 51 are rejected; an empty field is
		// rejected no matter what the limit is.
		if (this.maxLength < etContent.getText().length() || etContent.getText().length() == 0) {
			ToastUtil.toastShort(this, "内容不能为空,且最大长度为(" + this.maxLength
					+ ")个字符");
			return -1;
		}
		return 0;
	}

	/**
	 * Empty, but onCreate still calls it after initViews.
	 */
	private void initData() {

	}

}
