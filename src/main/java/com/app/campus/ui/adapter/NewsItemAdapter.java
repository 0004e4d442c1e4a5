/*
 * Shows news rows with thumbnail, title, summary and a "valuable" counter that the user can mark
 * once per item. setData keeps the caller's list for getCount and copies it into the adapter store
 * that getItem reads. Tapping the counter changes the NewsItem in place, redraws the count and
 * icon right away, and then passes the item to the OnClickValue listener.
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
import com.app.campus.model.NewsItem;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsItemAdapter extends ArrayAdapter<NewsItem> {

    /**
     * Registers the listener that doValue notifies after a row is marked valuable.
     */
    public void setOnClickValue(OnClickValue onClickValue) {
        this.onClickValue = onClickValue;
    }

    private LayoutInflater layoutInflater;
    /**
     * Caller-supplied list that getCount reads; setData copies the same items into the adapter
     * store used by getItem.
     */
    private List<NewsItem> items;
    private DisplayImageOptions options;
    private OnClickValue onClickValue;

    public NewsItemAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
        this.layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Thumbnail options: default_holder_9 while loading, memory and disk caching, RGB_565 at 2
        // bytes per pixel.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_holder_9)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Stores the list and replaces the adapter's contents with the same items so counts and
     * positions agree.
     */
    public void setData(List<NewsItem> items) {
        this.items = items;
        clear();
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ContentHolder viewHolder;

        final NewsItem it = getItem(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.tab_news_list_item, null);
            viewHolder = new ContentHolder();
            viewHolder.ivUserPhoto = (ImageView) convertView
                    .findViewById(R.id.ivNews);
            viewHolder.ivValue = (ImageView)convertView
                    .findViewById(R.id.ivValue);

            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tvName);
            viewHolder.tvContent = (TextView) convertView
                    .findViewById(R.id.tvContent);
            viewHolder.tvSubValueNum = (TextView)convertView
                    .findViewById(R.id.tvSubValueNum);
            viewHolder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContentHolder) convertView.getTag();
        }

        if (it != null) {
            // The date field always shows a fixed placeholder.
            viewHolder.tvDate.setText("--");
            viewHolder.tvName.setText(it.getTitle());
            viewHolder.tvContent.setText(it.getSummary());
            // The counter label includes the like count in parentheses, for example "(5)" when
            // getLikes returns 5.
            viewHolder.tvSubValueNum.setText("有价值(" + it.getLikes() + ")");

            updateValueImg(it, viewHolder.ivValue);

            ImageLoader.getInstance().displayImage(StringUtil.getBitMapUrlM(it.getThumb()), viewHolder.ivUserPhoto, options);

            // Final copies of this row's views for the listener below, so a tap updates the row
            // that was tapped.
            final ImageView ivValue = viewHolder.ivValue;
            final TextView tvValueNumTmp = viewHolder.tvSubValueNum;

            viewHolder.tvSubValueNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acts only while the item is not yet marked: with 5 likes a tap sets the
                    // flag, raises the count to 6, redraws the label and the blue icon, and
                    // notifies the listener; later taps do nothing.
                    if (!it.getIsValue()) {
                        //it.getIsValue() 设置之前值
                        it.setIsValue(!it.getIsValue());
                        if (it.getIsValue()) {
                            it.setLikes(it.getLikes() +  1);
                        } else {
                            if (it.getLikes() > 0) {
                                it.setLikes(it.getLikes() - 1);
                            }
                        }

                        tvValueNumTmp.setText("有价值(" + it.getLikes() +")");
                        updateValueImg(it, ivValue);
                        doValue(it);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Picks the blue icon for a marked item and the white one otherwise; it is called on every
     * bind so recycled rows show the right icon.
     */
    private void updateValueImg(NewsItem it, ImageView ivValue) {
        if (it.getIsValue()) {
            ivValue.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.value_blue));
        } else {
            ivValue.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.value_white));
        }
    }

    /**
     * Forwards the item only when both it and a listener are present.
     */
    private void doValue(NewsItem it) {
        if (it != null && onClickValue != null) {
            onClickValue.onClick(it);
        }
    }

    static final class ContentHolder {
        ImageView ivUserPhoto;
        ImageView ivValue;
        TextView tvName;
        TextView tvContent;
        TextView tvSubValueNum;
        TextView tvDate;
    }

    /**
     * Receives an item the user has just marked valuable; its flag and like count are already
     * updated.
     */
    public interface OnClickValue {
        void onClick(NewsItem it);
    }
}
