/*
 * Inflates one of five welcome banner layouts, picked by mIndex from 0 to 4. Only the fifth banner
 * wires a button. That button starts LoginEntryActivity and calls PrefUtil.setFirstStatus. It then
 * closes the splash activity through AppApplication and finishes the host activity.
 */
package com.app.campus.ui.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.ui.LoginEntryActivity;
import com.app.campus.util.PrefUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * One welcome page; setmIndex and setContext must be called before it is shown, because
 * onCreateView and startLoginEntry read them. A page made anew from saved state (a rotation) takes
 * its index back from that state and its activity as the context.
 */
public class WelcomeFragment extends Fragment{

	private Context context;
	private int mIndex;
	/**
	 * Static, so one instance is shared by every page and rebuilt in each onCreate; RGB_565 takes
	 * two bytes per pixel against four for ARGB_8888, at the cost of alpha.
	 */
	private static DisplayImageOptions options;
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	
	public int getmIndex() {
		return mIndex;
	}
	public void setmIndex(int mIndex) {
		this.mIndex = mIndex;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mIndex = savedInstanceState.getInt("mIndex");
			context = getActivity();
		}
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=null;
		// An index outside 0 to 4 inflates nothing and returns null, so the page has no view.
		if(mIndex==0){
			view= inflater.inflate(R.layout.welcome_banner1, container, false);
		}else if(mIndex==1){
			view= inflater.inflate(R.layout.welcome_banner2, container, false);
		}else if(mIndex==2){
			view= inflater.inflate(R.layout.welcome_banner3, container, false);
		}else if(mIndex==3){
			view= inflater.inflate(R.layout.welcome_banner4, container, false);
		}else if(mIndex==4){
			view= inflater.inflate(R.layout.welcome_banner5, container, false);
			view.findViewById(R.id.tvGo).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					startLoginEntry();
				}

			});
		}
		return view;
	}
	
	/**
	 * Starts the next activity before finishing the current one; context has to be an Activity,
	 * since the last line casts it.
	 */
	private void startLoginEntry() {
		Intent intent = new Intent();
		intent.setClass(getContext(), LoginEntryActivity.class);
		startActivity(intent);
		PrefUtil.setFirstStatus(context);
		AppApplication.getInstance().closeSplashActivity();
 		((Activity)context).finish();
	}
	

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the index is saved; after a restore, onCreate takes the context from getActivity.
		outState.putInt("mIndex", mIndex);
	}
	
	

   
}
