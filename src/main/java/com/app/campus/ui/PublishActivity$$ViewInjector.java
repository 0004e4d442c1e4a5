/*
 * Fills six view fields of a PublishActivity from views found by resource id in the given source,
 * and clears them again. inject looks each id up with findRequiredView, which fails with the
 * quoted field description when the view is absent, then casts it to the field's declared type;
 * reset sets the same six fields to null.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.campus.R;

public class PublishActivity$$ViewInjector<T extends PublishActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup reuses the one view local; every field is set on its own, so no lookup depends on
   * another.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.llImgZone, "field 'llImgZone'");
    target.llImgZone = finder.castView(view, R.id.llImgZone, "field 'llImgZone'");
    view = finder.findRequiredView(source, R.id.ll_face_container, "field 'll_face_container'");
    target.ll_face_container = finder.castView(view, R.id.ll_face_container, "field 'll_face_container'");
    view = finder.findRequiredView(source, R.id.ivSmile, "field 'ivSmile'");
    target.ivSmile = finder.castView(view, R.id.ivSmile, "field 'ivSmile'");
    view = finder.findRequiredView(source, R.id.etContent, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.etContent, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.tvRemoveImg, "field 'tvRemoveImg'");
    target.tvRemoveImg = finder.castView(view, R.id.tvRemoveImg, "field 'tvRemoveImg'");
  }

  /**
   * Nulling the fields drops the target's references to the bound views; the views themselves are
   * left as they are.
   */
  @Override public void reset(T target) {
    target.llContainer = null;
    target.llImgZone = null;
    target.ll_face_container = null;
    target.ivSmile = null;
    target.etContent = null;
    target.tvRemoveImg = null;
  }
}
