/*
 * Binds the six views of SomeUserSocialActivity's profile header: inject looks up each id in the
 * given source, requiring it to exist, casts it to the field's type and stores it on the target.
 * reset nulls the same six fields so the target stops holding them.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.campus.R;
import com.github.siyamed.shapeimageview.CircularImageView;

public class SomeUserSocialActivity$$ViewInjector<T extends com.app.campus.ui.SomeUserSocialActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup passes the field name, so a missing or wrongly typed view fails with a message
   * naming that field. Source is whatever root the caller passes; the activity passes its inflated
   * header view.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivUserPhoto, "field 'ivUserPhoto'");
    target.ivUserPhoto = (CircularImageView) finder.castView(view, R.id.ivUserPhoto, "field 'ivUserPhoto'");
    view = finder.findRequiredView(source, R.id.ivSex, "field 'ivSex'");
    target.ivSex = (ImageView) finder.castView(view, R.id.ivSex, "field 'ivSex'");
    view = finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'");
    target.tvUserName = (TextView) finder.castView(view, R.id.tvUserName, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.tvSchoolName, "field 'tvSchoolName'");
    target.tvSchoolName = (TextView) finder.castView(view, R.id.tvSchoolName, "field 'tvSchoolName'");
    view = finder.findRequiredView(source, R.id.tvDesc, "field 'tvDesc'");
    target.tvDesc = (TextView) finder.castView(view, R.id.tvDesc, "field 'tvDesc'");
    view = finder.findRequiredView(source, R.id.rlChat, "field 'rlChat'");
    target.rlChat = (RelativeLayout) finder.castView(view, R.id.rlChat, "field 'rlChat'");
  }

  @Override public void reset(T target) {
    target.ivUserPhoto = null;
    target.ivSex = null;
    target.tvUserName = null;
    target.tvSchoolName = null;
    target.tvDesc = null;
    target.rlChat = null;
  }
}
