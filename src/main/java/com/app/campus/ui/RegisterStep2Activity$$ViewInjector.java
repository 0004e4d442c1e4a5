/*
 * Looks up the seven required views of the second registration screen: the two gender rows, the
 * nickname and signature fields, the photo area, the photo prompt and its label. It casts each one
 * into the matching field of the target. A missing view makes the finder's required lookup fail.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.campus.R;

public class RegisterStep2Activity$$ViewInjector<T extends RegisterStep2Activity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llMale, "field 'llMale'");
    target.llMale = finder.castView(view, R.id.llMale, "field 'llMale'");

    view = finder.findRequiredView(source, R.id.llFemale, "field 'llFemale'");
    target.llFemale = finder.castView(view, R.id.llFemale, "field 'llFemale'");

    view = finder.findRequiredView(source, R.id.etNickName, "field 'etNickName'");
    target.etNickName = finder.castView(view, R.id.etNickName, "field 'etNickName'");

    view = finder.findRequiredView(source, R.id.etSignature, "field 'etSignature'");
    target.etSignature = finder.castView(view, R.id.etSignature, "field 'etSignature'");

    view = finder.findRequiredView(source, R.id.rlPhoto, "field 'rlPhoto'");
    target.rlPhoto = finder.castView(view, R.id.rlPhoto, "field 'rlPhoto'");

    view = finder.findRequiredView(source, R.id.rlSetPhoto, "field 'rlSetPhoto'");
    target.rlSetPhoto = finder.castView(view, R.id.rlSetPhoto, "field 'rlSetPhoto'");

    view = finder.findRequiredView(source, R.id.tvSetPhotoLabel, "field 'tvSetPhotoLabel'");
    target.tvSetPhotoLabel = finder.castView(view, R.id.tvSetPhotoLabel, "field 'tvSetPhotoLabel'");
  }

  /**
   * Clears the same seven fields that inject sets, so any view added to one method has to be added
   * to the other.
   */
  @Override public void reset(T target) {
    target.llMale = null;
    target.llFemale = null;
    target.etNickName = null;
    target.etSignature = null;
    target.rlPhoto = null;
    target.rlSetPhoto = null;
    target.tvSetPhotoLabel = null;
  }
}
