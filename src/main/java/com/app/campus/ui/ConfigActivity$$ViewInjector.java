/*
 * Binds the three setting rows of ConfigActivity: inject looks up each required view by id in the
 * source, casts it to RelativeLayout and stores it on the target, and reset sets the same three
 * fields back to null.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.app.campus.R;

public class ConfigActivity$$ViewInjector<T extends ConfigActivity> implements ButterKnife.Injector<T>{
    /**
     * Each lookup is required, so a layout missing one of these ids fails here instead of leaving
     * a null field for initEvents to use.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.rlFeedback, "field 'rlFeedback'");
      target.rlFeedback = finder.<RelativeLayout>castView(view, R.id.rlFeedback, "field 'rlFeedback'");
      view = finder.findRequiredView(source, R.id.rlCheckNewVersion, "field 'rlCheckNewVersion'");
      target.rlCheckNewVersion = finder.<RelativeLayout>castView(view, R.id.rlCheckNewVersion, "field 'rlCheckNewVersion'");
      view = finder.findRequiredView(source, R.id.rlClearCache, "field 'rlClearCache'");
      target.rlClearCache = finder.<RelativeLayout>castView(view, R.id.rlClearCache, "field 'rlClearCache'");
    }

    @Override public void reset(T target) {
      target.rlFeedback = null;
      target.rlCheckNewVersion = null;
      target.rlClearCache = null;
    }
  }
