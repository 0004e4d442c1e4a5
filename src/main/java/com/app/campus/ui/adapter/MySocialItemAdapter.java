/*
 * Lists the user's own social posts and lets each one be deleted after a confirm dialog. setData
 * keeps the caller's list for getCount and copies it into the ArrayAdapter store that getItem
 * reads. getView binds avatar, optional content image, text with emoticons, counters and topic,
 * and wires the delete button of each row. deleteSocial sends a DELETE request and, on a
 * successful reply, only notifies the registered OnDelete listener, which has to refresh the data
 * itself, for example through setData.
 */
package com.app.campus.ui.adapter;

import com.app.campus.util.Urls;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.callback.DialogCallBack;
import com.app.campus.model.BaseModel;
import com.app.campus.model.SocialItem;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.CustomDialogUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.app.campus.util.hxim.SmileUtils;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MySocialItemAdapter extends ArrayAdapter<SocialItem> {

    /**
     * Registers the listener that updateList calls after the server confirms a deletion; with none
     * registered the list is left unchanged.
     */
    public void setOnDelete(OnDelete onDelete) {
        this.onDelete = onDelete;
    }

    /**
     * Callback for a post that was deleted on the server; the adapter does not remove the item
     * itself.
     */
    public interface OnDelete {
        void onItemDelete(SocialItem item);
    }

    private LayoutInflater layoutInflater;
    private OnDelete onDelete;
    /**
     * Caller-supplied list that getCount reads, while getItem reads the ArrayAdapter copy made in
     * setData.
     */
    private List<SocialItem> items;
    private DisplayImageOptions options;
    private DisplayImageOptions roundedOptions;

    public MySocialItemAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
        this.layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Shared options for the avatar and the content image: default_holder_9 while loading,
        // memory and disk caching, RGB_565 at 2 bytes per pixel.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_holder_9)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Same settings as options, plus corners rounded with a radius of 15 pixels.
        this.roundedOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_holder_9)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(15))
                .build();
    }

    @Override
    public int getCount() {
        // Zero rows until setData has supplied a list.
        return items == null ? 0 : items.size();
    }


    /**
     * Stores the list, then replaces the adapter contents with the same items so positions match
     * getCount.
     */
    public void setData(List<SocialItem> items) {
        this.items = items;
        clear();
        addAll(items);
    }


    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ContentHolder viewHolder;

        // Views are looked up only when a row is first inflated; later binds reuse the holder
        // stored in the tag.
        final SocialItem item = getItem(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.my_social_list_item, null);
            viewHolder = new ContentHolder();
            viewHolder.ivUserPhoto = (CircularImageView) convertView
                    .findViewById(R.id.ivUserPhoto);
            viewHolder.ivContent = (ImageView) convertView
                    .findViewById(R.id.ivContent);
            viewHolder.tvUserName = (TextView) convertView
                    .findViewById(R.id.tvUserName);
            viewHolder.tvSchool = (TextView) convertView
                    .findViewById(R.id.tvSchool);

            viewHolder.tvFromTopic = (TextView) convertView
                    .findViewById(R.id.tvFromTopic);

            viewHolder.tvContent = (TextView) convertView
                    .findViewById(R.id.tvContent);

            viewHolder.tvLikeNum = (TextView) convertView
                    .findViewById(R.id.tvLikeNum);
            viewHolder.tvCommentNum = (TextView) convertView
                    .findViewById(R.id.tvCommentNum);
            viewHolder.tvLastCommentDate = (TextView) convertView
                    .findViewById(R.id.tvLastCommentDate);
            viewHolder.tvDelete = (TextView) convertView
                    .findViewById(R.id.tvDelete);
            viewHolder.llFollowers = (LinearLayout) convertView
                    .findViewById(R.id.llFollowers);
            viewHolder.llFromTopic = (LinearLayout) convertView
                    .findViewById(R.id.llFromTopic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContentHolder) convertView.getTag();
        }

        if (item != null) {
            // With no user thumbnail, any pending load on the recycled view is cancelled so it
            // cannot replace the default_user picture.
            if (StringUtil.isNotBlank(item.getUserThumb())) {
                ImageLoader.getInstance().displayImage(item.getUserThumb(), viewHolder.ivUserPhoto, options);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivUserPhoto);
                viewHolder.ivUserPhoto.setImageDrawable(Qk.getDrawable(getContext(),
                        R.drawable.default_user));
            }

            // The content image load starts even for a blank thumb; the visibility check below
            // then hides the view so the row collapses.
            ImageLoader.getInstance()
                    .displayImage(
                            item.getThumb(),
                            viewHolder.ivContent,
                            options
                    );

            if (StringUtil.isBlank(item.getThumb())) {
                viewHolder.ivContent.setVisibility(View.GONE);
            } else {
                viewHolder.ivContent.setVisibility(View.VISIBLE);
            }

            viewHolder.tvUserName.setText(item.getRealName());
            viewHolder.tvSchool.setText(item.getSchoolName());

            // Post text goes through SmileUtils.getSmiledText to build a Spannable for display;
            // missing text clears the view so a recycled row shows no old text.
            if (item == null || item.getText() == null) {
                viewHolder.tvContent.setText("");
            } else {
                Spannable span = SmileUtils.getSmiledText(getContext(), item.getText().toString());
                viewHolder.tvContent.setText(span);
            }


            // Numeric counters are turned into text by appending an empty string; 7 likes shows as
            // "7".
            viewHolder.tvLikeNum.setText(item.getLikeNum() + "");
            viewHolder.tvCommentNum.setText(item.getCommentNum() + "");
            viewHolder.tvLastCommentDate.setText(item.getCommentTime());

            // A new listener on every bind captures this row's item, so deleting acts on the post
            // the row shows now.
            viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(item == null) {
                        return;
                    }

                    DialogCallBack callBack = new DialogCallBack() {
                        @Override
                        public void call() {
                            deleteSocial(item);
                        }
                    };
                    String title = "删除";
                    String message = "您确定删除吗？";
                    // Only a confirm callback is passed; it runs deleteSocial, and no negative
                    // callback is given.
                    CustomDialogUtil.showDialog(getContext(), title, message, false, callBack, null);
                }
            });

            // A topic is shown wrapped in hash signs, so topic text "sports" becomes "#sports#";
            // without one the whole topic area is hidden and its text cleared.
            if (StringUtil.isNotBlank(item.getTopicText())) {
                viewHolder.llFromTopic.setVisibility(View.VISIBLE);
                viewHolder.tvFromTopic.setVisibility(View.VISIBLE);
                viewHolder.tvFromTopic.setText("#" + item.getTopicText() + "#");
            } else {
                viewHolder.llFromTopic.setVisibility(View.GONE);
                viewHolder.tvFromTopic.setVisibility(View.GONE);
                viewHolder.tvFromTopic.setText("");
            }
        } else {
            // Logged when getItem returns null; the row then keeps whatever it showed before.
            Log.d("log", "item is empty");
        }

        return convertView;
    }

    //删除一条动态
    private void deleteSocial(final SocialItem item) {
        // Sends the logged-in user's id and the post id as writingId, so a login result must
        // exist.
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("writingId", item.getId());

        AsyncHttpUtil.delete(getContext(), Urls.Social.DELETE_MY_SOCIAL, params, new JsonHttpResponseHandler() {

            // Progress dialog owned by this one request, created in onStart.
            ProgressDialog pd = null;

            @Override
            public void onStart() {
                super.onStart();
                pd = new ProgressDialog(getContext());
                pd.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);

                LogUtil.outSuccess(Urls.Social.DELETE_MY_SOCIAL);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));

                // A non-200 status or a null body ends handling here without any toast.
                if (!isSuccess(statusCode, res))
                    return;

                String responseString = res.toString();
                Gson gson = new Gson();
                // The body is parsed into BaseModel; only its success flag leads to the "deleted"
                // toast and the OnDelete notification.
                BaseModel result = gson.fromJson(responseString, BaseModel.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.toastShort(getContext(), "已删除");
                    updateList(item);
                } else {
                    ToastUtil.toastShort(getContext(), "调用删除接口失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                closePd();
            }

            // Called from onFinish and from each failure overload, so it can run twice for one
            // request; the isShowing check makes the second call do nothing.
            private void closePd() {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }

            private boolean isSuccess(int statusCode, JSONObject res) {
                // True only for HTTP 200 with a non-null JSON body.
                if (statusCode != 200 || res == null)
                    return false;

                return true;
            }

            // All three failure overloads show the same generic interface-error message and close
            // the progress dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                ToastUtil.toastShort(getContext(), Qk.getText(getContext(),
                        R.string.common_itf_exception));
                closePd();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                ToastUtil.toastShort(getContext(), Qk.getText(getContext(),
                        R.string.common_itf_exception));
                closePd();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                ToastUtil.toastShort(getContext(), Qk.getText(getContext(),
                        R.string.common_itf_exception));
                closePd();
            }
        });
    }

    /**
     * Hands the deleted item to the registered listener; the adapter's own lists are not changed
     * here.
     */
    private void updateList(SocialItem item) {
        if(onDelete != null) {
            onDelete.onItemDelete(item);
        }
    }

    /**
     * Cached child views of one row, created once per inflated row and kept in the view's tag.
     */
    static final class ContentHolder {
        CircularImageView ivUserPhoto;
        ImageView ivContent;
        TextView tvUserName;
        TextView tvSchool;

        TextView tvFromTopic;
        TextView tvContent;

        TextView tvLikeNum;
        TextView tvCommentNum;
        TextView tvLastCommentDate;
        TextView tvDelete;

        LinearLayout llFollowers;
        LinearLayout llFromTopic;
    }

}
