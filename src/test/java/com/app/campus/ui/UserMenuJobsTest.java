/*
 * Drives the "me" menu and the profile screens under Robolectric, as the user logged in with
 * 13800000001, and checks both the views and the user record kept by the stub server. Screens that
 * MyInfoActivity opens for a result go through openFrom and then giveBack. openFrom stores the
 * request in a field, and giveBack hands the finished screen's result code and intent back through
 * it, so each giveBack answers the latest openFrom. Asynchronous loads, uploads and the chat login
 * are awaited with waitFor, never assumed done.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.CampusServer;

/** The "me" menu and my profile (jobs 47-51). */
public class UserMenuJobsTest extends AppTestBase {
	/**
	 * The result request MyInfoActivity made last: set by openFrom, read by giveBack, overwritten
	 * by the next openFrom.
	 */
	private ShadowActivity.IntentForResult request;

	@Test
	public void menuShowsMySummaryAndTheChatUnreadCount() {
		loginAs("13800000001");
		EMChatManager chat = EMChatManager.getInstance();
		// Logging out clears every in-memory conversation, so the unread count starts from the two
		// messages below.
		chat.logout();
		chat.login("me", "", new EMCallBack() {
			public void onSuccess() {}
			public void onError(int code, String message) {}
			public void onProgress(int progress, String status) {}
		});
		// The stub's login sets the current user on a background thread, so the test waits for it
		// before building messages addressed to that user.
		waitFor(() -> chat.getCurrentUser() != null);
		// Both messages come from user2, so they land unread in one conversation, and the expected
		// count is 2.
		chat.receiveMessage(EMMessage.createTxtReceiveMessage("你好", "user2"));
		chat.receiveMessage(EMMessage.createTxtReceiveMessage("在吗", "user2"));

		ActivityController<UserMenuActivity> c = Robolectric.buildActivity(UserMenuActivity.class).setup();
		UserMenuActivity menu = c.get();
		View root = menu.getWindow().getDecorView();
		assertEquals("张伟", text(root, R.id.tvUserName));
		assertEquals("男", text(root, R.id.tvSex));
		assertEquals("北京大学", text(root, R.id.tvSchool));
		assertEquals("热爱摄影和音乐", text(root, R.id.tvSignContent));
		assertShows((ImageView) menu.findViewById(R.id.ivUserPhoto), AppApplication.getInstance().getUserInfo().getThumb());
		LinearLayout rows = (LinearLayout) menu.findViewById(R.id.llmenus);
		// Child 5 is the chat row; rows 0 to 5 must stay in the same order as the screens array
		// below.
		View chatRow = rows.getChildAt(5);
		assertEquals("对话聊天", text(chatRow, R.id.tvLabel));
		assertEquals("2", text(chatRow, R.id.tvUnReadMsgNum));
		assertEquals(View.VISIBLE, chatRow.findViewById(R.id.tvUnReadMsgNum).getVisibility());

		// each row opens its screen
		Class<?>[] screens = {MyInfoActivity.class, UserActActivity.class, UserOrgActivity.class,
				UserArticleActivity.class, UserFavArticleActivity.class, UserChatHistoryActivity.class};
		// Clicking row i must make screens[i] the next started activity.
		for (int i = 0; i < screens.length; i++) {
			rows.getChildAt(i).performClick();
			assertEquals(screens[i].getName(), nextStarted(menu).getComponent().getClassName());
		}

		// back on the menu after reading the chat: the count is gone
		c.pause();
		// The messages are marked read while the menu is paused; the badge can only disappear if
		// the menu recounts on resume.
		chat.getConversation("user2", false).resetUnreadMsgCount();
		c.resume();
		// GONE, not INVISIBLE: the badge must give up its space when nothing is unread.
		assertEquals(View.GONE, chatRow.findViewById(R.id.tvUnReadMsgNum).getVisibility());
	}

