/*
 * Binds the seven view fields of SomeUserInfoActivity to views found by id in a source and clears
 * them again. inject fills every field, and reset sets every field back to null, so the activity
 * can use the fields only between the two calls.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.campus.R;
import com.github.siyamed.shapeimageview.CircularImageView;

public class SomeUserInfoActivity$$ViewInjector<T extends SomeUserInfoActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field is set in two steps: findRequiredView looks up the id in source and fails with the
   * quoted field name if the view is absent, then castView converts the view to the field's
   * declared type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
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
   * Nulls each field injected above so the target stops holding its views after teardown.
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
