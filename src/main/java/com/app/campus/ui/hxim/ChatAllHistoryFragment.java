/*
 * Lists every SDK conversation that has at least one message, newest last message first, showing
 * name, time, last message text and unread count. The list is rebuilt from the SDK on every
 * resume, so counts cleared inside ChatActivity show once the user comes back. A tap opens
 * ChatActivity with the extras that screen expects for a group or a one-to-one chat. Names and
 * message text come from ChatActivity's static helpers.
 */
package com.app.campus.ui.hxim;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.campus.R;
import com.app.campus.util.DateUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天历史：所有有消息的会话，最新的在前；点击进入 ChatActivity。每次 onResume 刷新。
 */
public class ChatAllHistoryFragment extends Fragment {
	private View rootView;
	private ListView lvConversations;
	private ConversationAdapter conversationAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.chat_history, container, false);
		initViews();
		initEvents();
		return rootView;
	}

	private void initViews() {
		lvConversations = (ListView) rootView.findViewById(R.id.lvConversations);
		// The empty view shows while no conversation has a message.
		lvConversations.setEmptyView(rootView.findViewById(R.id.tvEmpty));
		conversationAdapter = new ConversationAdapter();
		lvConversations.setAdapter(conversationAdapter);
	}

	private void initEvents() {
		lvConversations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This list has no header, so the position indexes the adapter directly.
				EMConversation conversation = conversationAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// Group conversations pass chatType and groupId; one-to-one ones pass userId and a
				// display name and leave chatType at its single default.
				if (conversation.isGroup()) {
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", conversation.getUserName());
				} else {
					intent.putExtra("userId", conversation.getUserName());
					intent.putExtra("userDisplayName", ChatActivity.getUserDisplayName(conversation.getUserName()));
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each resume rather than listening for new-message broadcasts.
		refresh();
	}

	/**
	 * 没有消息的会话（打开过但没聊过）不列出
	 */
	private void refresh() {
		List<EMConversation> conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Skipping these also keeps the comparator and getView from meeting a null last
			// message.
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				// Sorts newest first: a message at 2000 ms comes before one at 1000 ms, and equal
				// times compare as 0.
				return l > r ? -1 : (l == r ? 0 : 1);
			}
		});
		// Clearing before refilling makes conversations that are gone drop out of the list.
		conversationAdapter.clear();
		conversationAdapter.addAll(conversations);
	}

	private class ConversationAdapter extends ArrayAdapter<EMConversation> {
		public ConversationAdapter() {
			super(getActivity(), android.R.layout.simple_list_item_2);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_history_item, parent, false);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvLastMsg = (TextView) convertView.findViewById(R.id.tvLastMsg);
				holder.tvUnreadNum = (TextView) convertView.findViewById(R.id.tvUnreadNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMConversation conversation = getItem(position);
			if (conversation.isGroup()) {
				holder.tvName.setText(ChatActivity.getGroupDisplayName(getActivity(), conversation.getUserName()));
			} else {
				holder.tvName.setText(ChatActivity.getUserDisplayName(conversation.getUserName()));
			}
			EMMessage lastMessage = conversation.getLastMessage();
			holder.tvTime.setText(DateUtil.transferDate(lastMessage.getMsgTime()));
			holder.tvLastMsg.setText(ChatActivity.getMessageText(getActivity(), lastMessage));
			int unread = conversation.getUnreadMsgCount();
			// The badge is hidden explicitly at zero because a recycled row may still show an
			// earlier count.
			if (unread > 0) {
				holder.tvUnreadNum.setText(String.valueOf(unread));
				holder.tvUnreadNum.setVisibility(View.VISIBLE);
			} else {
				holder.tvUnreadNum.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Row view cache kept in the row tag.
	 */
	static final class ViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvLastMsg;
		TextView tvUnreadNum;
	}
}
