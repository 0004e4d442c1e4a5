/*
 * Binds the views of the organization header layout to OrgDetailActivity's annotated fields, and
 * later clears them. ButterKnife.inject passes in a Finder and the source view, and inject then
 * looks up each of the seventeen fields by resource id and casts it to the field's declared type.
 * reset nulls the same seventeen fields so the target no longer holds references to those views.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.campus.R;
import com.github.siyamed.shapeimageview.CircularImageView;

/**
 * The type bound lets the injector assign OrgDetailActivity's package-private fields directly, so
 * any field listed here must keep its exact name and a view type compatible with its layout
 * element.
 */
public class OrgDetailActivity$$ViewInjector<T extends com.app.campus.ui.OrgDetailActivity> implements ButterKnife.Injector<T> {
  /**
   * source is the view that gets searched. The activity passes its inflated header view, so every
   * id below must exist inside that header layout and not only in the activity's content view.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so a layout
    // missing any of these views stops injection instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.tvHtml, "field 'tvHtml'");
    // castView infers the target type from the field being assigned. A view of an incompatible
    // class raises an error that names the field, not a bare ClassCastException.
    target.tvHtml = finder.castView(view, R.id.tvHtml, "field 'tvHtml'");
    view = finder.findRequiredView(source, R.id.ivOrgPhoto, "field 'ivOrgPhoto'");
    target.ivOrgPhoto = finder.castView(view, R.id.ivOrgPhoto, "field 'ivOrgPhoto'");
    view = finder.findRequiredView(source, R.id.llShare, "field 'llShare'");
    target.llShare = finder.castView(view, R.id.llShare, "field 'llShare'");
    view = finder.findRequiredView(source, R.id.tvJoin, "field 'tvJoin'");
    target.tvJoin = finder.castView(view, R.id.tvJoin, "field 'tvJoin'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvSchool, "field 'tvSchool'");
    target.tvSchool = finder.castView(view, R.id.tvSchool, "field 'tvSchool'");
    view = finder.findRequiredView(source, R.id.tvActTimes, "field 'tvActTimes'");
    target.tvActTimes = finder.castView(view, R.id.tvActTimes, "field 'tvActTimes'");
    view = finder.findRequiredView(source, R.id.tvOrgUser, "field 'tvOrgUser'");
    target.tvOrgUser = finder.castView(view, R.id.tvOrgUser, "field 'tvOrgUser'");
    view = finder.findRequiredView(source, R.id.tvJoinNum, "field 'tvJoinNum'");
    target.tvJoinNum = finder.castView(view, R.id.tvJoinNum, "field 'tvJoinNum'");
    view = finder.findRequiredView(source, R.id.tvDesc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.tvDesc, "field 'tvDesc'");
    view = finder.findRequiredView(source, R.id.tvExpand, "field 'tvExpand'");
    target.tvExpand = finder.castView(view, R.id.tvExpand, "field 'tvExpand'");
    view = finder.findRequiredView(source, R.id.tvOrgThumbLabel, "field 'tvOrgThumbLabel'");
    target.tvOrgThumbLabel = finder.castView(view, R.id.tvOrgThumbLabel, "field 'tvOrgThumbLabel'");
    view = finder.findRequiredView(source, R.id.ivActivitiesOfOrg, "field 'ivActivitiesOfOrg'");
    target.ivActivitiesOfOrg = finder.castView(view, R.id.ivActivitiesOfOrg, "field 'ivActivitiesOfOrg'");
    view = finder.findRequiredView(source, R.id.llThumb, "field 'llThumb'");
    target.llThumb = finder.castView(view, R.id.llThumb, "field 'llThumb'");
    view = finder.findRequiredView(source, R.id.hsvThumb, "field 'hsvThumb'");
    target.hsvThumb = finder.castView(view, R.id.hsvThumb, "field 'hsvThumb'");
    view = finder.findRequiredView(source, R.id.tvOrgMemberLabel, "field 'tvOrgMemberLabel'");
    target.tvOrgMemberLabel = finder.castView(view, R.id.tvOrgMemberLabel, "field 'tvOrgMemberLabel'");
    view = finder.findRequiredView(source, R.id.llFollowersInner, "field 'llFollowersInner'");
    target.llFollowersInner = finder.castView(view, R.id.llFollowersInner, "field 'llFollowersInner'");
  }

  /**
   * Nulls every field that inject sets, one for one. A binding added to inject needs its matching
   * line here, or the activity keeps a reference to the old view.
   */
  @Override public void reset(T target) {
    target.tvHtml = null;
    target.ivOrgPhoto = null;
    target.llShare = null;
    target.tvJoin = null;
    target.tvTitle = null;
    target.tvSchool = null;
    target.tvActTimes = null;
    target.tvOrgUser = null;
    target.tvJoinNum = null;
    target.tvDesc = null;
    target.tvExpand = null;
    target.tvOrgThumbLabel = null;
    target.ivActivitiesOfOrg = null;
    target.llThumb = null;
    target.hsvThumb = null;
    target.tvOrgMemberLabel = null;
    target.llFollowersInner = null;
  }
}
