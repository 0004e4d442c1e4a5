/*
 * Binds FeedbackActivity's content input and submit button: inject finds each required view by id,
 * casts it to EditText or Button and stores it on the target, and reset nulls both fields.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.app.campus.R;

public class FeedbackActivity$$ViewInjector<T extends FeedbackActivity> implements ButterKnife.Injector<T>{
    /**
     * The string passed with each lookup names the field and is used in the error raised when the
     * view is absent.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.etContent, "field 'etContent'");
      target.etContent = finder.<EditText>castView(view, R.id.etContent, "field 'etContent'");
      view = finder.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit'");
      target.btnSubmit = finder.<Button>castView(view, R.id.btnSubmit, "field 'btnSubmit'");
    }

    @Override public void reset(T target) {
      target.etContent = null;
      target.btnSubmit = null;
    }
  }
