/*
 * Binds the six annotated view fields of a UserMenuActivity to views looked up by id in the given
 * source, and clears them again on reset; ButterKnife.inject on the activity drives inject, so the
 * fields are usable only after that call.
 */
package com.app.campus.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.app.campus.R;

public class UserMenuActivity$$ViewInjector<T extends com.app.campus.ui.UserMenuActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is fetched as required, so a layout missing any of these ids fails here with the
   * quoted field name; the view is then cast to the field's type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ivMale, "field 'ivMale'");
    target.ivMale = finder.castView(view, R.id.ivMale, "field 'ivMale'");
    view = (View) finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tvUserName, "field 'tvUserName'");
    view = (View) finder.findRequiredView(source, R.id.tvSex, "field 'tvSex'");
    target.tvSex = finder.castView(view, R.id.tvSex, "field 'tvSex'");
    view = (View) finder.findRequiredView(source, R.id.tvSchool, "field 'tvSchool'");
    target.tvSchool = finder.castView(view, R.id.tvSchool, "field 'tvSchool'");
    view = (View) finder.findRequiredView(source, R.id.tvSignContent, "field 'tvSignContent'");
    target.tvSignContent = finder.castView(view, R.id.tvSignContent, "field 'tvSignContent'");
    view = (View) finder.findRequiredView(source, R.id.ivUserPhoto, "field 'ivUserPhoto'");
    target.ivUserPhoto = finder.castView(view, R.id.ivUserPhoto, "field 'ivUserPhoto'");
  }

  /**
   * Nulls every bound field so the target no longer holds references to the views.
   */
  @Override public void reset(T target) {
    target.ivMale = null;
    target.tvUserName = null;
    target.tvSex = null;
    target.tvSchool = null;
    target.tvSignContent = null;
    target.ivUserPhoto = null;
  }
}
