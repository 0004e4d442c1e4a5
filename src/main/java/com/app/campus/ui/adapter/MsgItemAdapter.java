/*
 * Renders notice entries as list rows. Each row shows the sender's avatar, gender icon, name,
 * school and emoji-converted content, plus a label for the kind of target, its creation time and
 * an unread marker. setData stores the list for getCount and fills the ArrayAdapter storage that
 * getItem reads. getView then binds one row at a time, reusing the ContentHolder saved in a
 * recycled row's tag, and calls updateSex only when the item's user info is non-null.
 */
package com.app.campus.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.model.NoticeItem;
import com.app.campus.util.C;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.hxim.SmileUtils;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MsgItemAdapter extends ArrayAdapter<NoticeItem> {
	private List<NoticeItem> items;
	private LayoutInflater layoutInflater;
	/**
	 * Placeholder image while loading, disk and memory caching, and RGB_565 decoding to halve
	 * bitmap memory.
	 */
	private DisplayImageOptions options;

	/**
	 * ivSex is bound to the view with id iv1.
	 */
	static final class ContentHolder {
		CircularImageView ivUserPhoto;
		ImageView ivSex;

		TextView tvUserName;
		TextView tvDateStr;
		TextView tvContent;
		TextView tvSchool;
		TextView tvFrom;
		TextView tvReadStatus ;

	}

	public MsgItemAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_2);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_holder_9)
				.cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
    /**
     * Target type codes that getView turns into the label shown in tvFrom.
     */
    private static  Integer TYPE_SOCIAL = 1;
    private static  Integer TYPE_ACTIVITY = 2;
    private static  Integer TYPE_ORG = 3;
	@Override
	public int getCount() {
		// Zero rows until setData has been called.
		return items == null?0:items.size();
	}

	/**
	 * clear and addAll notify observers by default, so the list view refreshes after new data.
	 */
	public void setData(List<NoticeItem> items) {
		this.items = items;
		clear();
		addAll(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        NoticeItem item = getItem(position);
		ContentHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.msg_list_item,
					null);
			viewHolder = new ContentHolder();
			viewHolder.ivUserPhoto = (CircularImageView) convertView
					.findViewById(R.id.ivUserPhoto);
			viewHolder.ivSex = (ImageView) convertView
					.findViewById(R.id.iv1);

			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			viewHolder.tvDateStr = (TextView) convertView
					.findViewById(R.id.tvDateStr);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			viewHolder.tvSchool = (TextView) convertView
					.findViewById(R.id.tvSchool);
			viewHolder.tvFrom = (TextView) convertView
					.findViewById(R.id.tvFrom);
            viewHolder.tvReadStatus = (TextView) convertView
                    .findViewById(R.id.tvReadStatus);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContentHolder) convertView.getTag();
		}
		if(item != null){
            // The avatar, sex, name, school and content are bound only when sender info is
            // present.
            if(item.getUserinfo() !=null){
			if(StringUtil.isNotBlank(item.getUserinfo().getThumb()))
				ImageLoader.getInstance().displayImage(item.getUserinfo().getThumb(), viewHolder.ivUserPhoto, options);
			else{
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.default_user, viewHolder.ivUserPhoto, options);
			}

                if(item.getUserinfo() !=null){
                updateSex(item, viewHolder);
                }

                // Null name and school clear their fields so a recycled row does not show old
                // values.
                if(item.getUserinfo().getRealName() !=null){
                    viewHolder.tvUserName.setText(item.getUserinfo().getRealName());
                }else{
                    viewHolder.tvUserName.setText("");
                }

                if(item.getUserinfo().getSchoolText() !=null){
                    viewHolder.tvSchool.setText(item.getUserinfo().getSchoolText());
                }else{
                    viewHolder.tvSchool.setText("");
                }

                if(item.getContent() !=null){
                    Spannable span = SmileUtils.getSmiledText(getContext(), item.getContent().toString());
                    viewHolder.tvContent.setText(span);
                }else{
                    viewHolder.tvContent.setText("");
                }
            }

            // A type equal to TYPE_ACTIVITY is labelled 活动, TYPE_SOCIAL 动态 and TYPE_ORG 组织; any
            // other code gives an empty label, as does a null code.
            if(item.getTarget()!=null){
                if(item.getTarget().getType() !=null){
                    String ss = "";
                    if(item.getTarget().getType() == TYPE_ACTIVITY ){
                        ss = "活动";
                    }else if(item.getTarget().getType() == TYPE_SOCIAL ){
                        ss = "动态";
                    }else if(item.getTarget().getType() == TYPE_ORG){
                        ss = "组织";
                    }
                    viewHolder.tvFrom.setText(ss);
                }else{
                    viewHolder.tvFrom.setText("");
                }
                // The date is set only when a target exists.
                viewHolder.tvDateStr.setText(item.getCreatedAt());
            }

            // The unread marker is hidden when the read flag equals C.STATUS_READ and shown for
            // any other value.
            if(item.getHasReaded().intValue() == C.STATUS_READ){
                viewHolder.tvReadStatus.setVisibility(View.GONE);
            }else{
                viewHolder.tvReadStatus.setVisibility(View.VISIBLE);
            }

		}
		return convertView;
	}

	/**
	 * Shows the male icon only for a non-null sex equal to C.SEX_MALE, and the female icon
	 * otherwise; the caller must ensure getUserinfo is non-null.
	 */
	private void updateSex(NoticeItem item, ContentHolder viewHolder) {
		if(item.getUserinfo().getSex() !=null &&item.getUserinfo().getSex() == C.SEX_MALE){
			viewHolder.ivSex.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.male));
		}else{
			viewHolder.ivSex.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.female));
		}
	}

}
