/*
 * Binds the header view's tvSchool, tvTopic and tvReply TextViews for TopicDetailActivity by id.
 * That activity passes the inflated list header as the source, so the ids are looked up there;
 * reset nulls all three.
 */
package com.app.campus.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.app.campus.R;

public class TopicDetailActivity$$ViewInjector<T extends com.app.campus.ui.TopicDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvSchool, "field 'tvSchool'");
    target.tvSchool = finder.castView(view, R.id.tvSchool, "field 'tvSchool'");
    view = finder.findRequiredView(source, R.id.tvTopic, "field 'tvTopic'");
    target.tvTopic = finder.castView(view, R.id.tvTopic, "field 'tvTopic'");
    view = finder.findRequiredView(source, R.id.tvReply, "field 'tvReply'");
    target.tvReply = finder.castView(view, R.id.tvReply, "field 'tvReply'");
  }

  @Override public void reset(T target) {
    target.tvSchool = null;
    target.tvTopic = null;
    target.tvReply = null;
  }
}
