/*
 * Binds EditGenderActivity's save label and two gender rows: inject finds each required view by id
 * in the source, casts it to its field type and assigns it, while reset sets the three fields back
 * to null.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.campus.R;

public class EditGenderActivity$$ViewInjector<T extends EditGenderActivity> implements ButterKnife.Injector<T>{
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.tvSave, "field 'tvSave'");
      target.tvSave = finder.<TextView>castView(view, R.id.tvSave, "field 'tvSave'");
      view = finder.findRequiredView(source, R.id.llMale, "field 'llMale'");
      target.llMale = finder.<LinearLayout>castView(view, R.id.llMale, "field 'llMale'");
      view = finder.findRequiredView(source, R.id.llFemale, "field 'llFemale'");
      target.llFemale = finder.<LinearLayout>castView(view, R.id.llFemale, "field 'llFemale'");
    }

    /**
     * Clears the references so the target no longer holds these views.
     */
    @Override public void reset(T target) {
      target.tvSave = null;
      target.llMale = null;
      target.llFemale = null;
    }
  }
