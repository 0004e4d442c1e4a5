package com.easemob.chat;


/**
 * Stand-in for the Easemob chat SDK: one chat message, a text or a file, sent or received, in a
 * single chat or a group chat.
 */
public class EMMessage {
	public enum Type {
		TXT, FILE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private Type type;
	private ChatType chatType = ChatType.Chat;
	private Direct direct;
	private String from;
	/** 单聊为对方用户名，群聊为群组id */
	private String to;
	private long msgTime = System.currentTimeMillis();
	private boolean unread = false;
	private String text;
	private FileMessageBody fileBody;

	/**
	 * 当前用户发给 to（用户名或群组id）的文本消息
	 */
	public static EMMessage createTxtSendMessage(String text, String to) {
		EMMessage message = new EMMessage();
		message.type = Type.TXT;
		message.direct = Direct.SEND;
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.to = to;
		message.text = text;
		return message;
	}

	/**
	 * from 发给当前用户的文本消息；群聊消息再 setChatType(GroupChat)、setTo(群组id)
	 */
	public static EMMessage createTxtReceiveMessage(String text, String from) {
		EMMessage message = new EMMessage();
		message.type = Type.TXT;
		message.direct = Direct.RECEIVE;
		message.from = from;
		message.to = EMChatManager.getInstance().getCurrentUser();
		message.text = text;
		return message;
	}

	/**
	 * from 发给当前用户的文件消息
	 */
	public static EMMessage createFileReceiveMessage(FileMessageBody body, String from) {
		EMMessage message = new EMMessage();
		message.type = Type.FILE;
		message.direct = Direct.RECEIVE;
		message.from = from;
		message.to = EMChatManager.getInstance().getCurrentUser();
		message.fileBody = body;
		return message;
	}

	/**
	 * The conversation this message belongs to: the group for a group chat, otherwise the other
	 * user.
	 */
	String getConversationId() {
		if (chatType == ChatType.GroupChat || direct == Direct.SEND) {
			return to;
		}
		return from;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public Direct getDirect() {
		return direct;
	}

	public String getFrom() {
		return from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	/** 文本消息的内容 */
	public String getText() {
		return text;
	}

	/** 文件消息的文件信息 */
	public FileMessageBody getFileBody() {
		return fileBody;
	}
}
