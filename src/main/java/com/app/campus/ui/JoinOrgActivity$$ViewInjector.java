/*
 * Binds the seven view fields of JoinOrgActivity from a layout source and later clears them.
 * inject looks up each required view by its resource id, casts it to the field's type and assigns
 * it. reset sets the same seven fields back to null.
 */
package com.app.campus.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.app.campus.R;

public class JoinOrgActivity$$ViewInjector<T extends JoinOrgActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair finds the view under the id, failing with the quoted field description if the
    // source lacks it, then casts the view to the declared field type.
    view = finder.findRequiredView(source, R.id.llRoles, "field 'llRoles'");
    target.llRoles = finder.castView(view, R.id.llRoles, "field 'llRoles'");
    view = finder.findRequiredView(source, R.id.etRealname, "field 'etRealname'");
    target.etRealname = finder.castView(view, R.id.etRealname, "field 'etRealname'");
    view = finder.findRequiredView(source, R.id.etSchoolNo, "field 'etSchoolNo'");
    target.etSchoolNo = finder.castView(view, R.id.etSchoolNo, "field 'etSchoolNo'");
    view = finder.findRequiredView(source, R.id.etRemark, "field 'etRemark'");
    target.etRemark = finder.castView(view, R.id.etRemark, "field 'etRemark'");
    view = finder.findRequiredView(source, R.id.etPhoneNo, "field 'etPhoneNo'");
    target.etPhoneNo = finder.castView(view, R.id.etPhoneNo, "field 'etPhoneNo'");
    view = finder.findRequiredView(source, R.id.etMajor, "field 'etMajor'");
    target.etMajor = finder.castView(view, R.id.etMajor, "field 'etMajor'");
    view = finder.findRequiredView(source, R.id.etTeacherName, "field 'etTeacherName'");
    target.etTeacherName = finder.castView(view, R.id.etTeacherName, "field 'etTeacherName'");
  }

  /**
   * Clears exactly the fields that inject assigned, so the target drops its references to the
   * views.
   */
  @Override public void reset(T target) {
    target.llRoles = null;
    target.etRealname = null;
    target.etSchoolNo = null;
    target.etRemark = null;
    target.etPhoneNo = null;
    target.etMajor = null;
    target.etTeacherName = null;
  }
}
