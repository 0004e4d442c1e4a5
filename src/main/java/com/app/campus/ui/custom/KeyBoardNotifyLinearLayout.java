package com.app.campus.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the post detail header; the screen detects the soft keyboard from its layout changes.
 */
public class KeyBoardNotifyLinearLayout extends LinearLayout {
	/**
	 * This two-argument constructor is the one that inflating the view from XML calls.
	 */
	public KeyBoardNotifyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
