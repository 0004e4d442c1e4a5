/*
 * Binds the six views MyInfoActivity marks with @InjectView to its fields by resource id, and
 * clears them again; ButterKnife.inject(this) in the activity drives inject.
 */
package com.app.campus.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.app.campus.R;

public class MyInfoActivity$$ViewInjector<T extends com.app.campus.ui.MyInfoActivity> implements ButterKnife.Injector<T> {
  /**
   * Each pair looks up the view by id in source, failing with the quoted field name when the id is
   * absent, then casts it to the field's declared type before assigning it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivUserPhoto, "field 'ivUserPhoto'");
    target.ivUserPhoto = finder.castView(view, R.id.ivUserPhoto, "field 'ivUserPhoto'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvSchool, "field 'tvSchool'");
    target.tvSchool = finder.castView(view, R.id.tvSchool, "field 'tvSchool'");
    view = finder.findRequiredView(source, R.id.tvGender, "field 'tvGender'");
    target.tvGender = finder.castView(view, R.id.tvGender, "field 'tvGender'");
    view = finder.findRequiredView(source, R.id.tvSignature, "field 'tvSignature'");
    target.tvSignature = finder.castView(view, R.id.tvSignature, "field 'tvSignature'");
    view = finder.findRequiredView(source, R.id.llOrgs, "field 'llOrgs'");
    target.llOrgs = finder.castView(view, R.id.llOrgs, "field 'llOrgs'");
  }

  /**
   * Drops every injected view reference so the target no longer holds views from the old layout.
   */
  @Override public void reset(T target) {
    target.ivUserPhoto = null;
    target.tvName = null;
    target.tvSchool = null;
    target.tvGender = null;
    target.tvSignature = null;
    target.llOrgs = null;
  }
}
