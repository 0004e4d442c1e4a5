/*
 * Uploads a local image file to a server endpoint and turns the JSON reply into a Thumb. Callers
 * get the single shared PhotoService through getInstance, which also sets the Context later passed
 * to RestUtil. Each upload method follows the same path: it adds the ids to the endpoint as query
 * parameters, streams the file body through RestUtil.httpOutputStream, and parses the response
 * only when its result code equals HttpRes.HTTP_RESPONSE_RESULT_200.
 */
package com.app.campus.service;

import com.app.campus.util.Urls;

import android.content.Context;
import android.util.Log;

import com.app.campus.model.Thumb;
import com.app.campus.util.RestUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;

public class PhotoService extends BaseService {

	private static PhotoService photoService;
	private Context context;
	/**
	 * Builds the instance on first use and replaces its context on every call, so the most recent
	 * caller's Context is the one all later uploads use.
	 */
	public static PhotoService getInstance(Context act){
		if(photoService==null){
			photoService =new PhotoService();
		}
		photoService.setContext(act);
		return photoService;
	}
	
	
	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}

	
	/**
	 * Returns null when the result code is not the 200 constant or when Gson yields null. A parsed
	 * Thumb is returned even when getSuccess() is false, so callers must check it themselves.
	 */
	public Thumb uploadSocialPhoto(File userPhotoFile,String userId,String id)throws Exception{
		Thumb result= null;
		Gson gson = getGson();
		 String url = Urls.Social.PUBLISH_IMG;
		 // The ids are concatenated as they are, with no URL encoding; for example userId 7 and id
		 // 3 give PUBLISH_IMG?userId=7&writingId=3.
		 url = url + "?userId="+userId+"&writingId="+id;
		 FileInputStream fis = new FileInputStream(userPhotoFile);
		 HttpRes res = RestUtil.httpOutputStream(context, fis, url);
		 Log.d("log", "res:"+res);
		 if (HttpRes.HTTP_RESPONSE_RESULT_200.equals(res.getResultCode())) {
			 result = gson.fromJson(res.getResult(), Thumb.class);
			 if(result!=null && result.getSuccess()){
				 Log.d("log", "uploadSocialPhoto Successfully! ");
			 }else{
				 Log.d("log", "uploadSocialPhoto Failed! ");
			 }
		 }
		return result;
	}
	
	
	/**
	 * Same flow as uploadSocialPhoto, but sends only userId and targets the personal thumbnail
	 * endpoint.
	 */
	public Thumb uploadUserPhoto(File userPhotoFile,String userId)throws Exception{
		Thumb result= null;
		Gson gson = getGson();
		 String url = Urls.Personal.UPLOAD_THUMB;
		 url = url + "?userId="+userId;
		 FileInputStream fis = new FileInputStream(userPhotoFile);
		 HttpRes res = RestUtil.httpOutputStream(context, fis, url);
		 Log.d("log", "res:"+res);
		 if (HttpRes.HTTP_RESPONSE_RESULT_200.equals(res.getResultCode())) {
			 result = gson.fromJson(res.getResult(), Thumb.class);
			 if(result!=null && result.getSuccess()){
				 Log.d("log", "uploadUserPhoto Successfully! ");
			 }else{
				 Log.d("log", "uploadUserPhoto Failed! ");
			 }
		 }
		return result;
	}
	
	
}
