/*
 * Binds the required tvSchool view from the source into the target's field when inject runs, and
 * sets that field back to null when reset runs.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.campus.R;

public class RegisterStep1Activity$$ViewInjector<T extends RegisterStep1Activity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvSchool, "field 'tvSchool'");
    target.tvSchool = finder.castView(view, R.id.tvSchool, "field 'tvSchool'");
  }

  @Override public void reset(T target) {
    target.tvSchool = null;
  }
}
