/*
 * Binds the post-detail screen's header views into the activity's package-visible fields, and
 * releases them again. inject looks up each of 18 ids in source through the Finder, casts each
 * view to the declared type of the matching field and stores it in target. reset sets the same 18
 * fields back to null. The activity calls ButterKnife.inject with its inflated list header as
 * source, so every id must exist inside that header layout.
 */
package com.app.campus.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.app.campus.R;

/**
 * The type parameter T ties the injector to SocialDetailActivity or a subclass, whose fields it
 * writes directly.
 */
public class SocialDetailActivity$$ViewInjector<T extends com.app.campus.ui.SocialDetailActivity> implements Injector<T> {
  /**
   * findRequiredView throws an exception naming the quoted field when the id is absent from
   * source. castView fails the same way when the view is not of the field's type. So a renamed
   * layout id or a changed widget class shows up here on the first bind, not as a null later. The
   * single view local is reused for each lookup.
   */
  @Override public void inject(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlContainer, "field 'rlContainer'");
    target.rlContainer = finder.castView(view, R.id.rlContainer, "field 'rlContainer'");
    view = finder.findRequiredView(source, R.id.ivUserPhoto, "field 'ivUserPhoto'");
    target.ivUserPhoto = finder.castView(view, R.id.ivUserPhoto, "field 'ivUserPhoto'");
    view = finder.findRequiredView(source, R.id.ivSex, "field 'ivSex'");
    target.ivSex = finder.castView(view, R.id.ivSex, "field 'ivSex'");
    view = finder.findRequiredView(source, R.id.ivLike, "field 'ivLike'");
    target.ivLike = finder.castView(view, R.id.ivLike, "field 'ivLike'");
    view = finder.findRequiredView(source, R.id.ivShare, "field 'ivShare'");
    target.ivShare = finder.castView(view, R.id.ivShare, "field 'ivShare'");
    view = finder.findRequiredView(source, R.id.tvShare, "field 'tvShare'");
    target.tvShare = finder.castView(view, R.id.tvShare, "field 'tvShare'");
    view = finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tvUserName, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.tvDateStr, "field 'tvDateStr'");
    target.tvDateStr = finder.castView(view, R.id.tvDateStr, "field 'tvDateStr'");
    view = finder.findRequiredView(source, R.id.tvSchool, "field 'tvSchool'");
    target.tvSchool = finder.castView(view, R.id.tvSchool, "field 'tvSchool'");
    view = finder.findRequiredView(source, R.id.ivContent, "field 'ivContent'");
    target.ivContent = finder.castView(view, R.id.ivContent, "field 'ivContent'");
    view = finder.findRequiredView(source, R.id.tvContent, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tvContent, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tvLikeNum, "field 'tvLikeNum'");
    target.tvLikeNum = finder.castView(view, R.id.tvLikeNum, "field 'tvLikeNum'");
    view = finder.findRequiredView(source, R.id.tvFromTopic, "field 'tvFromTopic'");
    target.tvFromTopic = finder.castView(view, R.id.tvFromTopic, "field 'tvFromTopic'");
    view = finder.findRequiredView(source, R.id.tvCommentNum, "field 'tvCommentNum'");
    target.tvCommentNum = finder.castView(view, R.id.tvCommentNum, "field 'tvCommentNum'");
    view = finder.findRequiredView(source, R.id.tvLikeLabel, "field 'tvLikeLabel'");
    target.tvLikeLabel = finder.castView(view, R.id.tvLikeLabel, "field 'tvLikeLabel'");
    view = finder.findRequiredView(source, R.id.llFollowers, "field 'llFollowers'");
    target.llFollowers = finder.castView(view, R.id.llFollowers, "field 'llFollowers'");
    view = finder.findRequiredView(source, R.id.llFollowersInner, "field 'llFollowersInner'");
    target.llFollowersInner = finder.castView(view, R.id.llFollowersInner, "field 'llFollowersInner'");
    view = finder.findRequiredView(source, R.id.lltopic, "field 'lltopic'");
    target.lltopic = finder.castView(view, R.id.lltopic, "field 'lltopic'");
  }

  /**
   * Drops every reference that inject set, so all these fields are null afterwards, and code that
   * reads them after a reset must check for null first.
   */
  @Override public void reset(T target) {
    target.rlContainer = null;
    target.ivUserPhoto = null;
    target.ivSex = null;
    target.ivLike = null;
    target.ivShare = null;
    target.tvShare = null;
    target.tvUserName = null;
    target.tvDateStr = null;
    target.tvSchool = null;
    target.ivContent = null;
    target.tvContent = null;
    target.tvLikeNum = null;
    target.tvFromTopic = null;
    target.tvCommentNum = null;
    target.tvLikeLabel = null;
    target.llFollowers = null;
    target.llFollowersInner = null;
    target.lltopic = null;
  }
}