	@Test
	public void editNicknameAndSignature() {
		loginAs("13800000001");
		MyInfoActivity info = myInfo();

		CommonEditActivity edit = openFrom(info, R.id.tvName, CommonEditActivity.class);
		assertEquals("张伟", ((EditText) edit.findViewById(R.id.etContent)).getText().toString());
		save(edit, "小伟");
		giveBack(info, edit);
		// The name appears only after the server accepts it, hence the wait.
		waitFor(() -> "小伟".equals(text(info.getWindow().getDecorView(), R.id.tvName)));
		assertEquals("已修改", lastToast());
		assertEquals("小伟", user(1).realName);

		edit = openFrom(info, R.id.tvSignature, CommonEditActivity.class);
		save(edit, "喜欢跑步");
		giveBack(info, edit);
		waitFor(() -> "喜欢跑步".equals(text(info.getWindow().getDecorView(), R.id.tvSignature)));
		assertEquals("喜欢跑步", user(1).description);
		assertEquals("喜欢跑步", AppApplication.getInstance().getUserInfo().getDescription());
	}

	@Test
	public void editRefusesEmptyTextAndTextOverItsLimit() {
		loginAs("13800000001");
		MyInfoActivity info = myInfo();
		// The name field's refusal toast, with a limit of 15 characters.
		String limitName = "内容不能为空,且最大长度为(15)个字符";

		CommonEditActivity edit = openFrom(info, R.id.tvName, CommonEditActivity.class);
		// Empty text and a 16-character string must both be refused by the same screen.
		for (String refused : new String[] {"", "一二三四五六七八九十一二三四五六"}) {
			save(edit, refused);
			assertEquals(limitName, lastToast());
			// A refused save keeps the edit screen open, so the same screen takes the next
			// attempt.
			assertFalse(edit.isFinishing());
		}
		// Exactly 15 characters is accepted.
		save(edit, "一二三四五六七八九十一二三四五");
		assertTrue(edit.isFinishing());

		edit = openFrom(info, R.id.tvSignature, CommonEditActivity.class);
		// 51 'a' characters, one over the signature's limit of 50.
		save(edit, new String(new char[51]).replace('\0', 'a'));
		assertEquals("内容不能为空,且最大长度为(50)个字符", lastToast());
		save(edit, new String(new char[50]).replace('\0', 'a'));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void genderChangesOnceAndTheServerRefusesASecondChange() {
		loginAs("13800000001");
		MyInfoActivity info = myInfo();
		assertEquals("男", text(info.getWindow().getDecorView(), R.id.tvGender));

		EditGenderActivity gender = openFrom(info, R.id.tvGender, EditGenderActivity.class);
		gender.findViewById(R.id.llFemale).performClick();
		gender.findViewById(R.id.tvSave).performClick();
		giveBack(info, gender);
		waitFor(() -> "已修改".equals(lastToast()));
		assertEquals("女", text(info.getWindow().getDecorView(), R.id.tvGender));
		// Female is stored as sex 0 on the server.
		assertEquals(0, (int) user(1).sex);

		gender = openFrom(info, R.id.tvGender, EditGenderActivity.class);
		gender.findViewById(R.id.llMale).performClick();
		gender.findViewById(R.id.tvSave).performClick();
		giveBack(info, gender);
		// The server refuses a second change; its message is shown, and the screen and record keep
		// the first change.
		waitFor(() -> "学校性别只能修改一次".equals(lastToast()));
		assertEquals("女", text(info.getWindow().getDecorView(), R.id.tvGender));
		assertEquals(0, (int) user(1).sex);
	}

	@Test
	public void editSchoolPicksFromTheSchoolList() {
		loginAs("13800000001");
		MyInfoActivity info = myInfo();

		SelectSchoolActivity select = openFrom(info, R.id.tvSchool, SelectSchoolActivity.class);
		LinearLayout schools = (LinearLayout) select.findViewById(R.id.llSchools);
		// The school list fills asynchronously; on this server it has 3 entries, and index 1 is
		// the school with id 2.
		waitFor(() -> schools.getChildCount() == 3);
		assertEquals("清华大学", text(schools.getChildAt(1), R.id.tvSchool));
		schools.getChildAt(1).performClick();
		giveBack(info, select);
		waitFor(() -> "清华大学".equals(text(info.getWindow().getDecorView(), R.id.tvSchool)));
		assertEquals(2, (int) user(1).schoolId);
	}

	@Test
	public void photoFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
		loginAs("13800000001");
		MyInfoActivity info = myInfo();
		((View) info.findViewById(R.id.ivUserPhoto).getParent()).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		pick.findViewById(R.id.tvGallery).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

		// what the gallery hands back: a real small JPEG
		File jpeg = new File(info.getCacheDir(), "picked.jpg");
		// A 48x32 JPEG written with the JDK's ImageIO, so the app decodes a real file.
		ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// A picked gallery image must lead straight to a crop request for the same URI.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(jpeg), crop.intent.getData());

		Bitmap cropped = BitmapFactory.decodeFile(jpeg.getPath());
		// The crop hands its bitmap back under the "data" extra.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> "已成功修改头像".equals(lastToast()));
		CampusServer.User me = user(1);
		assertTrue(me.thumb.startsWith("/files/user-"));
		byte[] uploaded = server.files.get(me.thumb.substring("/files/".length()));
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the upload is JPEG-encoded.
		assertEquals(0xFF, uploaded[0] & 0xFF);
		assertEquals(0xD8, uploaded[1] & 0xFF);
		// assertSame: the view must show the very bitmap the crop returned, not a decoded copy.
		assertSame(cropped, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.ivUserPhoto)).getDrawable()).getBitmap());
		// a crop that hands back no picture leaves the photo as it is
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("outputX", 256));
		// The result without "data" must leave the view on the same bitmap.
		assertSame(cropped, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.ivUserPhoto)).getDrawable()).getBitmap());

		// the menu shows the uploaded photo from the server
		String thumb = AppApplication.getInstance().getUserInfo().getThumb();
		// The app keeps the thumb as an address ending with the server's stored path.
		assertTrue(thumb.endsWith(me.thumb));
		UserMenuActivity menu = start(UserMenuActivity.class, null);
		assertShows((ImageView) menu.findViewById(R.id.ivUserPhoto), thumb);
	}

	@Test
	public void anInfoScreenWhoseLoadFailedIgnoresTapsOnItsRows() {
		loginAs("13800000001");
		// While failing is set, the stub server refuses requests, so the profile never loads.
		server.failing = true;
		MyInfoActivity info = start(MyInfoActivity.class, null);
		waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
		for (int id : new int[] { R.id.ivUserPhoto, R.id.tvName, R.id.tvSchool, R.id.tvGender, R.id.tvSignature }) {
			((View) info.findViewById(id).getParent()).performClick();
		}
		// No row may react: no picker dialog and no screen started for a result.
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(null, shadowOf(info).getNextStartedActivityForResult());
	}

	//------------------------------------------------------------------ helpers

	private static CampusServer.User user(int id) {
		// Optional.get throws NoSuchElementException when no user has this id.
		return server.users.stream().filter(u -> u.userId == id).findFirst().get();
	}

	private static MyInfoActivity myInfo() {
		MyInfoActivity info = start(MyInfoActivity.class, null);
		// A non-empty name is the sign that the profile load finished; the tests click rows only
		// after it.
		waitFor(() -> text(info.getWindow().getDecorView(), R.id.tvName).length() > 0);
		return info;
	}

	/** Clicks the MyInfo row holding this view and starts the screen it asks a result from. */
	private <T extends Activity> T openFrom(MyInfoActivity info, int viewInRow, Class<T> cls) {
		((View) info.findViewById(viewInRow).getParent()).performClick();
		request = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(cls.getName(), request.intent.getComponent().getClassName());
		// The screen is started with the very intent MyInfoActivity sent, so its extras reach it.
		return start(cls, request.intent);
	}

	private void giveBack(MyInfoActivity info, Activity screen) {
		assertTrue(screen.isFinishing());
		// Acts as the framework delivering onActivityResult, using the code and intent the
		// finished screen set.
		shadowOf(info).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void save(CommonEditActivity edit, String text) {
		((EditText) edit.findViewById(R.id.etContent)).setText(text);
		// A save may finish the screen or refuse and show a toast; callers check which.
		edit.findViewById(R.id.tvSave).performClick();
	}

	/** Waits until the image view shows the bitmap the image loader got from this address. */
	private static void assertShows(ImageView view, String url) {
		waitFor(() -> {
			// Passes only once the image loader has cached a bitmap for this address and the
			// view's drawable is one of those bitmaps.
			List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
			return !loaded.isEmpty() && view.getDrawable() instanceof BitmapDrawable
					&& loaded.contains(((BitmapDrawable) view.getDrawable()).getBitmap());
		});
	}
}
