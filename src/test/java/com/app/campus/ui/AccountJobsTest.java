/*
 * Drives the account screens against the CampusServer that AppTestBase restarts before each test.
 * Each test reaches its screen the way a user would, through loginAs or the real login screen,
 * then clicks views and feeds camera, gallery and crop results through Robolectric shadows. It
 * checks both what the screen shows and what the server recorded (users, uploaded files, push
 * bindings). Server replies arrive on the main looper, so waitFor and the idle calls in the
 * helpers are what let a reply land before an assertion reads it.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.LoginResult;
import com.app.campus.model.SchoolItem;
import com.app.campus.util.IMUtil;
import com.app.campus.util.PrefUtil;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import stubserver.CampusServer;

/** Jobs of the account: launch, registration steps 1 and 2, picking a school, log out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // 真的 JPEG 头像
public class AccountJobsTest extends AppTestBase {

	@Before
	public void chatLoggedOut() {
		EMChatManager.getInstance().logout();
	}

	// ------------------------------------------------------------------ 1 launch and auto-login

	@Test
	public void savedLoginWithSchoolReachesHome() {
		// loginAs saves the login to prefs and to the application; clearing the user info leaves
		// only the saved login, so the launcher has to fetch the user again, and the school-name
		// check proves it did.
		loginAs("13800000001");
		AppApplication.getInstance().setUserInfo(null);
		Intent next = launch();
		// A user with a school goes to the home screen, and the school id is copied into the
		// activity-tab selection as the string "1".
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("北京大学", AppApplication.getInstance().getUserInfo().getSchoolName());
		assertEquals("1", AppApplication.getInstance().getLastSelectSchoolIdForAct());
	}

	@Test
	public void savedLoginWithoutSchoolOrFailedCallReachesLogin() {
		loginAs("13900000009"); // 新号码: 服务器建了一个没有学校的用户
		// A saved login whose user has no school is sent back to the login entry screen, not on to
		// registration.
		assertEquals(LoginEntryActivity.class.getName(), launch().getComponent().getClassName());

		// A user id and token the server does not know make the launcher's user request fail.
		LoginResult unknown = new LoginResult(); // 服务器不再认识的登录
		unknown.setUserId("999");
		unknown.setToken("gone");
		AppApplication.getInstance().setLoginResult(unknown);
		// Resetting the toasts means lastToast can only report a toast raised by this second
		// launch.
		ShadowToast.reset();
		assertEquals(LoginEntryActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals("网络异常，请稍后重试", lastToast());
	}

	/** Runs the launcher past its 2 s wait until it starts the next screen. */
	private Intent launch() {
		// setup() takes the launcher to resumed; idleFor moves Robolectric's clock past the 2 s
		// delay so the delayed work fires; waitFor then keeps idling until the server reply leads
		// to the next screen being started.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// peekNextStartedActivity leaves the intent in place, so nextStarted below can still take
		// it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// The launcher finishes itself when it hands over, so it does not stay on the back stack.
		assertTrue(splash.isFinishing());
		return nextStarted(splash);
	}

	// ------------------------------------------------------------------ 4 register step 1

	@Test
	public void registerStep1PicksASchoolAndGoesOn() {
		// The controller is kept, not only the activity, so the test can pause and resume step 1
		// as if returning from the school picker.
		ActivityController<RegisterStep1Activity> c = Robolectric.buildActivity(RegisterStep1Activity.class, newUserToRegistration("13900000009")).setup();
		RegisterStep1Activity step1 = c.get();
		((View) step1.findViewById(R.id.tvSchool).getParent()).performClick();
		Intent pick = nextStarted(step1);
		assertEquals(SelectSchoolActivity.class.getName(), pick.getComponent().getClassName());
		// The default is true, so this passes only if the extra is present and set to false.
		assertFalse(pick.getBooleanExtra("PARAM_IS_FROM_ACT_TAB", true));

		SelectSchoolActivity select = start(SelectSchoolActivity.class, pick);
		LinearLayout rows = (LinearLayout) select.findViewById(R.id.llSchools);
		// Waits for the three rows the shipped data yields before anything is clicked; rows are
		// added only after the server replies.
		waitFor(() -> rows.getChildCount() == 3);
		rows.getChildAt(2).performClick();
		assertTrue(select.isFinishing());

		// Pausing and resuming is what makes step 1 read the picked school again; the label is
		// checked only after that.
		c.pause().resume(); // 回到第 1 步
		assertEquals("复旦大学", text(step1.getWindow().getDecorView(), R.id.tvSchool));
		clickText(step1, "下一步");
		assertEquals(RegisterStep2Activity.class.getName(), nextStarted(step1).getComponent().getClassName());
	}

	@Test
	public void registerStep1RefusesToGoOnWithoutSchoolAndAsksBeforeLeaving() {
		RegisterStep1Activity step1 = start(RegisterStep1Activity.class, newUserToRegistration("13900000009"));
		clickText(step1, "下一步");
		// Without a school, step 1 shows a toast and starts nothing.
		assertEquals("请先选择学校", lastToast());
		assertNull(nextStarted(step1));

		step1.findViewById(R.id.ivBack).performClick();
		// The back icon does not leave at once; it opens a dialog, found by searching its decor
		// view for the question text.
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "还没有完成注册，退出吗"));
		// button2 is the dialog's negative button.
		clickDialogButton(R.id.button2); // 取消: 留在这里
		assertNull(nextStarted(step1));
		assertFalse(step1.isFinishing());

		// Both key-down and key-up are sent, as a real back press does; the activity must still be
		// open afterwards because the same dialog is shown first.
		step1.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		step1.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(step1.isFinishing()); // 先问
		// button1 confirms, which both starts the login screen and finishes step 1.
		clickDialogButton(R.id.button1); // 确定: 回到登录
		assertEquals(LoginEntryActivity.class.getName(), nextStarted(step1).getComponent().getClassName());
		assertTrue(step1.isFinishing());
	}

	/** A new number logs in on the login screen, which leads it to registration. */
	private Intent newUserToRegistration(String mobile) {
		LoginEntryActivity login = start(LoginEntryActivity.class, null);
		((EditText) login.findViewById(R.id.etPhoneNo)).setText(mobile);
		// The code request is asynchronous, so the test waits until the server has issued a code
		// for this number before reading it.
		login.findViewById(R.id.btnGetCode).performClick();
		waitFor(() -> server.getCode(mobile) != null);
		((EditText) login.findViewById(R.id.etValidateCode)).setText(server.getCode(mobile));
		login.findViewById(R.id.btnLogin).performClick();
		// The login screen finishes only after the server reply, so waiting on isFinishing also
		// waits for that reply.
		waitFor(() -> login.isFinishing());
		Intent next = nextStarted(login);
		assertEquals(RegisterStep1Activity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	// ------------------------------------------------------------------ 6 search and pick a school

	@Test
	public void searchingPicksASchoolForRegistration() throws Exception {
		loginAs("13900000009");
		// false marks the picker as opened from registration; the broadcast and activity-tab
		// checks at the end depend on this.
		Intent intent = new Intent().putExtra("PARAM_IS_FROM_ACT_TAB", false);
		SelectSchoolActivity select = start(SelectSchoolActivity.class, intent);
		LinearLayout rows = (LinearLayout) select.findViewById(R.id.llSchools);
		waitFor(() -> rows.getChildCount() == 3);

		// typed on quickly: the answer for "大" comes after the list was cleared for "清华", and is dropped
		((EditText) select.findViewById(R.id.etSearchSchool)).setText("大");
		((EditText) select.findViewById(R.id.etSearchSchool)).setText("清华");
		// The first non-empty list can be either answer, so this wait alone does not show which
		// one won.
		waitFor(() -> rows.getChildCount() > 0);
		// The pause gives a late reply to the first search time to come back over HTTP; waitFor
		// with a condition that is always true then idles the looper once so that reply is
		// delivered before the count is checked.
		Thread.sleep(500);
		waitFor(() -> true);
		// A single row proves the reply for the first query was dropped and did not add its
		// schools to the cleared list.
		assertEquals(1, rows.getChildCount());
		assertEquals("清华大学", text(rows.getChildAt(0), R.id.tvSchool));
		rows.getChildAt(0).performClick();

		// The pick is stored in the application and also returned to the caller as PARAM_ID and
		// PARAM_CONTENT result extras.
		assertEquals(Integer.valueOf(2), AppApplication.getInstance().getSelectedSchool().getSchoolId());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals(2, result.getIntExtra("PARAM_ID", 0));
		assertEquals("清华大学", result.getStringExtra("PARAM_CONTENT"));
		assertTrue(select.isFinishing());
		// 从注册来: 刷新全部 tab, 但不改活动 tab 的学校
		assertEquals(1, shadowOf(AppApplication.getInstance()).getBroadcastIntents().stream()
				.filter(i -> "com.app.campus.refresh.akk_tab_fragement".equals(i.getAction())).count());
		// The activity-tab school stays empty, as loginAs left it for this user without a school.
		assertEquals("", AppApplication.getInstance().getLastSelectSchoolIdForAct());
	}

	// ------------------------------------------------------------------ 5 register step 2

	@Test
	public void registerStep2SubmitsInfoAndPhotoAndEndsOnHome() throws Exception {
		// Step 1 opens with school 3 preset; the server record checked later must carry that id.
		RegisterStep1Activity step1 = newUserWithSchoolAtStep1("13900000009");
		clickText(step1, "下一步");
		RegisterStep2Activity step2 = start(RegisterStep2Activity.class, nextStarted(step1));

		// Choosing female must be stored on the server as sex 0.
		step2.findViewById(R.id.llFemale).performClick();
		((EditText) step2.findViewById(R.id.etNickName)).setText("小红");
		((EditText) step2.findViewById(R.id.etSignature)).setText("爱读书");

		// 头像: 从相册选一张 JPEG, 再剪切
		step2.findViewById(R.id.rlPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
		File jpeg = smallJpeg();
		// getNextStartedActivityForResult removes the intent it returns, so the next call returns
		// the crop request.
		Intent gallery = shadowOf(step2).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// receiveResult delivers the result to the activity's onActivityResult; the file: uri of
		// the test JPEG plays the gallery's pick.
		shadowOf(step2).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		Intent crop = shadowOf(step2).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(jpeg), crop.getData());
		// The crop is asked for a 256 px output; the bitmap built below, scaled from the 300 px
		// source, plays the crop app's "data" reply.
		assertEquals(256, crop.getIntExtra("outputX", 0));
		byte[] picked = Files.readAllBytes(jpeg.toPath());
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(picked, 0, picked.length), 256, 256, true);
		shadowOf(step2).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Once a photo is set, the placeholder label is hidden and the picker dialog is closed.
		assertEquals(View.GONE, step2.findViewById(R.id.tvSetPhotoLabel).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		clickText(step2, "进入首页");
		// The confirm dialog must be accepted before anything is submitted.
		clickDialogButton(R.id.button1);
		waitFor(() -> step2.isFinishing());

		// The server record is found by mobile; get() throws if registration created no user.
		CampusServer.User me = server.users.stream().filter(u -> "13900000009".equals(u.mobile)).findFirst().get();
		assertEquals(Integer.valueOf(0), me.sex);
		assertEquals("小红", me.realName);
		assertEquals("爱读书", me.description);
		assertEquals(Integer.valueOf(3), me.schoolId);
		// thumb holds a "/files/<name>" path, and stripping the prefix gives the key into the
		// server's stored files.
		byte[] photo = server.files.get(me.thumb.substring("/files/".length()));
		assertEquals((byte) 0xFF, photo[0]); // JPEG
		assertEquals((byte) 0xD8, photo[1]);
		// The width is the cropped 256, not the 300 of the source, so the upload is the cropped
		// bitmap.
		assertEquals(256, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
		// The chat account the app generated locally must be the one it registered on the server.
		assertEquals(IMUtil.getLoginUserImName(step2), me.imUserName);
		assertEquals(IMUtil.getLoginUserImPwd(step2), me.imPassword);

		// Finishing registration also closes step 1, which is still on the stack.
		assertTrue(step1.isFinishing());
		Intent home = nextStarted(step2);
		assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
		IndexActivity index = start(IndexActivity.class, home);
		waitFor(() -> me.imUserName.equals(EMChatManager.getInstance().getCurrentUser())); // 首页用新建的聊天账号登录
		assertFalse(index.isFinishing());
	}

	@Test
	public void registerStep2RefusesMissingGenderOrNicknameAndCropsTheCameraPhoto() throws Exception {
		RegisterStep1Activity step1 = newUserWithSchoolAtStep1("13900000009");
		clickText(step1, "下一步");
		RegisterStep2Activity step2 = start(RegisterStep2Activity.class, nextStarted(step1));

		// The checks run in order, gender first and then nickname, and no confirm dialog appears
		// until both pass.
		clickText(step2, "进入首页");
		assertEquals("请选择性别", lastToast());
		step2.findViewById(R.id.llMale).performClick();
		clickText(step2, "进入首页");
		assertEquals("请输入昵称", lastToast());
		assertNull(ShadowDialog.getLatestDialog());

		// 拍照: 相机写进给它的文件, 然后剪切这个文件 (手机的媒体库把 file: 地址原样交回)
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		step2.findViewById(R.id.rlPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvTake).performClick();
		Intent camera = shadowOf(step2).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app picks the output file; the test writes the JPEG there itself, as a camera app
		// would.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(smallJpeg().toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// A null result intent, as some camera apps return, so the app has to fall back on its own
		// output uri.
		shadowOf(step2).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(step2).getNextStartedActivityForResult().intent;
		assertEquals(output, crop.getData());
		// a crop that hands back no picture leaves the photo unset
		shadowOf(step2).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 256));
		assertEquals(View.VISIBLE, step2.findViewById(R.id.tvSetPhotoLabel).getVisibility());
	}

	/** A new user logged in (as the login screen leaves one) who picked a school, on register step 1. */
	private RegisterStep1Activity newUserWithSchoolAtStep1(String mobile) {
		loginAs(mobile);
		// Clearing the user info leaves the state the login screen leaves for a new user, who has
		// no profile yet.
		AppApplication.getInstance().setUserInfo(null);
		SchoolItem school = new SchoolItem();
		school.setSchoolId(3);
		school.setName("复旦大学");
		AppApplication.getInstance().setSelectedSchool(school);
		return start(RegisterStep1Activity.class, null);
	}

	/** The phone's media provider, as far as the camera intent asks it: a scanned file keeps its file: uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Returns the file: uri of the path passed as arg under EXTRA_STREAM; the other methods
		 * answer nothing, since the camera path only uses call.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	private static File smallJpeg() throws Exception {
		// A 300 px solid-colour square, larger than the 256 px crop, so the uploaded size shows
		// whether cropping happened.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		File file = File.createTempFile("photo", ".jpg");
		file.delete();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	// ------------------------------------------------------------------ 60 log out

	@Test
	public void logOutUnbindsClearsTheLoginAndReturnsToLogin() {
		loginAs("13800000001");
		IndexActivity index = start(IndexActivity.class, null);
		// Waits until both the push binding and the chat login exist; otherwise log out could run
		// before they are made and the checks on their removal would prove nothing.
		waitFor(() -> !server.pushBindings.isEmpty() && EMChatManager.getInstance().getCurrentUser() != null);
		((View) index.findViewById(R.id.ivHomeLeft).getParent()).performClick();
		UserMenuActivity menu = start(UserMenuActivity.class, nextStarted(index));

		clickText(menu, "退出登录");
		clickDialogButton(R.id.button1);
		// Push unbinding is a server request, so the test waits until the server's binding list is
		// empty.
		waitFor(() -> server.pushBindings.isEmpty());

		// Log out must clear the login from prefs, from the application, the saved mobile number
		// and the chat session alike.
		assertFalse(PrefUtil.getLoginResult(menu).isNotEmpty());
		assertNull(AppApplication.getInstance().getLoginResult());
		assertEquals("", PrefUtil.getMobileNo(menu));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(index.isFinishing());
		assertTrue(menu.isFinishing());
		assertEquals(LoginEntryActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
	}

	// ------------------------------------------------------------------ helpers

	private static void clickDialogButton(int id) {
		// The dialog must already be showing, so clicking a closed or never-shown dialog fails
		// here rather than passing silently.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the visible view showing this text (buttons that have no id). */
	private static void clickText(Activity activity, String text) {
		// find returns null when no view shows the text, so a missing button surfaces as a
		// NullPointerException here.
		find(activity.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
