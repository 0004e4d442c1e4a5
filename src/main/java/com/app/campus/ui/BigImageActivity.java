/*
 * Shows one image from the PARAM_URL extra in a zoomable PhotoView, under a header titled "图片明细".
 * It first makes sure the global Universal Image Loader is initialized, since displayImage needs
 * that.
 */
package com.app.campus.ui;

import android.os.Bundle;

import com.app.campus.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import uk.co.senab.photoview.PhotoView;

public class BigImageActivity extends BaseFragmentActivity{

	private String imgUri;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_image_activity);
		initHeader(true, true, false, "图片明细", "");
		initParams();
		loadImg();
	}
	
	
	private void initParams(){
		imgUri =  getIntent().getStringExtra("PARAM_URL");
	}
	
	private void loadImg(){
		PhotoView photoView = (PhotoView) findViewById(R.id.ivBig);
        // Initializes the loader only once per process, using default settings and the application
        // context, so that a configuration set up elsewhere is not replaced.
        if(!ImageLoader.getInstance().isInited()){
    		 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
    		 ImageLoader.getInstance().init(config);
        }
		ImageLoader.getInstance().displayImage(imgUri, photoView);
	}

}
