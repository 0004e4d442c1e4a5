/*
 * Binds a list of social posts to list rows, reusing each row's views through a holder kept in the
 * row's tag. When the banner is enabled, row 0 also shows up to two banner images that open a web
 * page. Each row shows the author, an optional picture, a topic tag, counts and a strip of liker
 * avatars sized to fit the row's free width. Tapping the like icon flips the post's state, then
 * sends a POST or DELETE; on success the callback updates the post's liker list and count and
 * redraws that row's strip. getView records each row's avatar cap in maxNumMap, and the like
 * callbacks read it back.
 */
package com.app.campus.ui.adapter;

import com.app.campus.util.Urls;

import android.content.Context;
import android.content.Intent;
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
import com.app.campus.model.BannerItem;
import com.app.campus.model.BaseModel;
import com.app.campus.model.SocialItem;
import com.app.campus.model.UserInfo;
import com.app.campus.ui.CommonWebViewActivity;
import com.app.campus.ui.SomeUserInfoActivity;
import com.app.campus.ui.TopicDetailActivity;
import com.app.campus.ui.UserListActivity;
import com.app.campus.util.AsyncHttpUtil;
import com.app.campus.util.C;
import com.app.campus.util.LogUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.app.campus.util.SysUtil;
import com.app.campus.util.ToastUtil;
import com.app.campus.util.hxim.SmileUtils;
import com.easemob.util.DensityUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabSocialItemAdapter extends ArrayAdapter<SocialItem> {

	private LayoutInflater layoutInflater;
	/**
	 * Shows a placeholder while loading, caches on disk and in memory, and decodes to RGB_565,
	 * which uses 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions options;
	/**
	 * Same as options, but draws corners with radius 15; only the banner images use it.
	 */
	private DisplayImageOptions roundedOptions;
	/**
	 * getCount reads this list's size, while getItem reads ArrayAdapter's own copy, so both must
	 * be filled together through setData.
	 */
	private List<SocialItem> items;		  
	private boolean isShowBottomDivider = false;
	/**
	 * Only read when row 0 is bound.
	 */
	private boolean isShowBanner=true;
	/**
	 * Starts empty rather than null, so showBannerView can call size() before any setBannerItems
	 * call.
	 */
	private List<BannerItem> bannerItems=new ArrayList<BannerItem>();
	/**
	 * Maps a row position to how many liker avatars fit in that row. updateLikeUsers writes it
	 * during getView, and the like and unlike callbacks read it to rebuild the strip with the same
	 * cap.
	 */
	private Map<Integer,Integer> maxNumMap=new HashMap<Integer,Integer>();

	public TabSocialItemAdapter(Context context) {
		// getView inflates its own layout, so the layout passed here is never used for rows.
		super(context, android.R.layout.simple_list_item_2);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_holder_9)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		roundedOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_holder_9)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(15))
				.build();
	}

	
	/**
	 * 0 代表无数据
	 */
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Keeps the reference for getCount and replaces the adapter's contents; by default, clear and
	 * addAll each notify the list that the data changed.
	 */
	public void setData(List<SocialItem> items) {
		this.items = items;
		clear();
		addAll(items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		final SocialItem item = this.getItem(position);		
		final ContentHolder viewHolder;
		// A new row is inflated and its views looked up once; a recycled row takes its holder from
		// the tag. Every visible state must therefore be set on each bind, which is why each
		// branch below has an else.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.tab_social_list_item,null);
			viewHolder = new ContentHolder();
			viewHolder.ivUserPhoto=(CircularImageView)convertView.findViewById(R.id.ivUserPhoto);
			viewHolder.ivContent=(ImageView)convertView.findViewById(R.id.ivContent);
			viewHolder.ivLikeToggle=(ImageView)convertView.findViewById(R.id.ivLikeToggle);
			viewHolder.ivSex=(ImageView)convertView.findViewById(R.id.ivSex);
			
			viewHolder.tvFromTopic=(TextView)convertView.findViewById(R.id.tvFromTopic);
			viewHolder.tvUserName=(TextView)convertView.findViewById(R.id.tvUserName);
			viewHolder.tvDistance=(TextView)convertView.findViewById(R.id.tvDistance);
			viewHolder.tvDateStr=(TextView)convertView.findViewById(R.id.tvDateStr);
			viewHolder.tvSchool=(TextView)convertView.findViewById(R.id.tvSchool);
			viewHolder.tvContent=(TextView)convertView.findViewById(R.id.tvContent);
			viewHolder.tvLikeNum=(TextView)convertView.findViewById(R.id.tvLikeNum);
			viewHolder.tvCommentNum=(TextView)convertView.findViewById(R.id.tvCommentNum);
			viewHolder.tvLastCommentDate=(TextView)convertView.findViewById(R.id.tvLastCommentDate);
			
			viewHolder.llFollowers=(LinearLayout)convertView.findViewById(R.id.llFollowers);
			viewHolder.llleft=(LinearLayout)convertView.findViewById(R.id.llleft);
			viewHolder.llright=(LinearLayout)convertView.findViewById(R.id.llRight);
			viewHolder.llFromTopic=(LinearLayout)convertView.findViewById(R.id.llFromTopic);
			
			viewHolder.llHeaderView=(LinearLayout)convertView.findViewById(R.id.llHeaderView);
			viewHolder.ivHeader1=(ImageView)convertView.findViewById(R.id.ivHeader1);
			viewHolder.ivHeader2=(ImageView)convertView.findViewById(R.id.ivHeader2);
			
			viewHolder.llBottomDivider=(LinearLayout)convertView.findViewById(R.id.llBottomDivider);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContentHolder)convertView.getTag();
		}
		
		if(item != null){
			// Row 0 may carry the banner; other rows hide it, because a recycled view that was
			// once row 0 would still show it.
			if(position==0){
				showBannerView(viewHolder);
			}else{
				viewHolder.llHeaderView.setVisibility(View.GONE);
			}
			if(StringUtil.isNotBlank(item.getUserThumb())){
				ImageLoader.getInstance().displayImage(item.getUserThumb(), viewHolder.ivUserPhoto, options);
			}else{
				// Cancels any pending load, so an image for the previous item bound to this
				// recycled view cannot replace the default avatar later.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivUserPhoto);
				viewHolder.ivUserPhoto.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.default_user));
			}
			// The load is started even when the thumb is blank; the view is then hidden just
			// below.
			ImageLoader.getInstance().displayImage(StringUtil.getBitMapUrlM(item.getThumb()), viewHolder.ivContent, options);
			
			if(StringUtil.isBlank(item.getThumb())){
				viewHolder.ivContent.setVisibility(ImageView.GONE);
			}else{
				viewHolder.ivContent.setVisibility(ImageView.VISIBLE);
			}
			
			viewHolder.tvUserName.setText(item.getRealName());
			viewHolder.tvDistance.setText(item.getDistance());
			viewHolder.tvDateStr.setText(item.getPublishTime());
			viewHolder.tvSchool.setText(item.getSchoolName());
			viewHolder.tvLikeNum.setText(item.getLikeNum()+"");
			viewHolder.tvCommentNum.setText(item.getCommentNum()+"");
			viewHolder.tvLastCommentDate.setText(item.getCommentTime());
			
			// The topic is wrapped in hash marks, so a topic "sports" shows as "#sports#".
			if(StringUtil.isNotBlank(item.getTopicText())){
				viewHolder.llFromTopic.setVisibility(View.VISIBLE);
				viewHolder.tvFromTopic.setVisibility(View.VISIBLE);
				viewHolder.tvFromTopic.setText("#"+item.getTopicText()+"#");
			}else{
				viewHolder.llFromTopic.setVisibility(View.GONE);
				viewHolder.tvFromTopic.setVisibility(View.GONE);
				viewHolder.tvFromTopic.setText("");
			}
			if(item !=null && item.getText()!= null){
				// SmileUtils turns emoji codes in the text into a spannable with images.
				Spannable span = SmileUtils.getSmiledText(getContext(), item.getText().toString());			
				viewHolder.tvContent.setText(span);
			}else{
				viewHolder.tvContent.setText("");
			}
			
			viewHolder.tvFromTopic.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					startTopicDetail(item);
				}				
			});
			
			// The icon follows the stored like state; the avatar strip is rebuilt and its cap
			// stored for this position.
			updateLikeStatus(item, viewHolder);
			updateLikeUsers(position,item, viewHolder);
			
			viewHolder.llFollowers.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					goToLikerList(item);
				}				
			});
			// Tapping the right-hand part opens the same liker list as tapping the avatars.
			viewHolder.llright.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					goToLikerList(item);
				}				
			});
			//设置性别
			updateSex(item, viewHolder);
			
			// Held in finals so the click listener and the async callbacks can update this row's
			// views.
			final LinearLayout llFollowers=viewHolder.llFollowers;
			final LinearLayout llright=viewHolder.llright;
			final TextView tvLikeNum=viewHolder.tvLikeNum;
			viewHolder.ivLikeToggle.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A null state counts as not liked. The icon and the item's state change
					// before the request is sent; the callbacks below only change the count and
					// the avatar strip.
					int st=item.getLiked() !=null ? item.getLiked().intValue() : C.LIKED_DISABLE;
					if(st ==C.LIKED_ENABLE){
						st=C.LIKED_DISABLE;
						((ImageView)v).setImageDrawable(Qk.getDrawable(getContext(),R.drawable.like_grey));
					}else{
						st=C.LIKED_ENABLE;
						((ImageView)v).setImageDrawable(Qk.getDrawable(getContext(),R.drawable.like_red));
					}
					item.setLiked(st);
					if(st==C.LIKED_ENABLE){
						doLike(position, item,llFollowers,llright,tvLikeNum);
					}else{
						doUnLike(position, item,llFollowers,llright,tvLikeNum);
					}
				}				
			});
			
			viewHolder.ivUserPhoto.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Opens the profile only when the post has a user id.
					if(StringUtil.isObjNotNull(item.getUserId())){
						Intent intent=new Intent();
						intent.putExtra("PARAM_ID", item.getUserId());
						intent.setClass(getContext(), SomeUserInfoActivity.class);
						getContext().startActivity(intent);
					}
				}				
			});
		}
		
		updateBottomDivider(viewHolder);
		
		return convertView;
	}

	/**
	 * A null sex or any value other than C.SEX_MALE shows the female icon.
	 */
	private void updateSex(SocialItem item, ContentHolder viewHolder) {
		if(item.getSex() !=null && item.getSex().intValue()==C.SEX_MALE){
			viewHolder.ivSex.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.male));
		}else{
			viewHolder.ivSex.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.female));
		}
	}
	
	/**
	 * Runs for every row, even when the item is null.
	 */
	private void updateBottomDivider(ContentHolder viewHolder) {
		if(!isShowBottomDivider){
			viewHolder.llBottomDivider.setVisibility(LinearLayout.GONE);
		}else{
			viewHolder.llBottomDivider.setVisibility(LinearLayout.VISIBLE);
		}
	}

	private void updateLikeStatus(SocialItem item, ContentHolder viewHolder) {
		if(item.getLiked() !=null && item.getLiked().intValue()==C.LIKED_ENABLE){
			viewHolder.ivLikeToggle.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.like_red));
		}else{
			viewHolder.ivLikeToggle.setImageDrawable(Qk.getDrawable(getContext(), R.drawable.like_grey));
		}
	}

	private void startTopicDetail(SocialItem item) {
		Intent in=new Intent();
		in.putExtra("PARAM_ID", item.getTopicId());
		in.setClass(getContext(), TopicDetailActivity.class);
		getContext().startActivity(in);
	}
	
	/**
	 * Banner items 0 and 1 map to ivHeader1 and ivHeader2. With one item, header 1 is shown and
	 * header 2 is gone. The header is made visible only when at least one item exists.
	 */
	private void showBannerView(ContentHolder viewHolder) {
		if(!isShowBanner){
			viewHolder.llHeaderView.setVisibility(View.GONE);
		}else{			
			if(this.bannerItems.size() >0){
				ImageLoader.getInstance().displayImage(this.bannerItems.get(0).getThumb(), viewHolder.ivHeader1, roundedOptions);				
				viewHolder.ivHeader1.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The list is read at click time, so a list replaced through
						// setBannerItems after binding is the one used.
						startWebview(bannerItems.get(0).getUrl());						
					}					
				});
				viewHolder.ivHeader1.setVisibility(View.VISIBLE);
			}
			
			if(this.bannerItems.size() >1){
				ImageLoader.getInstance().displayImage(this.bannerItems.get(1).getThumb(), viewHolder.ivHeader2, roundedOptions);
				viewHolder.ivHeader2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						startWebview(bannerItems.get(1).getUrl());						
					}					
				});
				viewHolder.ivHeader2.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivHeader2.setVisibility(View.GONE);
			}
			
			if(this.bannerItems !=null && this.bannerItems.size()>0){
				viewHolder.llHeaderView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void startWebview(String url) {		
		Intent intent=new Intent(getContext(),CommonWebViewActivity.class);
		// The title is a fixed label sent as PARAM_TITLE.
		intent.putExtra("PARAM_TITLE", "图文内容");
		intent.putExtra("PARAM_URL",url);
		getContext().startActivity(intent);
	}

	/**
	 * Measures the left and right parts with no constraint and takes the screen width minus both
	 * as free width. That width is divided by a 40dp slot to get the avatar cap. For example,
	 * screen 1080, left 300 and right 180 leave 600; if getPhotoSw(40) returns 120, the cap is 5.
	 */
	private void updateLikeUsers(final int pos,final SocialItem item, ContentHolder viewHolder) {
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		
		viewHolder.llleft.measure(widthSpec, heightSpec);
		int leftWidth=viewHolder.llleft.getMeasuredWidth();
			
		viewHolder.llright.measure(widthSpec, heightSpec);
		int rightWidth=viewHolder.llright.getMeasuredWidth();
			
		int mid=SysUtil.getScreenWidth(getContext())-leftWidth-rightWidth;
		int sw=getPhotoSw(40);
		int maxNum=mid / sw;

		Log.d("log", "mid width "+mid);
		Log.d("log", "mid width count "+maxNum);
		// The like callbacks read this later with the same position.
		maxNumMap.put(pos,maxNum);
		
		List<UserInfo> lst=item.getLikes();
		// Shows the smaller of the cap and the like count, so a cap of 5 with 3 likes draws 3
		// avatars.
		int min=(maxNum < lst.size() ?  maxNum : lst.size());
		// Clears the strip first, because a recycled row still holds the previous item's avatars.
		viewHolder.llFollowers.removeAllViews();
		for(int i=0;i<min;i++){
			String thumb=lst.get(i).getThumb();
			CircularImageView cv=getLikerView();
			if(  StringUtil.isBlank(thumb)){
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.default_user, cv, options);
			}else{
				ImageLoader.getInstance().displayImage(thumb, cv, options);
			}
			viewHolder.llFollowers.addView(cv);
		}
		// Hides the right-hand part when no avatar is drawn.
		if(min>0){
			viewHolder.llright.setVisibility(LinearLayout.VISIBLE);
		}else{
			viewHolder.llright.setVisibility(LinearLayout.GONE);
		}
	}

	private CircularImageView getLikerView() {
		// Each avatar is a 32dp square with a left margin of 8 raw pixels, which fits inside the
		// 40dp slot used to compute the cap.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getPhotoSw(32), getPhotoSw(32)); 
		lp.setMargins(8, 0, 0,0);
		CircularImageView cv=new CircularImageView(getContext());
		cv.setLayoutParams(lp);
		return cv;
	}

	/**
	 * Converts v from dp to pixels with DensityUtil.
	 */
	private int getPhotoSw(int v) {
		return DensityUtil.dip2px(getContext(),v);
	}

	private void goToLikerList(SocialItem item) {
		// Opens the liker list only when the post has at least one like.
		if( item.getLikes() != null && item.getLikes().size()>0 ){
			Intent in=new Intent();
			in.putExtra("PARAM_ID", item.getId());
			in.putExtra("entity", 1);
			in.putExtra("listUser", 1);
			in.setClass(getContext(), UserListActivity.class);
			getContext().startActivity(in);
		}
	}	
	
	private void doLike(final int pos, final SocialItem item,final LinearLayout llFollowers,final LinearLayout llright,final TextView tvLikeNum){			
		RequestParams params = new RequestParams();
		// writingId is sent boxed as an Integer; userId comes from the stored login result.
		params.put("writingId", Integer.valueOf(item.getId()));
		params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
		AsyncHttpUtil.post(Urls.Social.LIKE, params, new JsonHttpResponseHandler(){
			@Override
							public void onSuccess(int statusCode, Header[] headers,JSONObject res) {
								super.onSuccess(statusCode, headers, res);
								LogUtil.outSuccess(Urls.Social.LIKE);
								LogUtil.out("res is:"+ (res == null ? "null" : res.toString()));
								if(isSuccess(statusCode, res)){
									String responseString = res.toString();
									Gson gson = new Gson();
									// The response is parsed as UserInfo, and its thumb becomes
									// the avatar of the new liker.
									UserInfo userInfo = gson.fromJson(responseString, UserInfo.class);
									if(userInfo != null && userInfo.isSuccess()){
										ToastUtil.toastShort(getContext(), "操作成功");
										
										
										UserInfo liked=new UserInfo();
										if(StringUtil.isNotBlank(userInfo.getThumb())){
											liked.setThumb(userInfo.getThumb());
										}else{
											liked.setThumb("drawable://"+R.drawable.default_user);
										}											
										// The new liker goes to the front of the list, so the list
										// order matches the avatar strip and the new avatar shows
										// first.
										item.getLikes().add(0, liked);
										//修改为最新的点赞数
										
										List<UserInfo> lst=item.getLikes();
										increaseLikedNum(item,tvLikeNum);
										
										// Uses the cap that the last getView stored for this
										// position.
										int min=maxNumMap.get(pos) < lst.size() ?  maxNumMap.get(pos) : lst.size();
										llFollowers.removeAllViews();
										for(int i=0;i<min;i++){
											String thumb=lst.get(i).getThumb();
											CircularImageView cvv=getLikerView();
											if(StringUtil.isNotBlank(thumb)){
												ImageLoader.getInstance().displayImage(thumb, cvv, options);
											}else{
												// A blank thumb shows the default avatar directly
												// instead of loading it.
												cvv.setImageDrawable(Qk.getDrawable(getContext(),R.drawable.default_user));
											}
											llFollowers.addView(cvv);
										}
										// The list is never empty after the add, so this only ever
										// shows the right-hand part.
										if(min>0){
											llright.setVisibility(LinearLayout.VISIBLE);
										}
									}else{
										ToastUtil.toastShort(getContext(), Qk.getText(getContext(), R.string.common_itf_exception));
									}
								}
								
							}

							// Needs HTTP 200 and a non-null body; otherwise onSuccess does
							// nothing, with no toast.
							private boolean isSuccess(int statusCode, JSONObject res) {
								return statusCode == 200 && res != null;
							}

							// The three onFailure overloads cover error bodies received as a
							// string, a JSON object or a JSON array; each shows the same toast.
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								ToastUtil.toastShort(getContext(), Qk.getText(getContext(), R.string.common_itf_exception));
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								ToastUtil.toastShort(getContext(), Qk.getText(getContext(), R.string.common_itf_exception));
								
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								ToastUtil.toastShort(getContext(), Qk.getText(getContext(), R.string.common_itf_exception));
							}
						});		
	}
	
	private void doUnLike(final int pos, final SocialItem item,final LinearLayout llFollowers,final LinearLayout llright,final TextView tvLikeNum){
		// Read once and captured, so the callback can filter the liker list by it.
		final String loginUserId=AppApplication.getInstance().getLoginResult().getUserId();
		
		RequestParams params = new RequestParams();
		params.put("writingId", item.getId());
		params.put("userId", loginUserId);
		// Sends a DELETE with the context, unlike the POST used for liking.
		AsyncHttpUtil.delete(getContext(),Urls.Social.LIKE_CANCEL, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject res) {
				super.onSuccess(statusCode, headers, res);
				LogUtil.outSuccess(Urls.Social.LIKE_CANCEL);
				LogUtil.out("res is:"+ (res == null ? "null" : res.toString()));
				if(isSuccess(statusCode, res)){						
					String responseString = res.toString();
					Gson gson = new Gson();
					BaseModel result = gson.fromJson(responseString, BaseModel.class);
					if(result != null && result.isSuccess()){
						ToastUtil.toastShort(getContext(), "操作成功");
						
						List<UserInfo> lst=item.getLikes();
						List<UserInfo> newlst=new ArrayList<UserInfo>();
						// Keeps only entries with a non-null userId different from the login user.
						// Entries with a null userId are dropped as well, so [A, me, no-id]
						// becomes [A].
						for(UserInfo u : lst){								
							if(u.getUserId() != null && !u.getUserId().toString().equals(loginUserId)){
								newlst.add(u);
							}
						}
						// Replaces the item's list, so later binds and liker checks use the
						// filtered list.
						item.setLikes(newlst);
						//修改为最新的点赞数	
						decreaseLikedNum(item,tvLikeNum);							
													
						int min=maxNumMap.get(pos) < newlst.size() ?  maxNumMap.get(pos) : newlst.size();
						llFollowers.removeAllViews();
						for(int i=0;i<min;i++){
							String thumb=newlst.get(i).getThumb();
							CircularImageView cvv=getLikerView();
							if(StringUtil.isNotBlank(thumb)){
								ImageLoader.getInstance().displayImage(thumb, cvv, options);
							}else{
								cvv.setImageDrawable(Qk.getDrawable(getContext(),R.drawable.default_user));
							}
							llFollowers.addView(cvv);
						}
						// Hides the right-hand part when no liker is left to draw.
						if(min>0){
							llright.setVisibility(LinearLayout.VISIBLE);
						}else{
							llright.setVisibility(LinearLayout.GONE);
						}
					}else{
						ToastUtil.toastShort(getContext(), Qk.getText(getContext(), R.string.common_itf_exception));
					}
				}
				
			}

			private boolean isSuccess(int statusCode, JSONObject res) {
				return statusCode == 200 && res != null;
			}

			@Override
			public void onFailure(int statusCode,
					Header[] headers, String responseString,
					Throwable throwable) {
				ToastUtil.toastShort(getContext(), Qk.getText(getContext(), R.string.common_itf_exception));
			}

			@Override
			public void onFailure(int statusCode,
					Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				ToastUtil.toastShort(getContext(), Qk.getText(getContext(), R.string.common_itf_exception));
				
			}

			@Override
			public void onFailure(int statusCode,
					Header[] headers, Throwable throwable,
					JSONArray errorResponse) {
				ToastUtil.toastShort(getContext(), Qk.getText(getContext(), R.string.common_itf_exception));
			}
		});		
	}	
	
	/**
	 * The model changes its own count, and the text is read back from it.
	 */
	private void decreaseLikedNum(SocialItem item, TextView tvLikeNum) {
		item.decreaseLikedNum();
		tvLikeNum.setText(item.getLikeNum()+"");
	}

	private void increaseLikedNum(SocialItem item, TextView tvLikeNum) {		
		item.increaseLikedNum();
		tvLikeNum.setText(item.getLikeNum()+"");
	}

	/**
	 * Replaces the reference without notifying the list; the change shows when row 0 is next
	 * bound.
	 */
	public void setBannerItems(List<BannerItem> bannerItems){
		this.bannerItems=bannerItems;
	}

	/**
	 * Does not notify the list; takes effect on the next bind of row 0.
	 */
	public void setIsShowBanner(boolean isShowBanner) {
		this.isShowBanner = isShowBanner;		
	}
	
	/**
	 * Does not notify the list; each row applies it on its next bind.
	 */
	public void setIsShowBottomDivider(boolean isShowBottomDivider){
		this.isShowBottomDivider=isShowBottomDivider;
	}
	
	/**
	 * Caches the row's view lookups so a recycled row skips findViewById.
	 */
	static final class ContentHolder {		
		CircularImageView ivUserPhoto;		
		ImageView ivContent;
		ImageView ivLikeToggle;
		ImageView ivSex;
		
		TextView tvFromTopic;
		TextView tvUserName;
		TextView tvDistance;
		TextView tvDateStr;
		TextView tvSchool;
		TextView tvContent;
		TextView tvLikeNum;
		TextView tvCommentNum;
		TextView tvLastCommentDate;
		LinearLayout llFollowers;
		LinearLayout llleft;
		LinearLayout llright;
		LinearLayout llFromTopic;	
		LinearLayout llBottomDivider;
		
		LinearLayout llHeaderView;
		ImageView ivHeader1;
		ImageView ivHeader2;
		
	}

}
