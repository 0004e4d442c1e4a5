/*
 * Shared base of response models, holding a success flag and a holder flag.
 */
package com.app.campus.model;

public class BaseModel {
    private boolean isHolder;
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }


    public boolean isHolder() {
        return isHolder;
    }


    public void setIsHolder(boolean isHolder) {
        this.isHolder = isHolder;
    }


	/**
	 * Same value as getSuccess; null until set.
	 */
	public Boolean isSuccess() {
		return success;
	}


	public void setSuccess(Boolean success) {
		this.success = success;
	}

    
}
