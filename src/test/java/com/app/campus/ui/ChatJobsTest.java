/*
 * Exercises the chat screens under Robolectric with the chat library's singleton manager: logging
 * in from home, opening chats from a profile, a post, an activity list and an organisation,
 * sending text and smileys, group chat, unread marks, the conversation history, and received
 * files. Before each test the chat is logged out. Messages are injected with receiveMessage and
 * sendMessage, then screens are built and inspected through their adapters. Helpers click a view
 * and take the chat intent it starts, or check that a refusal toast appears and nothing is
 * started. Chat accounts are registered on the test server with a POST to /im/createUser.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.ui.hxim.ChatActivity;
import com.app.campus.ui.hxim.ShowNormalFileActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Chat: the login at home, chats with a user or a group, received messages, history, files (jobs 61, 56, 62). */
public class ChatJobsTest extends AppTestBase {
	/**
	 * Shared singleton across tests, which is why each test begins with a logout.
	 */
	private final EMChatManager chat = EMChatManager.getInstance();

	@Before
	public void chatLoggedOut() {
		chat.logout();
	}

	/** The user gets a chat account, as registration does. */
	static void chatAccount(int userId, String imUserName) {
		// Posts userId, imUserName and a fixed password as form data, so the app can later look up
		// this user's chat name.
		call("POST", "/im/createUser", "userId=" + userId + "&imUserName=" + imUserName + "&imPassword=p");
	}

	void chatLogin(String name) {
		// The callbacks do nothing; success is detected by polling getCurrentUser until it equals
		// the name.
		chat.login(name, "", new EMCallBack() {
			public void onSuccess() {}
			public void onError(int code, String message) {}
			public void onProgress(int progress, String status) {}
		});
		waitFor(() -> name.equals(chat.getCurrentUser()));
	}

	static String md5(String s) throws Exception {
		// MD5 of the UTF-8 bytes as 32 lowercase hex digits. Signum 1 keeps a digest with a high
		// first bit positive, and %032x adds back the leading zeros that BigInteger drops.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	static ListView messages(ChatActivity c) {
		return (ListView) c.findViewById(R.id.lvMessages);
	}

	static String content(ListView lv, int i) {
		// Builds a fresh row view for position i instead of reading an on-screen child, so it
		// works without layout.
		return text(lv.getAdapter().getView(i, null, lv), R.id.tvContent);
	}

	static ChatActivity open(Intent intent) {
		return start(ChatActivity.class, intent);
	}

