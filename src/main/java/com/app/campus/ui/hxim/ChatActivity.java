/*
 * Runs a one-to-one or group chat on the Easemob SDK; the intent picks the chat type and the
 * conversation id, which every send and reload uses. Messages are reloaded from the SDK
 * conversation after each send, on resume and on each new-message broadcast, and each reload
 * clears the unread count. A two-page emoji panel appends smileys to the input, and tapping a file
 * message opens a file viewer. The static name and text helpers are also used by the history list.
 */
package com.app.campus.ui.hxim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.UserInfo;
import com.app.campus.ui.BaseFragmentActivity;
import com.app.campus.util.C;
import com.app.campus.util.DateUtil;
import com.app.campus.util.Qk;
import com.app.campus.util.StringUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.adapter.ExpressionAdapter;
import com.easemob.chatuidemo.adapter.ExpressionPagerAdapter;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.easemob.chatuidemo.widget.ExpandGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面。单聊：extras userId（对方IM用户名）、userDisplayName；群聊：chatType 为 2、groupId。
 * Opening the screen marks the conversation read; it refreshes on BR_NEW_IM_MSG.
 */
public class ChatActivity extends BaseFragmentActivity {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	/**
	 * Holds CHATTYPE_SINGLE or CHATTYPE_GROUP and decides whether the conversation and sent
	 * messages are treated as group ones.
	 */
	private int chatType;
	/** 单聊为对方IM用户名，群聊为群组id */
	private String toChatUsername;
	private String title;

	private ListView lvMessages;
	private MessageAdapter messageAdapter;
	private EditText etComment;
	private Button btnReply;
	private ImageView ivSmile;
	private LinearLayout ll_face_container;
	private ViewPager expressionViewpager;
	private List<String> reslist; // 表情列表
	/**
	 * Toggled by the smile icon, so the icon can switch between the face and close images to match
	 * the panel.
	 */
	private boolean isEmoExpand = false;//记录表情框是否展开

