/*
 * Binds a list of activity entries to rows of one inflated layout, drawn either in a tab style or
 * in a "my activities" style chosen by displayType, with an optional banner header of up to two
 * images on the first row only. Callers set options through the setters and supply rows through
 * setData; getView reads these fields each time a row is bound. On "my activities" rows the remove
 * button opens a confirmation dialog and then sends an HTTP DELETE, either to quit the activity
 * when cateCode is "joined" or to cancel interest otherwise. A success reply shows a toast and
 * passes the item to OnDelete so the owner can drop it. Tapping a banner image opens a web view
 * screen with that banner's URL.
 */
package com.app.campus.ui.adapter;

import com.app.campus.util.Urls;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.callback.DialogCallBack;
import com.app.campus.config.ConfigData;
import com.app.campus.model.ActivityItem;
import com.app.campus.model.BannerItem;
import com.app.campus.model.LoginResult;
import com.app.campus.model.UserInfo;
import com.app.campus.ui.CommonWebViewActivity;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.CustomDialogUtil;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter whose row count comes from its own items field while rows are fetched through the
 * ArrayAdapter storage, so both must be filled together by setData.
 */
public class ActivityItemAdapter extends ArrayAdapter<ActivityItem>{
	
	private LayoutInflater layoutInflater;
	private List<ActivityItem> items;
	private DisplayImageOptions options;
	private DisplayImageOptions roundedOptions;
	/**
	 * Called only after the server reports success for a quit or cancel request; when null, a
	 * success still shows its toast but nothing else is told.
	 */
	private OnDelete onDelete;
	private boolean isShowBanner = true;
	/**
	 * Starts as an empty list so the size checks in showBannerView work before setBannerItems is
	 * called; only the first two entries are ever shown.
	 */
	private List<BannerItem> bannerItems = new ArrayList<BannerItem>();
	private boolean isShowBottomDivider = false;
	// 1 shows the tab layout, anything else the "my activities" layout
	private int displayType = 0;
	/**
	 * Compared with "joined" in getView to choose between quitting the activity and cancelling
	 * interest.
	 */
	private String cateCode = "";
	
	/**
	 * Callback to the adapter's owner for removing an entry once its server request has succeeded.
	 */
	public static interface OnDelete{
		public void onItemDelete(ActivityItem entity);
	}
	
	public void setOnDelete(OnDelete onDelete) {
		this.onDelete = onDelete;
	}
	
	public void setIsShowBottomDivider(boolean isShowBottomDivider) {
		this.isShowBottomDivider = isShowBottomDivider;
	}
	
	public void setCateCode(String cateCode) {
		this.cateCode = cateCode;
	}
	
	public void setBannerItems(List<BannerItem> bannerItems) {
		this.bannerItems = bannerItems;
	}
	
	public void setIsShowBanner(boolean isShowBanner) {
		this.isShowBanner = isShowBanner;
	}
	
	public void setDisplayType(int dType){
		this.displayType = dType;
	}
	
	/**
	 * Reads the items field rather than the superclass list, so the adapter shows zero rows until
	 * setData has been called.
	 */
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	/**
	 * Stores the list and also copies it into the ArrayAdapter storage, because getItem reads that
	 * storage while getCount reads the field; clear and addAll also notify the list view of the
	 * change.
	 */
	public void setData(List<ActivityItem> items){
		this.items = items;
		super.clear();
		super.addAll(items);
	}
	
