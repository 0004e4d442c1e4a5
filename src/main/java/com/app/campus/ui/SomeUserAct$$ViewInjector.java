/*
 * Binds the seven view fields of SomeUserAct to views found by resource id, and clears them again
 * in reset. inject must run before any of those fields is used.
 */
package com.app.campus.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.app.campus.R;

public class SomeUserAct$$ViewInjector<T extends SomeUserAct> implements ButterKnife.Injector<T> {
  /**
   * Each id is looked up as required, so a layout without one of these ids fails here. Each found
   * view is cast to its field's type, for example ivUserPhoto to CircularImageView.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivUserPhoto, "field 'ivUserPhoto'");
    target.ivUserPhoto = finder.castView(view, R.id.ivUserPhoto, "field 'ivUserPhoto'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvSchool, "field 'tvSchool'");
    target.tvSchool = finder.castView(view, R.id.tvSchool, "field 'tvSchool'");
    view = finder.findRequiredView(source, R.id.tvLabel1, "field 'tvLabel1'");
    target.tvLabel1 = finder.castView(view, R.id.tvLabel1, "field 'tvLabel1'");
    view = finder.findRequiredView(source, R.id.tvLabel2, "field 'tvLabel2'");
    target.tvLabel2 = finder.castView(view, R.id.tvLabel2, "field 'tvLabel2'");
    view = finder.findRequiredView(source, R.id.tvLabel3, "field 'tvLabel3'");
    target.tvLabel3 = finder.castView(view, R.id.tvLabel3, "field 'tvLabel3'");
    view = finder.findRequiredView(source, R.id.llOrgs, "field 'llOrgs'");
    target.llOrgs = finder.castView(view, R.id.llOrgs, "field 'llOrgs'");
  }

  /**
   * Sets every bound field back to null so the target no longer holds its views.
   */
  @Override public void reset(T target) {
    target.ivUserPhoto = null;
    target.tvName = null;
    target.tvSchool = null;
    target.tvLabel1 = null;
    target.tvLabel2 = null;
    target.tvLabel3 = null;
    target.llOrgs = null;
  }
}
