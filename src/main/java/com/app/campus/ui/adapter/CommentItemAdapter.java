/*
 * Binds comment records to list rows and lets the user like a comment over HTTP. Each row shows an
 * avatar, name, emoji-converted text, an optional quoted reply to a parent comment, a like count
 * and a time. setData sets both the items field, which getCount reads, and the ArrayAdapter
 * storage, which getItem reads, so the two stay in step. getView reuses rows through a
 * ContentHolder kept in the view tag and wires three click handlers: the like icon calls
 * likeComment, the avatar opens the author's profile screen, and the row itself goes to the
 * OnCommentClick listener if one is set. likeComment posts the logged-in user id with the comment
 * id and, on a successful reply, updates the bound item and the captured views in place.
 */
package com.app.campus.ui.adapter;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.BaseModel;
import com.app.campus.model.CommentItem;
import com.app.campus.ui.SomeUserInfoActivity;
import com.app.campus.util.AsyncHttpUtil;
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

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentItemAdapter extends ArrayAdapter<CommentItem> {
	/**
	 * List handed to setData; getCount uses its size, so the row count is zero until setData is
	 * first called.
	 */
	private List<CommentItem> items;
	private LayoutInflater layoutInflater;
	/**
	 * Avatar options: a placeholder while loading, disk and memory caching, and RGB_565 decoding,
	 * which uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options;


    /**
     * A null listener is allowed and makes row taps do nothing.
     */
    public void setOnCommentClick(OnCommentClick onCommentClick) {
        this.onCommentClick = onCommentClick;
    }

    private OnCommentClick onCommentClick;

	/**
	 * Receives the comment of the row that was tapped.
	 */
	public interface OnCommentClick{
	    public void onClick(CommentItem commentItem);
	}
	/**
	 * Child views of one inflated row, stored in the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	static final class ContentHolder {
		CircularImageView ivUserPhoto;
		ImageView ivLike;

		TextView tvName;
		TextView tvContent;
		TextView tvReplyContent;
		TextView tvLikeNum;
        TextView tvCommentNum ;
        TextView tvTime ;
	}

	/**
	 * The simple_list_item_2 resource given to super is not used for rows, because getView
	 * inflates comment_list_item itself.
	 */
	public CommentItemAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_2);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_holder_9)
				.cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return items == null?0:items.size();
	}

	/**
	 * Keeps the list for getCount and copies its elements into the adapter's own storage; clear
	 * and addAll notify observers by default, so the list view refreshes.
	 */
	public void setData(List<CommentItem> items) {
		this.items = items;
		clear();
		addAll(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
        final CommentItem item = getItem(position);
        // The comment this one replies to, or null for a top-level comment.
        final CommentItem parentItem = item.getParent();
		ContentHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.comment_list_item,
					null);
			viewHolder = new ContentHolder();
			viewHolder.ivUserPhoto = (CircularImageView) convertView
					.findViewById(R.id.ivUserPhoto);
			viewHolder.ivLike = (ImageView) convertView
					.findViewById(R.id.ivLike);

			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
            viewHolder.tvContent = (TextView) convertView
                    .findViewById(R.id.tvContent);
			viewHolder.tvReplyContent = (TextView) convertView
					.findViewById(R.id.tvReplyContent);
            viewHolder.tvLikeNum = (TextView) convertView
                    .findViewById(R.id.tvLikeNum);
            viewHolder.tvTime = (TextView) convertView
                    .findViewById(R.id.tvTime);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContentHolder) convertView.getTag();
		}
		if(item != null){
			// With a blank thumb URL any pending load on the recycled view is cancelled first, so
			// a late image from an earlier row cannot replace the default avatar.
			if(StringUtil.isNotBlank(item.getThumb()))
	        ImageLoader.getInstance().displayImage(item.getThumb(), viewHolder.ivUserPhoto, options);
			else{
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivUserPhoto);
				viewHolder.ivUserPhoto.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.default_user));
			}
			viewHolder.tvName.setText(item.getRealName());
            // A null text clears the field so a recycled row does not keep the previous comment's
            // content.
            if(item.getText()!=null) {
                Spannable span = SmileUtils.getSmiledText(getContext(), item.getText().toString());
                viewHolder.tvContent.setText(span);
            }else{
                viewHolder.tvContent.setText("");
            }

			viewHolder.tvReplyContent.setText("");
			if(parentItem ==null){
                viewHolder.tvReplyContent.setVisibility(View.GONE);
            }else{
                // The quote is the reply prefix, the parent's name, a colon, a line break, then
                // the parent's text or nothing if it is null; a parent named A with text hi gives
                // 回复A : \n hi.
                Spannable span = SmileUtils.getSmiledText(getContext(), "回复"+parentItem.getRealName()+
                        " : \n "+(parentItem.getText()==null?"":parentItem.getText().toString()));
                // 设置内容
                viewHolder.tvReplyContent.setText(span);
                viewHolder.tvReplyContent.setVisibility(View.VISIBLE);

            }
            // A null like count shows as 0.
            viewHolder.tvLikeNum.setText(item.getLikeNum() ==null?"0":""+item.getLikeNum());
            viewHolder.tvTime.setText(item.getTime());

			// The icon follows the item's liked flag, which the like handler below sets.
			if(item.isLiked()){
				viewHolder.ivLike.setImageDrawable(Qk.getDrawable(getContext(),R.drawable.like_red)) ;
			}else{
				viewHolder.ivLike.setImageDrawable(Qk.getDrawable(getContext(),R.drawable.like_grey)) ;
			}
		}
		// Final copies so the anonymous listener can reach this row's views; each bind installs a
		// new listener, so a recycled row acts on the item it now shows.
		final ImageView ivLike = viewHolder.ivLike;
		final TextView tvLikeNum = viewHolder.tvLikeNum;
		viewHolder.ivLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before the request is sent, so a second tap while the request is
				// pending shows the already-liked toast instead of posting again.
				if(!item.isLiked()){
					item.setIsLiked(true);
                    if(item.getId() !=null)
						likeComment(item.getId().toString(),ivLike,item,tvLikeNum);
				}else{
					ToastUtil.toastShort(getContext(),"你已经点过赞了");
				}
			}
		});

		// Placeholder items keep their slot and take up space but are drawn invisible.
		if(item.isHolder()){
			convertView.setVisibility(View.INVISIBLE);
		}else{
			convertView.setVisibility(View.VISIBLE);
		}

		viewHolder.ivUserPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the comment author's id to the profile screen under the PARAM_ID key.
				intent.putExtra("PARAM_ID", item.getUserId());
				intent.setClass(getContext(), SomeUserInfoActivity.class);
				getContext().startActivity(intent);
			}
		});
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCommentClick !=null){
                    onCommentClick.onClick(item);
                }
            }
        });
		return convertView;
	}


	/**
	 * The views and item passed in are the ones captured when the row was tapped; the response
	 * callbacks update them directly instead of rebinding the list.
	 */
	private void likeComment(String commentId, final ImageView ivLike ,final CommentItem item,final TextView tvLikeNum) {
        RequestParams params = new RequestParams();
        // Reads the user id from the stored login result, so a login result must exist when a like
        // is sent.
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("commentId", commentId);
        AsyncHttpUtil.post(Urls.Activity.COMMENT_LIKE, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject res) {
                super.onSuccess(statusCode, headers, res);
                LogUtil.outSuccess(Urls.Activity.COMMENT_LIKE);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));
                // A response counts only with status 200 and a non-null body; otherwise nothing is
                // shown.
                if (!isSuccess(statusCode, res)) {
                } else {
                    String responseString = res.toString();
                    Gson gson = new Gson();
                    // The body is parsed again as a BaseModel, and its isSuccess decides between
                    // the liked toast and the generic error toast.
                    BaseModel result = gson.fromJson(responseString,
                            BaseModel.class);
                    if (result != null && result.isSuccess()) {
                        ToastUtil.toastShort(getContext(),"已点赞");
						ivLike.setImageDrawable(Qk.getDrawable(getContext(),R.drawable.like_red));
                        // Treats a null count as 0, so null becomes 1 and 4 becomes 5, then writes
                        // the new count straight to the captured TextView.
                        item.setLikeNum((item.getLikeNum() == null ? 0 : item.getLikeNum()) + 1);
                        tvLikeNum.setText(""+item.getLikeNum());
                    } else {
                        ToastUtil.toastShort(getContext(), Qk.getText(
                                getContext(), R.string.common_itf_exception));
                    }
                }

            }

            private boolean isSuccess(int statusCode, JSONObject res) {
                boolean result = false;
                if (statusCode == 200 && res != null) {
                    result = true;
                }
                return result;
            }

            // All three failure overloads show the same generic interface-error message, whether
            // the error body came as a string, an object or an array.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.toastShort(getContext(), Qk.getText(
                        getContext(), R.string.common_itf_exception));
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.toastShort(getContext(), Qk.getText(
                        getContext(), R.string.common_itf_exception));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                ToastUtil.toastShort(getContext(), Qk.getText(
                        getContext(), R.string.common_itf_exception));
            }



        });
    }
}
