package com.app.campus.ui.fragement;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: the paging values that their list requests send.
 */
public class BaseFragement extends Fragment {
	protected Integer pn = 1;
	protected Integer ps = 10;
	protected Integer maxPs = 1000;
	protected Integer morePn = pn;
}
