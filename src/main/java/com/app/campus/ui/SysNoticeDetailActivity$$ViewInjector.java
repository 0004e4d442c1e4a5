/*
 * Binds the five annotated views of SysNoticeDetailActivity (three title TextViews, a content
 * TextView and a WebView) to their fields by id, and clears those fields again on reset.
 */
package com.app.campus.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.app.campus.R;

public class SysNoticeDetailActivity$$ViewInjector<T extends com.app.campus.ui.SysNoticeDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up as required, so a layout lacking any of these ids fails here instead
    // of leaving a null field; castView then assigns the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.tvTitle1, "field 'tvTitle1'");
    target.tvTitle1 = finder.castView(view, R.id.tvTitle1, "field 'tvTitle1'");
    view = finder.findRequiredView(source, R.id.tvTitle2, "field 'tvTitle2'");
    target.tvTitle2 = finder.castView(view, R.id.tvTitle2, "field 'tvTitle2'");
    view = finder.findRequiredView(source, R.id.tvTitle3, "field 'tvTitle3'");
    target.tvTitle3 = finder.castView(view, R.id.tvTitle3, "field 'tvTitle3'");
    view = finder.findRequiredView(source, R.id.tvContent, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tvContent, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.wvContent, "field 'wvContent'");
    target.wvContent = finder.castView(view, R.id.wvContent, "field 'wvContent'");
  }

  /**
   * Nulls every bound field so the target no longer holds references to the views.
   */
  @Override public void reset(T target) {
    target.tvTitle1 = null;
    target.tvTitle2 = null;
    target.tvTitle3 = null;
    target.tvContent = null;
    target.wvContent = null;
  }
}
