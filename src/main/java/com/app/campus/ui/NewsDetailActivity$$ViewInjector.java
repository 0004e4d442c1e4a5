/*
 * Binds the five views of the news detail layout onto fields of a NewsDetailActivity for
 * ButterKnife to use, and later clears those fields again.
 */
package com.app.campus.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.campus.R;

public class NewsDetailActivity$$ViewInjector<T extends com.app.campus.ui.NewsDetailActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up by id in source and must exist, because findRequiredView throws with
   * the quoted field description otherwise. castView then converts it to the field's declared
   * type, so a layout with the wrong widget under an id fails here.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvType, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tvType, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.tvNewsTitle, "field 'tvNewsTitle'");
    target.tvNewsTitle = finder.castView(view, R.id.tvNewsTitle, "field 'tvNewsTitle'");
    view = finder.findRequiredView(source, R.id.wvContent, "field 'wvContent'");
    target.wvContent = finder.castView(view, R.id.wvContent, "field 'wvContent'");
    view = finder.findRequiredView(source, R.id.llValue, "field 'llValue'");
    target.llValue = finder.castView(view, R.id.llValue, "field 'llValue'");
    view = finder.findRequiredView(source, R.id.tvValueNum, "field 'tvValueNum'");
    target.tvValueNum = finder.castView(view, R.id.tvValueNum, "field 'tvValueNum'");
  }

  /**
   * Nulls the same five fields that inject sets, so the activity stops holding the views.
   */
  @Override public void reset(T target) {
    target.tvType = null;
    target.tvNewsTitle = null;
    target.wvContent = null;
    target.llValue = null;
    target.tvValueNum = null;
  }
}
