/*
 * Shows a plain text screen whose title and body come from the PARAM_TITLE and PARAM_CONTENT
 * intent extras.
 */
package com.app.campus.ui;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.app.campus.R;
import com.app.campus.util.StringUtil;

public class TextActivity extends BaseFragmentActivity {

	private String title;
	private String content;
	@InjectView(R.id.tvContent)
	TextView tvContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_content);
		initParams();
		initViews();
		
	}
	
	private void initParams(){
		title = getIntent().getStringExtra("PARAM_TITLE");
		content = getIntent().getStringExtra("PARAM_CONTENT");
	}
	
	/**
	 * The header falls back to a fixed title when the title extra is blank. inject must come
	 * before tvContent is written. Blank content leaves the view untouched; any other content is
	 * trimmed before it is shown.
	 */
	private void initViews(){
		if(StringUtil.isNotBlank(title)){
			initHeader(true, true, false, title, "");
		}else{
			initHeader(true, true, false, "明细", "");
		}
		ButterKnife.inject(this);
		if(StringUtil.isNotBlank(content)){
			tvContent.setText(content.trim());
		}
	}

}
