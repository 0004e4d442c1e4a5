/*
 * Binds the six EditText fields of a JoinActActivity to the views with matching ids in the given
 * source, and clears them again. The activity triggers inject through ButterKnife.inject after
 * setContentView, because each lookup needs the layout to exist. reset nulls each field so the
 * target keeps no view references.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.app.campus.R;

public class JoinActActivity$$ViewInjector<T extends JoinActActivity> implements ButterKnife.Injector<T>{

	@Override
	public void inject(ButterKnife.Finder finder, T target, Object source) {
		View view ;
		// findRequiredView fails with the quoted field description when the id is absent, so a
		// layout lacking any of the six ids stops injection; castView then converts the view to
		// the field's EditText type.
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

	@Override
	public void reset(T target) {
		target.etRealname = null;
		target.etSchoolNo = null;
		target.etRemark = null;
		target.etPhoneNo = null;
		target.etMajor = null;
		target.etTeacherName =  null;
	}

}
