/*
 * Wires SearchSettingActivity's llType, llOrderType and llStatus fields to the layout views with
 * the same ids when ButterKnife.inject runs, and nulls them again in reset.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.app.campus.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class SearchSettingActivity$$ViewInjector<T extends com.app.campus.ui.SearchSettingActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, so the
    // inflated layout must hold all three views.
    view = finder.findRequiredView(source, R.id.llType, "field 'llType'");
    target.llType = finder.castView(view, R.id.llType, "field 'llType'");
    view = finder.findRequiredView(source, R.id.llOrderType, "field 'llOrderType'");
    target.llOrderType = finder.castView(view, R.id.llOrderType, "field 'llOrderType'");
    view = finder.findRequiredView(source, R.id.llStatus, "field 'llStatus'");
    target.llStatus = finder.castView(view, R.id.llStatus, "field 'llStatus'");
  }

  @Override public void reset(T target) {
    target.llType = null;
    target.llOrderType = null;
    target.llStatus = null;
  }
}
