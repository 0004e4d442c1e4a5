/*
 * Binds the six header view fields of SomeUserActActivity by resource id, and clears them again in
 * reset. The source given to inject is the list's header view, so these ids must exist in that
 * view.
 */
package com.app.campus.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.app.campus.R;

public class SomeUserActActivity$$ViewInjector<T extends SomeUserActActivity> implements ButterKnife.Injector<T> {
  /**
   * Each required lookup fails on a missing id. Each found view is cast to its field's type, for
   * example rlChat to RelativeLayout.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivUserPhoto, "field 'ivUserPhoto'");
    target.ivUserPhoto = finder.castView(view, R.id.ivUserPhoto, "field 'ivUserPhoto'");
    view = finder.findRequiredView(source, R.id.ivSex, "field 'ivSex'");
    target.ivSex = finder.castView(view, R.id.ivSex, "field 'ivSex'");
    view = finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tvUserName, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.tvSchoolName, "field 'tvSchoolName'");
    target.tvSchoolName = finder.castView(view, R.id.tvSchoolName, "field 'tvSchoolName'");
    view = finder.findRequiredView(source, R.id.tvDesc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.tvDesc, "field 'tvDesc'");
    view = finder.findRequiredView(source, R.id.rlChat, "field 'rlChat'");
    target.rlChat = finder.castView(view, R.id.rlChat, "field 'rlChat'");
  }

  /**
   * Nulls every bound field so the activity releases the header views.
   */
  @Override public void reset(T target) {
    target.ivUserPhoto = null;
    target.ivSex = null;
    target.tvUserName = null;
    target.tvSchoolName = null;
    target.tvDesc = null;
    target.rlChat = null;
  }
}