	/** Clicks the view and returns the chat it opens. */
	static Intent chatFrom(Activity a, View clicked) {
		clicked.performClick();
		Intent next = nextStarted(a);
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Clicks the view and checks the screen refuses with this toast, opening nothing. */
	static void refused(Activity a, View clicked, String toast) {
		clicked.performClick();
		assertEquals(toast, lastToast());
		// A refusal must leave no started activity.
		assertNull(nextStarted(a));
	}

	/** The post's header: the comment list's second header, after the pull-to-refresh one. */
	static View header(SocialDetailActivity detail) {
		ListView lv = ((PullToRefreshListView) detail.findViewById(R.id.plvSocialDetailComments)).getRefreshableView();
		// Position 1 is built straight from the adapter, so the header can be read before the list
		// is laid out.
		return lv.getAdapter().getView(1, null, lv);
	}

	/**
	 * Depth-first search that returns the first view, v itself included, that is an instance of c,
	 * or null if none is.
	 */
	static View find(View v, Class<?> c) {
		if (c.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), c);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static EMMessage at(EMMessage m, long time) {
		// Sets the time in place and returns the same message, so a message can be created and
		// timed in one expression.
		m.setMsgTime(time);
		return m;
	}

	@Test
	public void homeLogsIntoChatWithTheComputedNameAndFetchesThePartnersNames() throws Exception {
		loginAs("13800000001");
		chat.receiveMessage(EMMessage.createTxtReceiveMessage("周末爬山吗", "3_wang")); // a chat kept from before
		start(IndexActivity.class, null);
		// "1_" followed by the 32-digit hash of the phone number joined to a fixed seed string.
		String name = "1_" + md5("13800000001" + "IM_NAME_SEED_PLACEHOLDER");
		waitFor(() -> name.equals(chat.getCurrentUser()));
		// Partner names are stored under the user id, here "3" from "3_wang".
		waitFor(() -> AppApplication.getInstance().getUserInfosMap().containsKey("3"));
		assertEquals("王芳", AppApplication.getInstance().getUserInfosMap().get("3").getRealName());

		UserChatHistoryActivity history = start(UserChatHistoryActivity.class, null);
		ListView lv = (ListView) history.findViewById(R.id.lvConversations);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("王芳", text(lv.getAdapter().getView(0, null, lv), R.id.tvName));
	}

	/**
	 * A chat opened from a profile shows the received message, marks it read, sends typed text
	 * with a smiley, and keeps both messages for a later visit.
	 */
	@Test
	public void chatFromAProfileShowsTheMessagesAndKeepsTextAndSmileysSent() {
		loginAs("13800000001");
		chatLogin("1_zhang");
		chatAccount(2, "2_li");
		chat.receiveMessage(EMMessage.createTxtReceiveMessage("[微笑]你好", "2_li"));
		SomeUserInfoActivity profile = start(SomeUserInfoActivity.class, new Intent().putExtra("PARAM_ID", 2));
		waitFor(() -> "李娜".equals(text(profile.getWindow().getDecorView(), R.id.tvName)));
		// The chat row is the parent of the first label.
		Intent intent = chatFrom(profile, (View) profile.findViewById(R.id.tvLabel1).getParent());
		assertEquals("2_li", intent.getStringExtra("userId"));

		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity screen = c.get();
		assertEquals("李娜", text(screen.getWindow().getDecorView(), R.id.tvTitle));
		ListView lv = messages(screen);
		assertEquals(1, lv.getAdapter().getCount());
		View received = lv.getAdapter().getView(0, null, lv);
		assertEquals("[微笑]你好", text(received, R.id.tvContent));
		// The four characters of the smiley code carry one ImageSpan, so the code is drawn as an
		// image while the text still reads "[微笑]".
		assertEquals(1, ((Spanned) ((TextView) received.findViewById(R.id.tvContent)).getText()).getSpans(0, 4, ImageSpan.class).length);
		assertTrue(text(received, R.id.tvFrom).startsWith("2_li "));
		// Opening the chat marks its messages read.
		assertEquals(0, chat.getUnreadMsgsCount());

		screen.findViewById(R.id.btnReply).performClick(); // nothing typed: nothing sent
		assertEquals(1, lv.getAdapter().getCount());
		screen.findViewById(R.id.ivSmile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_face_container).getVisibility());
		((GridView) find(screen.findViewById(R.id.ll_face_container), GridView.class)).performItemClick(null, 0, 0);
		EditText box = (EditText) screen.findViewById(R.id.etComment);
		box.append("好久不见");
		screen.findViewById(R.id.btnReply).performClick();
		// Sending clears the input box.
		assertEquals("", box.getText().toString());
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("[微笑]好久不见", content(lv, 1));
		assertTrue(text(lv.getAdapter().getView(1, null, lv), R.id.tvFrom).startsWith("我 "));
		EMMessage sent = chat.getConversation("2_li", false).getLastMessage();
		assertEquals(EMMessage.Direct.SEND, sent.getDirect());
		assertEquals("[微笑]好久不见", sent.getText());

		// leave and come back: the chat is kept
		c.pause().stop().destroy();
		// A new screen from the same intent reloads both messages from the stored conversation.
		ListView again = messages(open(intent));
		assertEquals(2, again.getAdapter().getCount());
		assertEquals("[微笑]好久不见", content(again, 1));
	}