	/**
	 * Registered only between onResume and onPause; messages that arrive while paused are shown by
	 * the refresh in onResume instead.
	 */
	private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// initParams comes first because initViews puts the title into the header.
		initParams();
		initViews();
		initEmotions();
		initEvents();
	}

	private void initParams() {
		// A missing chatType means a one-to-one chat.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			title = getGroupDisplayName(this, toChatUsername);
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			title = getIntent().getStringExtra("userDisplayName");
			// When the caller passes no name, one is derived from the IM user name.
			if (StringUtil.isBlank(title)) {
				title = getUserDisplayName(toChatUsername);
			}
		}
	}

	private void initViews() {
		initHeader(true, true, false, title, "");
		lvMessages = (ListView) findViewById(R.id.lvMessages);
		etComment = (EditText) findViewById(R.id.etComment);
		btnReply = (Button) findViewById(R.id.btnReply);
		ivSmile = (ImageView) findViewById(R.id.ivSmile);
		ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);
		messageAdapter = new MessageAdapter();
		lvMessages.setAdapter(messageAdapter);
	}

	/**
	 * 两页表情：第1页为前20个，第2页为其余的，每页最后是删除键
	 */
	private void initEmotions() {
		expressionViewpager = (ViewPager) findViewById(com.easemob.chatuidemo.R.id.vPager);
		// With 35 names, page 1 shows the first 20 and page 2 the other 15, each followed by the
		// delete key.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		views.add(getGridChildView(1));
		views.add(getGridChildView(2));
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
	}

	private View getGridChildView(int page) {
		View view = View.inflate(this, com.easemob.chatuidemo.R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(com.easemob.chatuidemo.R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (page == 1) {
			// subList needs at least 20 names; the copy keeps the delete key added below out of
			// reslist.
			list.addAll(reslist.subList(0, 20));
		} else if (page == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// Last cell of every page; tapping it inserts nothing.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				// 表情名对应 SmileUtils 的同名字段，字段值即插入输入框的表情文字
				try {
					if (!"delete_expression".equals(filename)) { // 不是删除键，显示表情
						Class<?> clz = Class.forName("com.easemob.chatuidemo.utils.SmileUtils");
						Field field = clz.getField(filename);
						// The smiley text is appended at the end of the input, not at the cursor.
						etComment.append(SmileUtils.getSmiledText(ChatActivity.this, (String) field.get(null)));
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	private void initEvents() {
		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});

		ivSmile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isEmoExpand) {
					// Closing hides the panel and swaps back to the face icon; opening does the
					// reverse.
					ll_face_container.setVisibility(View.GONE);
					ivSmile.setImageDrawable(Qk.getDrawable(ChatActivity.this, R.drawable.publish_face));
					isEmoExpand = false;
				} else {
					ll_face_container.setVisibility(View.VISIBLE);
					ivSmile.setImageDrawable(Qk.getDrawable(ChatActivity.this, R.drawable.ic_close_keyboard));
					isEmoExpand = true;
				}
			}
		});

		// 文件消息：打开下载界面
		lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This list has no header, so the position indexes the adapter directly.
				EMMessage message = messageAdapter.getItem(position);
				if (message.getType() == EMMessage.Type.FILE) {
					Intent intent = new Intent(ChatActivity.this, ShowNormalFileActivity.class);
					intent.putExtra("msgbody", message.getFileBody());
					startActivity(intent);
				}
			}
		});
	}

	private void sendText() {
		String content = StringUtil.getEditText(etComment);
		// Empty input sends nothing and leaves the screen as it is.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		// The recipient is the user name or the group id, as set in initParams.
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		if (chatType == CHATTYPE_GROUP) {
			// Only group chats change the message's chat type; one-to-one messages keep the SDK
			// default.
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		EMChatManager.getInstance().sendMessage(message);
		// The input is cleared and the list reloaded so the sent message shows at once.
		etComment.setText("");
		refresh();
	}

	/**
	 * 重新读取会话消息并标为已读，滚动到最后一条
	 */
	private void refresh() {
		// The second argument tells the SDK whether the id names a group.
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername,
				chatType == CHATTYPE_GROUP);
		// Any refresh counts all messages as read, which clears the badge shown in the history
		// list.
		conversation.resetUnreadMsgCount();
		// The list is rebuilt from the whole conversation each time rather than appended to.
		messageAdapter.clear();
		messageAdapter.addAll(conversation.getAllMessages());
		lvMessages.setSelection(messageAdapter.getCount() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered before the refresh, so a message that arrives during the reload triggers
		// another one.
		registerReceiver(newMsgReceiver, new IntentFilter(C.BRConfig.BR_NEW_IM_MSG));
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(newMsgReceiver);
	}

	/**
	 * 聊天对象的显示名：IM用户名"_"前为用户id，已知该用户时用其姓名，否则用IM用户名
	 */
	public static String getUserDisplayName(String imUserName) {
		// The part before the first "_" is looked up as the user id: "42_abc" looks up "42", and a
		// name with no "_" is used whole.
		UserInfo userInfo = AppApplication.getInstance().getUserInfosMap().get(imUserName.split("_")[0]);
		if (userInfo != null && StringUtil.isNotBlank(userInfo.getRealName())) {
			return userInfo.getRealName();
		}
		return imUserName;
	}

	/**
	 * 群组的显示名：已知群组时用群名，否则为"群聊"
	 */
	public static String getGroupDisplayName(Context context, String groupId) {
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		if (group != null && StringUtil.isNotBlank(group.getGroupName())) {
			return group.getGroupName();
		}
		// Fallback label used when the SDK does not know the group or the group has no name.
		return context.getString(R.string.group_chat);
	}

	/**
	 * 消息的显示文字：文件消息显示文件名，文本消息把表情文字显示为图片
	 */
	public static CharSequence getMessageText(Context context, EMMessage message) {
		if (message.getType() == EMMessage.Type.FILE) {
			// A file message shows its file name through the chat_file_msg format instead of any
			// text.
			return context.getString(R.string.chat_file_msg, message.getFileBody().getFileName());
		}
		return SmileUtils.getSmiledText(context, message.getText());
	}

	private class MessageAdapter extends ArrayAdapter<EMMessage> {
		public MessageAdapter() {
			// Rows are not built from this layout; getView inflates chat_message_item itself.
			super(ChatActivity.this, android.R.layout.simple_list_item_2);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so every field below is set again for the
			// current message.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_message_item, parent, false);
				holder = new ViewHolder();
				holder.llMessage = (LinearLayout) convertView.findViewById(R.id.llMessage);
				holder.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMMessage message = getItem(position);
			// 自己发的靠右，收到的靠左
			boolean isSend = message.getDirect() == EMMessage.Direct.SEND;
			holder.llMessage.setGravity(isSend ? Gravity.RIGHT : Gravity.LEFT);
			// Sent messages get a green background and received ones white.
			holder.tvContent.setBackgroundColor(isSend ? Color.parseColor("#B5E37E") : Color.WHITE);
			// Own messages are labelled with chat_me and others with the sender's display name,
			// followed by the formatted time.
			String from = isSend ? getString(R.string.chat_me) : getUserDisplayName(message.getFrom());
			holder.tvFrom.setText(from + "  " + DateUtil.transferDate(message.getMsgTime()));
			holder.tvContent.setText(getMessageText(ChatActivity.this, message));
			return convertView;
		}
	}

	/**
	 * Caches a row's views in the row tag, so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		LinearLayout llMessage;
		TextView tvFrom;
		TextView tvContent;
	}
}
