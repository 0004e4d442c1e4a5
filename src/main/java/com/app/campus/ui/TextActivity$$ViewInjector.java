/*
 * Binds TextActivity's single tvContent TextView by id, failing if the layout lacks it, and nulls
 * the field on reset.
 */
package com.app.campus.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.app.campus.R;

public class TextActivity$$ViewInjector<T extends com.app.campus.ui.TextActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvContent, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tvContent, "field 'tvContent'");
  }

  @Override public void reset(T target) {
    target.tvContent = null;
  }
}
