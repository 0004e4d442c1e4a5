/*
 * Topic response model pairing one topic item with a list of social items.
 */
package com.app.campus.model;

import java.util.List;

/**
 * 这个类是话题的数据类
 */
public class TopicWrapper extends BaseModel {
    private TopicItem toipic;
    /**
     * Null until set; no empty list is created here.
     */
    private List<SocialItem> writings;

    public List<SocialItem> getWritings() {
        return writings;
    }

    public void setWritings(List<SocialItem> writings) {
        this.writings = writings;
    }

    public TopicItem getToipic() {
        return toipic;
    }

    public void setToipic(TopicItem toipic) {
        this.toipic = toipic;
    }
}