	/**
	 * Opening a chat works from another user's post header and activity list. It is refused with a
	 * toast on the user's own post, list and profile, and for a user with no registered chat
	 * account.
	 */
	@Test
	public void chatOpensFromAPostAndAnotherUsersActivitiesButNotWithYourselfOrBeforeTheNameIsKnown() {
		loginAs("13800000001");
		chatAccount(1, "1_zhang");
		chatAccount(2, "2_li");
		SocialDetailActivity post = start(SocialDetailActivity.class, new Intent().putExtra("PARAM_ID", 2));
		View header = header(post);
		waitFor(() -> "李娜".equals(text(header, R.id.tvUserName)));
		// The intent carries both the chat name and the real name for the title.
		Intent intent = chatFrom(post, header.findViewById(R.id.llchat));
		assertEquals("2_li", intent.getStringExtra("userId"));
		assertEquals("李娜", intent.getStringExtra("userDisplayName"));
		SocialDetailActivity mine = start(SocialDetailActivity.class, new Intent().putExtra("PARAM_ID", 1));
		View myHeader = header(mine);
		waitFor(() -> "张伟".equals(text(myHeader, R.id.tvUserName)));
		refused(mine, myHeader.findViewById(R.id.llchat), "不能私信自己!");

		SomeUserActActivity acts = start(SomeUserActActivity.class, new Intent().putExtra("PARAM_ID", 2));
		waitFor(() -> "李娜".equals(text(acts.getWindow().getDecorView(), R.id.tvUserName)));
		assertEquals("2_li", chatFrom(acts, acts.findViewById(R.id.rlChat)).getStringExtra("userId"));
		SomeUserActActivity myActs = start(SomeUserActActivity.class, new Intent().putExtra("PARAM_ID", 1));
		waitFor(() -> "张伟".equals(text(myActs.getWindow().getDecorView(), R.id.tvUserName)));
		refused(myActs, myActs.findViewById(R.id.rlChat), "不能私信自己!");

		SomeUserInfoActivity me = start(SomeUserInfoActivity.class, new Intent().putExtra("PARAM_ID", 1));
		waitFor(() -> "张伟".equals(text(me.getWindow().getDecorView(), R.id.tvName)));
		refused(me, (View) me.findViewById(R.id.tvLabel1).getParent(), "不能私信自己!");
		// User 3 has no chat account registered here, so the profile has no chat name to open.
		SomeUserInfoActivity noAccount = start(SomeUserInfoActivity.class, new Intent().putExtra("PARAM_ID", 3));
		waitFor(() -> "王芳".equals(text(noAccount.getWindow().getDecorView(), R.id.tvName)));
		refused(noAccount, (View) noAccount.findViewById(R.id.tvLabel1).getParent(), "信息查询中，请稍等");
	}

	@Test
	public void groupChatFromTheOrganisationNamesTheMembersAndKeepsMessagesInTheGroup() {
		loginAs("13800000001");
		start(IndexActivity.class, null);
		// Waits for the chat login and for user 2's name, which the group row needs to show the
		// sender's real name.
		waitFor(() -> chat.getCurrentUser() != null && AppApplication.getInstance().getUserInfosMap().containsKey("2"));
		EMMessage m = EMMessage.createTxtReceiveMessage("今晚排练", "2_li");
		m.setChatType(EMMessage.ChatType.GroupChat);
		// Group messages are addressed to the group id, which is also the conversation key.
		m.setTo("group11");
		chat.receiveMessage(m);

		OrgDetailActivity org = start(OrgDetailActivity.class, new Intent().putExtra("PARAM_ID", 11));
		waitFor(() -> "进入群聊".equals(text(org.getWindow().getDecorView(), R.id.tvJoin)));
		Intent intent = chatFrom(org, org.findViewById(R.id.tvJoin));
		ChatActivity screen = open(intent);
		assertEquals("群聊", text(screen.getWindow().getDecorView(), R.id.tvTitle));
		ListView lv = messages(screen);
		// The sender appears under the real name, not the chat name.
		assertTrue(text(lv.getAdapter().getView(0, null, lv), R.id.tvFrom).startsWith("李娜 "));
		((EditText) screen.findViewById(R.id.etComment)).setText("收到");
		screen.findViewById(R.id.btnReply).performClick();
		assertEquals("收到", content(lv, 1));
		// true asks for the group conversation, which then holds the received message and the one
		// sent.
		EMConversation group = chat.getConversation("group11", true);
		assertEquals(2, group.getMsgCount());
		assertEquals(EMMessage.ChatType.GroupChat, group.getLastMessage().getChatType());
	}

	@Test
	public void aReceivedMessageIsStoredUnreadAndTheHomeMarkFollows() {
		loginAs("13800000001");
		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
		View mark = home.get().findViewById(R.id.tvChatUnReadNum);
		waitFor(() -> chat.getCurrentUser() != null);
		// The mark stays hidden while there is nothing unread.
		assertEquals(View.GONE, mark.getVisibility());

		chat.receiveMessage(EMMessage.createTxtReceiveMessage("在吗", "2_li"));
		// Idling lets home update the mark on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals(1, chat.getConversation("2_li", false).getUnreadMsgCount());
		UserMenuActivity menu = start(UserMenuActivity.class, null);
		// The sixth menu entry is the chat row.
		View chatRow = ((ViewGroup) menu.findViewById(R.id.llmenus)).getChildAt(5);
		assertEquals("1", text(chatRow, R.id.tvUnReadMsgNum));

		// reading the chat, then back home
		home.pause();
		open(new Intent().putExtra("userId", "2_li"));
		home.resume();
		// After the chat has been read, the mark is hidden again on return.
		assertEquals(View.GONE, mark.getVisibility());
	}

