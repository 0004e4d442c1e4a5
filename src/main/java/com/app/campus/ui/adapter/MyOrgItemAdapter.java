/*
 * Shows the signed-in user's organizations as list rows and lets the user open a group chat or
 * leave an organization from each row. setData keeps the caller's list in items, which getCount
 * reads, and copies it into the ArrayAdapter store, which getItem reads. getView binds each row
 * and attaches click listeners that capture that row's OrgItem. Leaving goes through a confirm
 * dialog, then quitOrg sends a DELETE request; on a successful reply the item is removed from both
 * lists and the list is redrawn.
 */
package com.app.campus.ui.adapter;

import com.app.campus.util.Urls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.callback.DialogCallBack;
import com.app.campus.model.BaseModel;
import com.app.campus.model.OrgItem;
import com.app.campus.ui.hxim.ChatActivity;
import com.app.campus.util.AsyncHttpUtil;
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

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrgItemAdapter extends ArrayAdapter<OrgItem> {
    private LayoutInflater layoutInflater;
    /**
     * Caller-supplied list that getCount reads; getItem reads the ArrayAdapter copy instead, so
     * both must hold the same items in the same order for positions to line up.
     */
    private List<OrgItem> items;
    private DisplayImageOptions options;

    public MyOrgItemAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
        this.layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Image options for the organization thumbnail: default_user shows while loading and after
        // a failed load, results are cached in memory and on disk, and RGB_565 decodes at 2 bytes
        // per pixel instead of 4.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user)
                .showImageOnFail(R.drawable.default_user)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // The row count comes from items, so it is 0 until setData has been called.
        return items == null ? 0 : items.size();
    }


    /**
     * Stores the list reference, then replaces the adapter's own contents with a copy of the same
     * items, keeping getCount and getItem in step.
     */
    public void setData(List<OrgItem> items) {
        this.items = items;
        clear();
        addAll(items);
    }


    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ContentHolder viewHolder;

        final OrgItem item = getItem(position);
        // The row holder pattern: findViewById runs only when a row view is first inflated, and
        // the holder is stored as the view's tag for reuse.
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.my_org_list_item, null);
            viewHolder = new ContentHolder();
            viewHolder.ivUserPhoto = (ImageView) convertView
                    .findViewById(R.id.ivUserPhoto);
            viewHolder.tvOrgNum = (TextView) convertView
                    .findViewById(R.id.tvOrgNum);
            viewHolder.tvOrgName = (TextView) convertView
                    .findViewById(R.id.tvOrgName);
            viewHolder.tvChatByGroup = (TextView) convertView
                    .findViewById(R.id.tvChatByGroup);
            viewHolder.tvRoleName = (TextView) convertView
                    .findViewById(R.id.tvRole);
            viewHolder.tvQuitOrg = (TextView) convertView
                    .findViewById(R.id.tvQuitOrg);

            convertView.setTag(viewHolder);
        } else {
            // A reused row still shows its previous item's data, so every field below is rebound
            // for the current item.
            viewHolder = (ContentHolder) convertView.getTag();
        }

        if (item != null) {
            if (StringUtil.isNotBlank(item.getThumb())) {
                ImageLoader.getInstance().displayImage(item.getThumb(), viewHolder.ivUserPhoto, options);
            } else {
                // Cancels any load still pending on this recycled ImageView so it cannot overwrite
                // the default picture with another organization's thumbnail.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivUserPhoto);
                viewHolder.ivUserPhoto.setImageDrawable(Qk.getDrawable(getContext(),
                        R.drawable.default_user));
            }

            // Concatenating with an empty string turns the value into a String before setText.
            viewHolder.tvRoleName.setText(""+item.getRoleName());

            viewHolder.tvOrgName.setText(""+item.getName());
            // The member count is followed by a unit suffix; a count of 12 shows as "12" plus that
            // suffix.
            viewHolder.tvOrgNum.setText(item.getMemberNum() + "人");

            // A new listener is attached on every bind, so a recycled row always acts on the item
            // it currently shows.
            viewHolder.tvChatByGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A group chat needs the IM group id; when it is blank a short toast is shown
                    // and no chat screen opens.
                    if (item == null              ||
                        StringUtil.isBlank(item.getImGroupId())
                        ) {
                        ToastUtil.toastShort(getContext(), "组织聊天Id为空");
                        return;
                    }

                    chatWithMembers(item);
                }
            });

            viewHolder.tvQuitOrg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving needs the organization id, which quitOrg sends as organizationId.
                    if(item == null || item.getId() == null) {
                        return;
                    }

                    // Runs quitOrg only when the confirm button is pressed.
                    DialogCallBack positiveCallback = new DialogCallBack() {
                        @Override
                        public void call() {
                            quitOrg(item);
                        }
                    };

                    // The cancel button only closes the dialog.
                    DialogCallBack negativeCallback = new DialogCallBack() {
                        @Override
                        public void call() {

                        }
                    };
                    String title = "退出组织";
                    String message = "您确定退出组织吗?";
                    String quit = getContext().getString(R.string.msg_confirm_yes);
                    String cancel = getContext().getString(R.string.msg_confirm_no);

                    // The button labels come from the shared yes and no string resources; the
                    // title and message are fixed strings.
                    CustomDialogUtil.showDialogWithButtons(getContext(), title, message, false, positiveCallback, negativeCallback, quit, cancel);
                }
            });
        }

        return convertView;
    }


    //组织成员聊天
    private void chatWithMembers(OrgItem item) {
        // Opens ChatActivity in group mode, passing the IM group id as groupId.
        Log.d("log", "item.getImGroupId():" + item.getImGroupId());
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
        intent.putExtra("groupId", item.getImGroupId());
        getContext().startActivity(intent);
    }


    //退出组织
    private void quitOrg(final OrgItem item) {
        // The request carries the logged-in user's id from AppApplication and the organization id,
        // so a login result must exist before this runs.
        RequestParams params = new RequestParams();
        params.put("userId", AppApplication.getInstance().getLoginResult().getUserId());
        params.put("organizationId", item.getId());

        // The handler runs in order onStart, then onSuccess or one onFailure, then onFinish; the
        // progress dialog opens in onStart and is closed in onFinish.
        AsyncHttpUtil.delete(getContext(), Urls.Org.LEAVE_ORG, params, new JsonHttpResponseHandler() {
            ProgressDialog pd = null;
            @Override
            public void onStart() {
                super.onStart();

                pd = new ProgressDialog(getContext());
                pd.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Dismisses only a dialog that is still showing, then clears the reference.
                if(pd != null && pd.isShowing()) {
                    pd.dismiss();
                    pd = null;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                super.onSuccess(statusCode, headers, res);

                LogUtil.outSuccess(Urls.Org.LEAVE_ORG);
                LogUtil.out("res is:" + (res == null ? "null" : res.toString()));

                // A non-200 status or a null body ends handling here without a toast.
                if(!isSuccess(statusCode, res))
                    return;

                String responseString = res.toString();
                Gson gson = new Gson();
                // The body is parsed into BaseModel, whose isSuccess decides between the "left"
                // toast and the failure toast.
                BaseModel result = gson.fromJson(responseString, BaseModel.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.toastShort(getContext(), "已退出组织");
                    // The item is removed from items, which drives getCount, and from the adapter
                    // store, which drives getItem; then the list redraws one row shorter.
                    items.remove(item);
                    MyOrgItemAdapter.this.remove(item);
                    notifyDataSetChanged();
                } else {
                    ToastUtil.toastShort(getContext(), "退出组织失败");
                }

            }

            // True only for HTTP 200 with a non-null JSON body.
            private boolean isSuccess(int statusCode, JSONObject res) {
                if (statusCode != 200 || res == null)
                    return false;

                return true;
            }

            // Each of the three failure overloads, for text, object or array bodies, shows the
            // same generic interface-error message.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                ToastUtil.toastShort(getContext(), Qk.getText(getContext(),
                        R.string.common_itf_exception));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                ToastUtil.toastShort(getContext(), Qk.getText(getContext(),
                        R.string.common_itf_exception));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                ToastUtil.toastShort(getContext(), Qk.getText(getContext(),
                        R.string.common_itf_exception));
            }
        });

    }

    /**
     * Cached child views of one row, created once per inflated row and kept in the view's tag.
     */
    static final class ContentHolder {
        ImageView ivUserPhoto;
        TextView tvOrgNum;
        TextView tvOrgName;
        TextView tvChatByGroup;
        TextView tvRoleName;
        TextView tvQuitOrg;    //退出
    }

}
