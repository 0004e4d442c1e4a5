/*
 * Wires SelectSchoolActivity's llSchools and etSearchSchool fields to the layout views with those
 * ids on ButterKnife.inject, failing if either is absent, and nulls both in reset.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.app.campus.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class SelectSchoolActivity$$ViewInjector<T extends com.app.campus.ui.SelectSchoolActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llSchools, "field 'llSchools'");
    target.llSchools = finder.castView(view, R.id.llSchools, "field 'llSchools'");
    view = finder.findRequiredView(source, R.id.etSearchSchool, "field 'etSearchSchool'");
    target.etSearchSchool = finder.castView(view, R.id.etSearchSchool, "field 'etSearchSchool'");
  }

  /**
   * After reset the fields are null, so the activity must not touch them until it is injected
   * again.
   */
  @Override public void reset(T target) {
    target.llSchools = null;
    target.etSearchSchool = null;
  }
}
