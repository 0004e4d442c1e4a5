/*
 * Binds CommonEditActivity's tvSave and etContent fields to their views through ButterKnife.
 * inject finds each required view and casts it to the field's type, and reset sets both fields
 * back to null.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.campus.R;

public class CommonEditActivity$$ViewInjector<T extends CommonEditActivity> implements ButterKnife.Injector<T>{
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout. The text names the field so the
    // error points to it.
    view = finder.findRequiredView(source, R.id.tvSave, "field 'tvSave'");
    target.tvSave = finder.castView(view, R.id.tvSave, "field 'tvSave'");
    view = finder.findRequiredView(source, R.id.etContent, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.etContent, "field 'etContent'");
  }

  @Override public void reset(T target) {
    target.tvSave = null;
    target.etContent = null;
  }
}
