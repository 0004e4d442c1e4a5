package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Easemob chat SDK: login, the in-memory conversations keyed by user name or
 * group id, unread counts, sending and receiving messages, and file download. There is no chat
 * server: login always succeeds and incoming messages are handed in with receiveMessage.
 */
public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();

	/**
	 * Told about every received message.
	 */
	public interface EMMessageListener {
		void onMessageReceived(EMMessage message);
	}

	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Succeeds on a background thread, like the real SDK, and remembers the user.
	 */
	public void login(final String username, String password, final EMCallBack callback) {
		// The password is ignored here; the real SDK checks it with the chat server and can call
		// onError.
		new Thread() {
			@Override
			public void run() {
				currentUser = username;
				callback.onSuccess();
			}
		}.start();
	}

	/**
	 * 退出登录，清空内存中的会话
	 */
	public void logout() {
		currentUser = null;
		conversations.clear();
	}

	/** 未登录时为 null */
	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * 会话只在内存中，无需从本地库加载
	 */
	public void loadAllConversations() {
	}

	/**
	 * A copy: adding to it changes nothing here.
	 */
	public Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	/**
	 * The conversation with a user (or in a group), created empty when there is none yet.
	 */
	public synchronized EMConversation getConversation(String username, boolean isGroup) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, isGroup);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * Stores the message in its conversation (there is no server to deliver it to).
	 */
	public void sendMessage(EMMessage message) {
		getConversation(message.getConversationId(), message.getChatType() == EMMessage.ChatType.GroupChat)
				.addMessage(message);
	}

	/**
	 * Stand-in entry for an incoming message (tests call it): stored unread in its conversation,
	 * then announced to the registered listeners on the calling thread.
	 */
	public void receiveMessage(EMMessage message) {
		message.setUnread(true);
		getConversation(message.getConversationId(), message.getChatType() == EMMessage.ChatType.GroupChat)
				.addMessage(message);
		for (EMMessageListener listener : listeners) {
			listener.onMessageReceived(message);
		}
	}

	public void registerMessageListener(EMMessageListener listener) {
		listeners.add(listener);
	}

	/**
	 * 所有会话的未读消息数，未登录时为 0
	 */
	public int getUnreadMsgsCount() {
		if (currentUser == null) {
			return 0;
		}
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Copies remoteUrl (http(s) URL, sent with the headers, file: URL or plain path) to localPath on
	 * a background thread, reporting progress in percent, then onSuccess, or onError on failure.
	 */
	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					copy(remoteUrl, localPath, headers, callback);
				} catch (Exception e) {
					callback.onError(-1, String.valueOf(e.getMessage()));
					return;
				}
				callback.onSuccess();
			}
		}.start();
	}

	private void copy(String remoteUrl, String localPath, Map<String, String> headers, EMCallBack callback)
			throws IOException {
		InputStream in;
		long total;
		if (remoteUrl.startsWith("http://") || remoteUrl.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			total = conn.getContentLength();
			in = conn.getInputStream();
		} else {
			File src = remoteUrl.startsWith("file:") ? new File(URI.create(remoteUrl)) : new File(remoteUrl);
			total = src.length();
			in = new FileInputStream(src);
		}
		File dest = new File(localPath);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			int last = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				int progress = total > 0 ? (int) (done * 100 / total) : 0;
				if (progress != last) {
					last = progress;
					callback.onProgress(progress, "");
				}
			}
			if (last != 100) {
				callback.onProgress(100, "");
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
