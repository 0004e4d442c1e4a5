/*
 * Builds list rows for notices, each showing the pusher's photo, name, creation date, summary and
 * an unread marker. setData keeps the list for getCount and loads it into the ArrayAdapter store
 * that getItem reads. getView inflates a row once, caches its views in a ContentHolder tag, then
 * rebinds them for each position, with loadPhoto handing images to the shared Universal Image
 * Loader.
 */
package com.app.campus.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.model.NoticeItem;
import com.app.campus.util.C;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SysNoticeItemAdapter extends ArrayAdapter<NoticeItem> {
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;
	private List<NoticeItem> items;
	public SysNoticeItemAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_2);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // Shows a placeholder while loading, caches images in memory and on disk, and decodes as
		 // RGB_565, two bytes per pixel instead of four, without alpha.
		 options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_holder_9)
		.cacheOnDisk(true).cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		// Counts the list from setData, not the internal store; before any setData the count is
		// zero.
		return items == null ? 0 : items.size();
	}
	
	public void setData(List<NoticeItem> l) {
		this.items=l;
		// items is assigned before the internal store is refilled from the same list, so getCount
		// and getItem describe the same elements afterwards.
		this.clear();
		this.addAll(l);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeItem item = getItem(position);
		ContentHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(R.layout.sys_notice_list_item, null);
			viewHolder = new ContentHolder();
			viewHolder.ivUserPhoto = (ImageView) convertView
					.findViewById(R.id.ivUserPhoto);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			viewHolder.tvDateStr = (TextView) convertView
					.findViewById(R.id.tvDateStr);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			viewHolder.tvReadStatus = (TextView) convertView
					.findViewById(R.id.tvReadStatus);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContentHolder) convertView.getTag();
		}

		if (item != null) {

			loadPhoto(item, viewHolder);

			viewHolder.tvUserName.setText(item.getPusherName());
			viewHolder.tvDateStr.setText(item.getCreatedAt());
			viewHolder.tvContent.setText(item.getSummary());
		}
		// Set on every bind because rows are recycled: the marker is hidden only for a read item
		// and shown otherwise, including when the item is null.
		if (item != null && item.getHasReaded() == C.STATUS_READ) {
			viewHolder.tvReadStatus.setVisibility(View.GONE);
		} else {
			viewHolder.tvReadStatus.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * 
	 * @param item
	 *            消息实体
	 * @param viewHolder
	 *            holder whose photo view receives the image
	 */
	private void loadPhoto(NoticeItem item, ContentHolder viewHolder) {
		if (item.getPusherThumb() != null) {
			ImageLoader.getInstance().displayImage(
					item.getPusherThumb(),
					viewHolder.ivUserPhoto, options);
		} else {
			ImageLoader.getInstance().displayImage("drawable://"+R.drawable.default_user,
					viewHolder.ivUserPhoto,   options);
		}
	}

	/**
	 * Holds the looked-up child views so recycled rows skip findViewById.
	 */
	final static class ContentHolder {
		ImageView ivUserPhoto;
		TextView tvUserName;
		TextView tvDateStr;
		TextView tvContent;
		TextView tvReadStatus;

	}
}