	@Test
	public void historyListsConversationsNewestFirstWithUnreadCountsAndARowOpensTheChat() {
		loginAs("13800000001");
		chatLogin("1_zhang");
		ActivityController<UserChatHistoryActivity> c = Robolectric.buildActivity(UserChatHistoryActivity.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.lvConversations);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.tvEmpty).getVisibility());

		// Times set the order by last message: group 4000, 2_li 3000 (the later of its two),
		// 3_wang 2000.
		chat.receiveMessage(at(EMMessage.createTxtReceiveMessage("在吗", "2_li"), 1000));
		chat.receiveMessage(at(EMMessage.createTxtReceiveMessage("[微笑]明天见", "2_li"), 3000));
		chat.sendMessage(at(EMMessage.createTxtSendMessage("好的", "3_wang"), 2000));
		EMMessage g = at(EMMessage.createTxtReceiveMessage("开会", "2_li"), 4000);
		g.setChatType(EMMessage.ChatType.GroupChat);
		g.setTo("group11");
		chat.receiveMessage(g);
		chat.getConversation("4_zhao", false); // opened, nothing said: not listed
		// Pausing and resuming reloads the list, as returning to the screen does.
		c.pause().resume();

		assertEquals(3, lv.getAdapter().getCount());
		View group = lv.getAdapter().getView(0, null, lv);
		assertEquals("群聊", text(group, R.id.tvName));
		assertEquals("1", text(group, R.id.tvUnreadNum));
		View li = lv.getAdapter().getView(1, null, lv);
		assertEquals("2_li", text(li, R.id.tvName));
		assertEquals("[微笑]明天见", text(li, R.id.tvLastMsg));
		assertEquals("2", text(li, R.id.tvUnreadNum));
		// 3_wang only has a sent message, so it has no unread badge.
		assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.tvUnreadNum).getVisibility());

		lv.performItemClick(null, 1, 0);
		Intent intent = nextStarted(c.get());
		assertEquals("2_li", intent.getStringExtra("userId"));
		c.pause();
		// The chat shows both received messages.
		assertEquals(2, messages(open(intent)).getAdapter().getCount());
		c.resume();
		// Opening the chat cleared its unread count.
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvUnreadNum).getVisibility());
		lv.performItemClick(null, 0, 0);
		intent = nextStarted(c.get());
		// chatType 2 marks a group chat, which carries groupId instead of userId.
		assertEquals(2, intent.getIntExtra("chatType", 0));
		assertEquals("group11", intent.getStringExtra("groupId"));
	}

	@Test
	public void aReceivedFileOpensOnceDownloadedOrSaysTheDownloadFailed() throws Exception {
		loginAs("13800000001");
		chatLogin("1_zhang");
		// The test server will serve notes.txt under /files/.
		server.files.put("notes.txt", "期末复习提纲".getBytes(StandardCharsets.UTF_8));
		String base = "http://127.0.0.1:" + server.getPort() + "/files/";
		File dir = AppApplication.getInstance().getCacheDir();
		File local = new File(dir, "chat/notes.txt");
		// The remote URL points to the test server; the local path under the cache directory is
		// where the download must land.
		chat.receiveMessage(EMMessage.createFileReceiveMessage(new FileMessageBody("notes.txt", local.getPath(), base + "notes.txt", "s"), "2_li"));
		File gone = new File(dir, "chat/gone.pdf");
		// gone.pdf is not registered on the server, so its download gets a 404.
		chat.receiveMessage(EMMessage.createFileReceiveMessage(new FileMessageBody("gone.pdf", gone.getPath(), base + "gone.pdf", ""), "2_li"));

		ChatActivity screen = open(new Intent().putExtra("userId", "2_li"));
		ListView lv = messages(screen);
		assertEquals("[文件] notes.txt", content(lv, 0));
		lv.performItemClick(null, 0, 0);
		Intent show = nextStarted(screen);
		assertEquals(ShowNormalFileActivity.class.getName(), show.getComponent().getClassName());
		ShowNormalFileActivity file = start(ShowNormalFileActivity.class, show);
		// The file screen finishes once the download ends, then starts a viewer.
		waitFor(file::isFinishing);
		assertEquals("期末复习提纲", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
		Intent view = nextStarted(file);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer intent opens the downloaded local file.
		assertEquals(Uri.fromFile(local), view.getData());

		lv.performItemClick(null, 1, 0);
		ShowNormalFileActivity failed = start(ShowNormalFileActivity.class, nextStarted(screen));
		waitFor(failed::isFinishing);
		assertEquals("下载文件失败HTTP 404", lastToast());
		// A failed download leaves no file behind, and no viewer is started.
		assertFalse(gone.exists());
		assertNull(nextStarted(failed));
	}
}
