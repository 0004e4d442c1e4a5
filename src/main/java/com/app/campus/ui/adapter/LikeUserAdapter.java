/*
 * Shows a list of users, each row with an avatar, name, school and gender icon. setData stores the
 * list for getCount and copies it into the ArrayAdapter storage that getItem reads. getView
 * inflates like_user_list_item rows and keeps their child views in a ContentHolder stored in the
 * row's tag, so recycled rows are rebound without new lookups.
 */
package com.app.campus.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.model.UserInfo;
import com.app.campus.util.C;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LikeUserAdapter extends ArrayAdapter<UserInfo> {
	/**
	 * List handed to setData; while it is null getCount reports zero rows.
	 */
	private List<UserInfo> items;
	private LayoutInflater layoutInflater;
	/**
	 * Both the loading image and the failure image are the default avatar.
	 */
	private DisplayImageOptions options;


	static final class ContentHolder {
		CircularImageView ivUserPhoto;
		ImageView ivNext;
		ImageView ivSex;
		TextView tvSchool;
		TextView tvUserName;
	}

	public LikeUserAdapter(Context context) {
		// The layout resource given to super is not used, because getView inflates its own row
		// layout.
		super(context, android.R.layout.simple_list_item_2);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return items == null?0:items.size();
	}

	/**
	 * Replaces the row data; clear and addAll notify observers by default, so the list view
	 * refreshes.
	 */
	public void setData(List<UserInfo> items) {
		this.items = items;
		clear();
		addAll(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		final UserInfo item = getItem(position);
		ContentHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.like_user_list_item,
					null);
			viewHolder = new ContentHolder();
			viewHolder.ivUserPhoto = (CircularImageView) convertView
					.findViewById(R.id.ivUserPhoto);
			viewHolder.ivSex = (ImageView) convertView
					.findViewById(R.id.ivSex);
			viewHolder.ivNext = (ImageView) convertView
					.findViewById(R.id.ivNext);

			viewHolder.tvSchool = (TextView) convertView
					.findViewById(R.id.tvSchool);

			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContentHolder) convertView.getTag();
		}
		if(item != null){
			// A blank thumb cancels any pending load on the recycled view before the default
			// avatar is set, so an earlier row's image cannot arrive late.
			if(StringUtil.isNotBlank(item.getThumb()))
				ImageLoader.getInstance().displayImage(item.getThumb(), viewHolder.ivUserPhoto, options);
			else{
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivUserPhoto);
				viewHolder.ivUserPhoto.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.default_user));
			}
			viewHolder.tvUserName.setText(item.getRealName());

			viewHolder.tvSchool.setText(item.getSchoolName());
			// Only a non-null sex equal to C.SEX_MALE shows the male icon; a null or any other
			// value shows the female icon.
			if(item.getSex() !=null &&item.getSex() == C.SEX_MALE){
				viewHolder.ivSex.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.male));
			}else{
				viewHolder.ivSex.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.female));
			}
			viewHolder.ivNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

		}
		return convertView;
	}

}
