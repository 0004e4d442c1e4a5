/*
 * Drives the settings screen against the test server: sending feedback, clearing cached files, and
 * the version check in three forms. Those forms are no newer version, an optional newer version
 * that downloads and reaches the installer, and a mandatory one whose download is refused or
 * fails. Each test logs in, or calls serveNewVersion, which rewrites the version record, restarts
 * the server and logs in. It then starts ConfigActivity, clicks a row and checks the last toast,
 * the latest dialog, the next started intent or what the server recorded. serveNewVersion is
 * called before the screen starts, so the screen's check sees the edited version data.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.util.FileUtil;
import com.app.campus.util.PathUtil;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Settings: feedback, clearing the cache and the update check (jobs 57-59). */
public class ConfigJobsTest extends AppTestBase {

	@Test
	public void feedbackIsSent() {
		loginAs("13800000001");
		ConfigActivity config = start(ConfigActivity.class, null);
		config.findViewById(R.id.rlFeedback).performClick();
		// The click on the feedback row only records an intent; start builds the feedback screen
		// from that intent so the test can keep driving it.
		FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted(config));
		((EditText) feedback.findViewById(R.id.etContent)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.btnSubmit).performClick();
		// Submission answers asynchronously, so the test waits for the success toast before it
		// reads the cleared field and the server's first recorded feedback.
		waitFor(() -> "反馈已提交".equals(lastToast()));
		assertEquals("", ((EditText) feedback.findViewById(R.id.etContent)).getText().toString());
		JsonObject sent = server.feedback.get(0);
		assertEquals("希望增加夜间模式", sent.get("content").getAsString());
		// The server records the sender as user "1", the id LoginEntryTest also sees saved for
		// this phone number.
		assertEquals("1", sent.get("userId").getAsString());
		assertEquals("AndroidPhone", sent.get("platformType").getAsString());
	}

	@Test
	public void feedbackRefusesEmptyTextAndAUserNotLoggedIn() {
		// No one is logged in yet, so the first submit must stop at the login check.
		FeedbackActivity feedback = start(FeedbackActivity.class, null);
		((EditText) feedback.findViewById(R.id.etContent)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请先登录", lastToast());

		// After logging in, text made only of spaces is refused as empty.
		loginAs("13800000001");
		((EditText) feedback.findViewById(R.id.etContent)).setText("  ");
		feedback.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入要反馈的内容", lastToast());
	}

	@Test
	public void clearCacheDeletesTheCachedFiles() throws Exception {
		loginAs("13800000001");
		ConfigActivity config = start(ConfigActivity.class, null);
		File cached = new File(config.getCacheDir(), "some.cache");
		// The image path for "tmp" is a second place that the clear action must empty along with
		// the cache directory.
		File tmpImage = new File(PathUtil.getImgPath(config, "tmp"));
		Files.write(cached.toPath(), new byte[] {1});
		Files.write(tmpImage.toPath(), new byte[] {1});
		config.findViewById(R.id.rlClearCache).performClick();
		// The toast is read straight after the click with no wait, so clearing finishes within the
		// click.
		assertEquals("缓存已清除", lastToast());
		assertFalse(cached.exists());
		assertFalse(tmpImage.exists());
	}

	@Test
	public void updateCheckSaysLatestWhenTheServerHasNothingNewer() {
		loginAs("13800000001");
		ConfigActivity config = start(ConfigActivity.class, null);
		config.findViewById(R.id.rlCheckNewVersion).performClick();
		// With the shipped version data the server offers nothing newer, so the check ends in the
		// "already latest" toast.
		waitFor(() -> "已经是最新版本".equals(lastToast()));
	}

	/**
	 * Robolectric's package manager cannot read the signature of a signed APK (its parser gives up
	 * on one), so the downloaded file's package and signature are registered with it here, and the
	 * installed app is given the same signature: this proves the download, the comparison and the
	 * installer intent, not the reading of an APK's signature.
	 */
	@Test
	public void newerVersionIsDownloadedWithProgressCheckedAndHandedToTheInstaller() throws Exception {
		// "False" makes this an optional update; the returned bytes are compared with the
		// downloaded file further down.
		byte[] apk = serveNewVersion("False");
		Signature signature = new Signature("0a0b0c");
		// Gives the installed package the same signature as the archive registered next, so the
		// comparison of the two signatures passes.
		shadowOf(AppApplication.getInstance().getPackageManager()).getInternalMutablePackageInfo("com.app.campus").signatures = new Signature[] {signature};
		// The archive info is registered for the exact path the download is written to, and the
		// installer intent is expected to point at that same file.
		File target = FileUtil.getDownloadNewApkFile("");
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.app.campus";
		archive.signatures = new Signature[] {signature};
		shadowOf(AppApplication.getInstance().getPackageManager()).setPackageArchiveInfo(target.getAbsolutePath(), archive);

		ConfigActivity config = start(ConfigActivity.class, null);
		config.findViewById(R.id.rlCheckNewVersion).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof NiftyDialogBuilder);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The title joins the served versionName and updateTime set in serveNewVersion.
		assertEquals("发现新版本2.0（2026-06-01）", ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString());
		// button1 is the offer's confirm button; clicking it starts the download.
		offer.findViewById(R.id.button1).performClick();

		// The installer intent is only recorded once the file has been written and checked, so
		// waiting for it also waits for the download.
		waitFor(() -> shadowOf(config).peekNextStartedActivity() != null);
		Intent install = nextStarted(config);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(target), install.getData());
		// The file on disk must equal the served bytes exactly.
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
		// the progress updates go through a handler, so the last one lands once the looper runs again
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("当前下载进度:100%", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		// The optional update's progress dialog can be cancelled, unlike the mandatory one in the
		// next test.
		assertTrue(shadowOf(progress).isCancelable());
		// By the time the installer is started the progress dialog has been dismissed.
		assertFalse(progress.isShowing());
	}

	/** Declining a mandatory update leaves the app (the exit is caught, not carried out). */
	@Test
	public void mandatoryUpdateOffersUpdateOrQuitAndAnUnsignedPackageIsRefused() throws Exception {
		// "True" marks the update mandatory, so the offer's second button quits the app instead of
		// postponing.
		serveNewVersion("True");
		ConfigActivity config = start(ConfigActivity.class, null);
		config.findViewById(R.id.rlCheckNewVersion).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof NiftyDialogBuilder);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.message)).getText().toString().startsWith("此版本为强制更新，不更新将退出应用"));
		assertEquals("退出", ((TextView) offer.findViewById(R.id.button2)).getText().toString());
		// exitStatusOf runs the click and yields the exit status; quitting must exit with status
		// 0.
		assertEquals(Integer.valueOf(0), exitStatusOf(() -> offer.findViewById(R.id.button2).performClick()));

		// The check is run again from the same screen; the wait requires a dialog other than the
		// declined offer, so it cannot match the old one.
		config.findViewById(R.id.rlCheckNewVersion).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() instanceof NiftyDialogBuilder);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

		// the served file is this app's own package as built, unsigned: Robolectric's parser reads
		// its package name but finds no signature, so the check refuses it
		waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A mandatory download cannot be cancelled from its progress dialog.
		assertFalse(shadowOf(progress).isCancelable());
		assertFalse(progress.isShowing());
		// The refused file is removed and no installer intent is started.
		assertFalse(FileUtil.getDownloadNewApkFile("").exists());
		assertNull(nextStarted(config));
	}

	@Test
	public void aFailedDownloadClosesItsProgressDialog() {
		serveNewVersion("True");
		// Emptying the server's files keeps the version record but makes the apk URL fail to
		// download.
		server.files.clear();
		ConfigActivity config = start(ConfigActivity.class, null);
		config.findViewById(R.id.rlCheckNewVersion).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof NiftyDialogBuilder);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
		// The latest dialog here is the progress dialog, which must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(nextStarted(config));
	}

	/** Gives the server a version 2 whose file is this app's package as built; returns its bytes. */
	private byte[] serveNewVersion(String mandatory) {
		try {
			// Starts from the shipped data so every other record stays as the other tests expect,
			// and only the version entry changes.
			JsonObject data = shippedData();
			JsonObject version = data.getAsJsonObject("version");
			version.addProperty("id", "2");
			version.addProperty("versionCode", 2);
			version.addProperty("versionName", "2.0");
			version.addProperty("updateTime", "2026-06-01");
			version.addProperty("mandatoryFlag", mandatory);
			version.addProperty("androidApkUrl", "/files/campus-2.apk");
			startServer(data.toString());
			// Read from the build output directory, so the test needs a build that has already
			// produced this file; the same bytes are served and returned.
			byte[] apk = Files.readAllBytes(Paths.get("target/campus.ap_"));
			server.files.put("campus-2.apk", apk);
			loginAs("13800000001");
			return apk;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
