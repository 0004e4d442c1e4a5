/*
 * Gives subclasses a Gson built on each call from one lazily created GsonBuilder.
 */
package com.app.campus.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BaseService {
	
	private GsonBuilder builder ;
	protected Gson getGson(){
		if(builder==null){
			builder = new GsonBuilder();
		}
		return builder.create();
	}
}
