/*
 * Response model that adds a writing id to the shared base flags.
 */
package com.app.campus.model;

public class PostSocialResult extends BaseModel {
    private String writingId;

    public String getWritingId() {
        return writingId;
    }

    public void setWritingId(String writingId) {
        this.writingId = writingId;
    }
}
