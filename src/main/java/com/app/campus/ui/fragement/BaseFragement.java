package com.app.campus.ui.fragement;

import android.support.v4.app.Fragment;

import com.app.campus.util.C;

/**
 * Base of the app's fragments: the paging values that their list requests send.
 */
public class BaseFragement extends Fragment {
	protected Integer pn = C.DEFAULT_PN;
	protected Integer ps = C.DEFAULT_PS;
	protected Integer maxPs = C.DEFAULT_MAX_PS;
	/**
	 * morePn takes the starting value of pn; changing pn later does not change morePn.
	 */
	protected Integer morePn = pn;
}