	/**
	 * The layout passed to super is not what rows are built from, since getView inflates its own
	 * layout. Both image option sets cache on disk and in memory and decode as RGB_565; the second
	 * one also rounds corners with a radius of 15 for banner images.
	 */
	public ActivityItemAdapter(Context context) {
		super(context,android.R.layout.simple_list_item_2);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)  
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		roundedOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)  
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(15))
			.build();
	}
	
	/**
	 * Uses the holder pattern: a new row view is inflated once and its child views are cached in
	 * the tag. Because views are recycled, each visibility set in one branch is reset in the other
	 * branch.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ContentHolder viewHolder;
		final ActivityItem item = getItem(position);
		if (convertView == null) { 
			convertView = layoutInflater.inflate(R.layout.tab_activity_list_item,null);
			viewHolder = new ContentHolder();
			viewHolder.ivContent = (ImageView) convertView.findViewById(R.id.ivContent);
			viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			viewHolder.tvDateStr = (TextView) convertView.findViewById(R.id.tvDateStr);
			viewHolder.tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.tvInterestNum = (TextView) convertView.findViewById(R.id.tvInterestNum);
			viewHolder.tvJoinNum = (TextView) convertView.findViewById(R.id.tvJoinNum);
			viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
			viewHolder.rlForTab = (RelativeLayout) convertView.findViewById(R.id.rlForTab);
			viewHolder.rlForMyAct = (RelativeLayout) convertView.findViewById(R.id.rlForMyAct);
			viewHolder.llBottomDivider = (LinearLayout) convertView.findViewById(R.id.llBottomDivider);
			viewHolder.llHeaderView = (LinearLayout) convertView.findViewById(R.id.llHeaderView);
			viewHolder.ivHeader1 = (ImageView) convertView.findViewById(R.id.ivHeader1);
			viewHolder.ivHeader2 = (ImageView) convertView.findViewById(R.id.ivHeader2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContentHolder) convertView.getTag();
		}
		
		if(item !=null){
			// Only the first row carries the banner header; other rows hide it so a recycled
			// first-row view does not keep showing it.
			if(position == 0){
				showBannerView(viewHolder);
			}else{
				viewHolder.llHeaderView.setVisibility(View.GONE);
			}
			
			if(displayType == 1){
				viewHolder.rlForTab.setVisibility(View.VISIBLE);
				viewHolder.rlForMyAct.setVisibility(View.GONE);
			}else {
				viewHolder.rlForTab.setVisibility(View.GONE);
				viewHolder.rlForMyAct.setVisibility(View.VISIBLE);
				
				// The "joined" list quits the activity; any other cateCode cancels interest
				// through doUnLike.
				if(cateCode.equals("joined")){
					viewHolder.tvDelete.setText("删除");
					viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clicking sends nothing by itself; the request only starts through
							// the callback handed to the dialog.
							DialogCallBack callBack = new DialogCallBack() {
								@Override
								public void call() {
									doQuitActivity(item);
								}
							};
							String title = "退出活动";
							String message = "确定退出活动吗";
							CustomDialogUtil.showDialog(getThis(), title, message, false, callBack, null);	
						}
					});
				}else{
					viewHolder.tvDelete.setText("取消");
					viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogCallBack callBack = new DialogCallBack() {
								@Override
								public void call() {
									doUnLike(item);
								}
							};
							String title = "退出活动";
							String message = "确定退出活动吗";
							CustomDialogUtil.showDialog(getThis(), title, message, false, callBack, null);	
						}
					});
				}
				
			}
			
			// A blank thumb hides the image so the row collapses instead of showing a stale
			// picture from a recycled view.
			if(StringUtil.isNotBlank(item.getThumb())){
				ImageLoader.getInstance().displayImage(item.getThumb(),viewHolder.ivContent,options);
				viewHolder.ivContent.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivContent.setVisibility(View.GONE);
			}
			viewHolder.tvTitle.setText(item.getTitle());
			viewHolder.tvDateStr.setText(item.getTimeRange());
			viewHolder.tvType.setText(item.getCategoryName());
			viewHolder.tvPlace.setText(item.getAddress());
			// Null counts are shown as "0", e.g. a null likeNum gives the text "感兴趣 0".
			viewHolder.tvJoinNum.setText("已加入 " + (item.getJoinNum() == null ? "0" : item.getJoinNum()));
			viewHolder.tvInterestNum.setText("感兴趣 " + (item.getLikeNum() == null ? "0" : item.getLikeNum()));
			viewHolder.tvContent.setText(item.getContent());
			viewHolder.tvStatus.setText(ConfigData.getActivityStatus(item.getStatus()));
			
			// Category colour depends on row position, not on the category itself.
			updateCategoryStyle(position, viewHolder);
			updateStatusStyle(item, viewHolder);
		}
		// Runs even when the item is null, so the divider always matches isShowBottomDivider.
		updateBottomDivider(viewHolder);
		return convertView;
	}

	private void updateBottomDivider(ContentHolder viewHolder) {
		if(!isShowBottomDivider){
			viewHolder.llBottomDivider.setVisibility(View.GONE);
		}else{
			viewHolder.llBottomDivider.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Picks a background by status; a status matching none of the four constants leaves the
	 * background as it was, which on a recycled view is the previous row's.
	 */
	@SuppressLint("NewApi")
	private void updateStatusStyle(ActivityItem item, ContentHolder viewHolder) {
		if(item.getStatus() == C.ACT_STATUS_JOIN){
			viewHolder.tvStatus.setBackgroundDrawable(Qk.getDrawable(getContext()
					,R.drawable.status_style_join));
		}else if(item.getStatus() == C.ACT_STATUS_ING){
			viewHolder.tvStatus.setBackgroundDrawable(Qk.getDrawable(getContext()
					,R.drawable.status_style_ing));
		}else if(item.getStatus() == C.ACT_STATUS_FINISH){
			viewHolder.tvStatus.setBackgroundDrawable(Qk.getDrawable(getContext()
					,R.drawable.status_style_finish));
		}else if(item.getStatus() == C.ACT_STATUS_NOT_START){
			viewHolder.tvStatus.setBackgroundDrawable(Qk.getDrawable(getContext()
					,R.drawable.status_style_not_start));
		}
	}

	/**
	 * Cycles backgrounds by position modulo 4, e.g. position 5 gives 1 and uses
	 * activity_category_2; positions with remainder 2 and 3 both use activity_category_3.
	 */
	@SuppressLint("NewApi")
	private void updateCategoryStyle(int position, ContentHolder viewHolder) {
		if(position % 4 == 0){
			viewHolder.tvType.setBackgroundDrawable(Qk.getDrawable(getContext()
					,R.drawable.activity_category_1));
		}else if(position % 4 == 1){
			viewHolder.tvType.setBackgroundDrawable(Qk.getDrawable(getContext()
					,R.drawable.activity_category_2));
		}else if(position % 4 == 2){
			viewHolder.tvType.setBackgroundDrawable(Qk.getDrawable(getContext()
					,R.drawable.activity_category_3));
		}else if(position % 4 == 3){
			viewHolder.tvType.setBackgroundDrawable(Qk.getDrawable(getContext()
					,R.drawable.activity_category_3));
		}
	}

	/**
	 * Sends the logged-in user's id and the activity id as a DELETE. The reply is parsed as
	 * LoginResult only to read its success flag.
	 */
	private void doQuitActivity(final ActivityItem item) {
		RequestParams params = new RequestParams();
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		params.put("activityId", item.getId());
		AsyncHttpUtil.delete(getContext(), Urls.Activity.QUIT_ACT, params, new JsonHttpResponseHandler() {
			// Kept on the handler so onFinish can dismiss the same dialog that onStart opened.
			ProgressDialog pd;
			@Override
			public void onStart() {
				super.onStart();
		        pd = new ProgressDialog(getThis());
		        pd.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Activity.QUIT_ACT);
				LogUtil.out("res is:"+(res == null ? "null" : res.toString()));
				// Only a 200 status with a non-null body is parsed; any other result reaching
				// onSuccess ends without a message.
				if(isSuccess(statusCode,res)){
					String responseString = res.toString();
					Gson gson = new Gson();
					LoginResult loginResult = gson.fromJson(responseString,LoginResult.class);
					if(loginResult != null && loginResult.isSuccess()){
						ToastUtil.toastShort(getThis(), "已经退出活动");
						if(onDelete != null){
							onDelete.onItemDelete(item);
						}
					}else{
						ToastUtil.toastShort(getThis(), "退出活动失败");
					}
				}
			}
			private boolean isSuccess(int statusCode,JSONObject res) {
				return statusCode == 200 && res != null;
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// All three failure overloads show the same generic interface-error message,
				// whatever form the error body takes.
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONArray errorResponse) {
				ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
			}
			@Override
			public void onFinish() {
				super.onFinish();
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
			}
		});
	}

	/**
	 * Gives the adapter's context inside anonymous listeners and handlers, where this would name
	 * the inner object.
	 */
	private Context getThis() {
		return getContext();
	}

	/**
	 * With banners enabled, one banner item loads ivHeader1, hides ivHeader2 and shows the header;
	 * two items load both images.
	 */
	private void showBannerView(ContentHolder viewHolder) {
		if(!isShowBanner){
			viewHolder.llHeaderView.setVisibility(View.GONE);
		}else{
			if(bannerItems.size() > 0){
				ImageLoader.getInstance().displayImage(bannerItems.get(0).getThumb(),viewHolder.ivHeader1,roundedOptions);
				viewHolder.ivHeader1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The list is read at click time, so a later setBannerItems changes which
						// URL opens.
						startWebview(bannerItems.get(0).getUrl());
					}
				});
				viewHolder.ivHeader1.setVisibility(View.VISIBLE);
			}
			
			if(bannerItems.size() > 1){
				ImageLoader.getInstance().displayImage(bannerItems.get(1).getThumb(),viewHolder.ivHeader2,roundedOptions);
				viewHolder.ivHeader2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startWebview(bannerItems.get(1).getUrl());
					}
				});
				viewHolder.ivHeader2.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivHeader2.setVisibility(View.GONE);
			}
			
			if(bannerItems != null && bannerItems.size() > 0){
				viewHolder.llHeaderView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Passes a fixed page title and the banner URL as extras to the web view screen.
	 */
	private void startWebview(String url) {
		Intent intent = new Intent(getContext(),CommonWebViewActivity.class);
		intent.putExtra("PARAM_TITLE", "图文内容");
		intent.putExtra("PARAM_URL", url);
		getContext().startActivity(intent);
	}
	
	/**
	 * Does nothing when the item has no id. Unlike quitting, no progress dialog is shown, and the
	 * reply is parsed as UserInfo only for its success flag; a reply without success shows the
	 * generic error message.
	 */
	private void doUnLike(final ActivityItem item) {
		if(item.getId() != null){
			RequestParams params = new RequestParams();
			params.put("activityId", item.getId());
			params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
			AsyncHttpUtil.delete(getThis(), Urls.Activity.LIKE_CANCEL, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject res) {
					super.onSuccess(statusCode, headers, res);
					LogUtil.outSuccess(Urls.Activity.LIKE_CANCEL);
					LogUtil.out("res is:"+(res == null ? "null" : res.toString()));
					if(isSuccess(statusCode,res)){
						String responseString = res.toString();
						Gson gson = new Gson();
						UserInfo userInfo = gson.fromJson(responseString,UserInfo.class);
						if(userInfo != null && userInfo.isSuccess()){
							ToastUtil.toastShort(getThis(), "操作成功");
							if(onDelete != null){
								onDelete.onItemDelete(item);
							}
						}else{
							ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
						}
					}
				}
				private boolean isSuccess(int statusCode,JSONObject res) {
					return statusCode == 200 && res != null;
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
					ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONArray errorResponse) {
					ToastUtil.toastShort(getThis(), Qk.getText(getThis(), R.string.common_itf_exception));
				}
			});
		}
	}
	
	/**
	 * Holds the child views of one row so findViewById runs only when the row is first inflated;
	 * it is stored as the row view's tag.
	 */
	static final class ContentHolder {
		ImageView ivContent;
		TextView tvType;
		TextView tvDateStr;
		TextView tvPlace;
		TextView tvStatus;
		TextView tvTitle;
		TextView tvContent;
		TextView tvJoinNum;
		TextView tvDelete;
		TextView tvInterestNum;
		ImageView ivHeader1;
		ImageView ivHeader2;
		LinearLayout llBottomDivider;
		RelativeLayout rlForTab;//tab页面
		RelativeLayout rlForMyAct;//cate列表页面
		LinearLayout llHeaderView;//banner view
	}
	
	
}
