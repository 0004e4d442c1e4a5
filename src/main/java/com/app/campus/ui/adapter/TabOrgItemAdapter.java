/*
 * Builds list rows for organizations, each a circular thumbnail and a name. setData keeps the list
 * for getCount and copies it into the ArrayAdapter store read by getItem. getView inflates a row
 * once, caches its two views in a ContentHolder tag, and rebinds them for each position, loading
 * the image through the shared Universal Image Loader.
 */
package com.app.campus.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.model.OrgItem;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TabOrgItemAdapter extends ArrayAdapter<OrgItem> {
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;
	private List<OrgItem> items;

	public TabOrgItemAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_2);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shows a placeholder while loading, caches in memory and on disk, and decodes as RGB_565
		// to halve bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_holder_9)
				.cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// Counts the list from setData, so the count is zero until setData runs.
		return items == null ? 0 : items.size();
	}

	public void setData(List<OrgItem> l) {
		this.items = l;
		// Assigning items before refilling keeps getCount and getItem on the same elements.
		this.clear();
		this.addAll(l);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrgItem item = getItem(position);
		ContentHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.tab_org_list_item,
					null);
			viewHolder = new ContentHolder();
			viewHolder.ivOrg = (CircularImageView) convertView
					.findViewById(R.id.ivOrg);
			viewHolder.tvOrgName = (TextView) convertView
					.findViewById(R.id.tvOrgName);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ContentHolder) convertView.getTag();
		}

		if (item != null) {
			ImageLoader.getInstance().displayImage(item.getThumb(),
					viewHolder.ivOrg, options);
			// Concatenating with "" turns the name into a String; a null name shows as the text
			// "null".
			viewHolder.tvOrgName.setText("" + item.getName());

		}

		return convertView;
	}

	/**
	 * Caches the child views so recycled rows skip findViewById.
	 */
	final static class ContentHolder {
		CircularImageView ivOrg;
		TextView tvOrgName;

	}
}
