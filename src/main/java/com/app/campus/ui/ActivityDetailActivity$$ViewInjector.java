/*
 * Copies views out of the detail screen's inflated header into the package-private fields of an
 * ActivityDetailActivity, and clears them again. inject looks each view up by resource id in the
 * given source through ButterKnife's Finder and casts it to the type of the field it fills. reset
 * nulls the same fields in the same order. ActivityDetailActivity starts inject through
 * ButterKnife.inject with its list header view as the source, so every id listed here must exist
 * in that header layout, not in the activity's own content view.
 */
package com.app.campus.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.campus.R;

/**
 * Generic over T so that ActivityDetailActivity or any subclass of it can be filled. The fields it
 * writes are assigned directly, so they must stay non-private in that class.
 */
public class ActivityDetailActivity$$ViewInjector<T extends ActivityDetailActivity> implements ButterKnife.Injector<T> {

    /**
     * Each id is looked up with findRequiredView, which fails with an error naming the field
     * instead of leaving a null when the id is absent from source. castView then converts the view
     * to the declared field type, so a layout view of an incompatible class fails here rather than
     * at first use. The description strings only feed those error messages.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ivShare, "field 'ivShare'");
        target.ivShare = finder.castView(view, R.id.ivShare, "field 'ivShare'");
        view = finder.findRequiredView(source, R.id.tvShare, "field 'tvShare'");
        target.tvShare = finder.castView(view, R.id.tvShare, "field 'tvShare'");
        view = finder.findRequiredView(source, R.id.tvTextLabel, "field 'tvTextLabel'");
        target.tvTextLabel = finder.castView(view, R.id.tvTextLabel, "field 'tvTextLabel'");
        view = finder.findRequiredView(source, R.id.tvJoinLabel, "field 'tvJoinLabel'");
        target.tvJoinLabel = finder.castView(view, R.id.tvJoinLabel, "field 'tvJoinLabel'");
        view = finder.findRequiredView(source, R.id.tvLikeLabel, "field 'tvLikeLabel'");
        target.tvLikeLabel = finder.castView(view, R.id.tvLikeLabel, "field 'tvLikeLabel'");
        view = finder.findRequiredView(source, R.id.tvType, "field 'tvType'");
        target.tvType = finder.castView(view, R.id.tvType, "field 'tvType'");
        view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tvDateStr, "field 'tvDateStr'");
        target.tvDateStr = finder.castView(view, R.id.tvDateStr, "field 'tvDateStr'");
        view = finder.findRequiredView(source, R.id.tvPlace, "field 'tvPlace'");
        target.tvPlace = finder.castView(view, R.id.tvPlace, "field 'tvPlace'");
        view = finder.findRequiredView(source, R.id.tvSchoolName, "field 'tvSchoolName'");
        target.tvSchoolName = finder.castView(view, R.id.tvSchoolName, "field 'tvSchoolName'");
        view = finder.findRequiredView(source, R.id.tvText1, "field 'tvText1'");
        target.tvText1 = finder.castView(view, R.id.tvText1, "field 'tvText1'");
        view = finder.findRequiredView(source, R.id.tvText2, "field 'tvText2'");
        target.tvText2 = finder.castView(view, R.id.tvText2, "field 'tvText2'");
        view = finder.findRequiredView(source, R.id.tvComment, "field 'tvComment'");
        target.tvComment = finder.castView(view, R.id.tvComment, "field 'tvComment'");
        view = finder.findRequiredView(source, R.id.tvStatus, "field 'tvStatus'");
        target.tvStatus = finder.castView(view, R.id.tvStatus, "field 'tvStatus'");
        view = finder.findRequiredView(source, R.id.tvExpand, "field 'tvExpand'");
        target.tvExpand = finder.castView(view, R.id.tvExpand, "field 'tvExpand'");
        view = finder.findRequiredView(source, R.id.tvHtml, "field 'tvHtml'");
        target.tvHtml = finder.castView(view, R.id.tvHtml, "field 'tvHtml'");
        view = finder.findRequiredView(source, R.id.tvCommentNum, "field 'tvCommentNum'");
        target.tvCommentNum = finder.castView(view, R.id.tvCommentNum, "field 'tvCommentNum'");
        view = finder.findRequiredView(source, R.id.ivContent, "field 'ivContent'");
        target.ivContent = finder.castView(view, R.id.ivContent, "field 'ivContent'");
        view = finder.findRequiredView(source, R.id.ivJoinActivity, "field 'ivJoinActivity'");
        target.ivJoinActivity = finder.castView(view, R.id.ivJoinActivity, "field 'ivJoinActivity'");
        view = finder.findRequiredView(source, R.id.ivLikeActivity, "field 'ivLikeActivity'");
        target.ivLikeActivity = finder.castView(view, R.id.ivLikeActivity, "field 'ivLikeActivity'");
        // The llJoin and llFollowers rows are bound here as well; ActivityDetailActivity makes
        // them visible and fills their inner containers only after its detail request returns.
        view = finder.findRequiredView(source, R.id.llJoin, "field 'llJoin'");
        target.llJoin = finder.castView(view, R.id.llJoin, "field 'llJoin'");
        view = finder.findRequiredView(source, R.id.llFollowers, "field 'llFollowers'");
        target.llFollowers = finder.castView(view, R.id.llFollowers, "field 'llFollowers'");
        view = finder.findRequiredView(source, R.id.llCommentText, "field 'llCommentText'");
        target.llCommentText = finder.castView(view, R.id.llCommentText, "field 'llCommentText'");
        view = finder.findRequiredView(source, R.id.llFollowersInner, "field 'llFollowersInner'");
        target.llFollowersInner = finder.castView(view, R.id.llFollowersInner, "field 'llFollowersInner'");
        view = finder.findRequiredView(source, R.id.llJoinInner, "field 'llJoinInner'");
        target.llJoinInner = finder.castView(view, R.id.llJoinInner, "field 'llJoinInner'");
    }

    /**
     * Reverses inject by dropping every reference to the header's views. After this call any use
     * of these fields in the target throws a NullPointerException, so call it only once the views
     * are no longer needed.
     */
    @Override public void reset(T target) {
        target.ivShare = null;
        target.tvShare = null;
        target.tvTextLabel = null;
        target.tvJoinLabel = null;
        target.tvLikeLabel = null;
        target.tvType = null;
        target.tvTitle = null;
        target.tvDateStr = null;
        target.tvPlace = null;
        target.tvSchoolName = null;
        target.tvText1 = null;
        target.tvText2 = null;
        target.tvComment = null;
        target.tvStatus = null;
        target.tvExpand = null;
        target.tvHtml = null;
        target.tvCommentNum = null;
        target.ivContent = null;
        target.ivJoinActivity = null;
        target.ivLikeActivity = null;
        target.llJoin = null;
        target.llFollowers = null;
        target.llCommentText = null;
        target.llFollowersInner = null;
        target.llJoinInner = null;
    }
}
