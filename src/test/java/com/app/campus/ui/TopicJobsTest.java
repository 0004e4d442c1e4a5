/*
 * Exercises choosing a topic and publishing a post: TopicActivity's custom and existing tabs with
 * search and create, topic detail screens that link to an org or an activity, and PublishActivity
 * with text, a smiley and a gallery or camera photo. The helpers reach TopicActivity's tabs
 * through the pager's fragment tag inside the fragment in frameLayout. They reuse SocialJobsTest's
 * feed helpers and its clickText for the layout's buttons that have no id. Each published post is
 * checked on the stub server's writings, topics and files, and then in the feed or topic list once
 * the screen that opened the publish screen gets its result back.
 */
package com.app.campus.ui;

import static com.app.campus.ui.SocialJobsTest.adapter;
import static com.app.campus.ui.SocialJobsTest.list;
import static com.app.campus.ui.SocialJobsTest.page;
import static com.app.campus.ui.SocialJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.app.campus.AppTestBase;
import com.app.campus.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.CampusServer;

/** Jobs 18, 19, 21: topics and publishing a post. */
public class TopicJobsTest extends AppTestBase {

	/** The topic rows of TopicActivity's tab i (0 custom, 1 existing). */
	static LinearLayout topicRows(TopicActivity a, int i) {
		// The children of llTopics are the topic rows, one child per row.
		return (LinearLayout) tab(a, i).findViewById(R.id.llTopics);
	}

	static View tab(TopicActivity a, int i) {
		// This returns null if the page does not exist, and the chained getView then throws a
		// NullPointerException.
		return a.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vpHome + ":" + i).getView();
	}

	static void search(TopicActivity a, String text) {
		((EditText) tab(a, 0).findViewById(R.id.etSearchTopic)).setText(text);
		tab(a, 0).findViewById(R.id.btnDoSearch).performClick();
	}

	@Test
	public void pickSearchOrCreateATopicToPostUnder() {
		loginAs("13800000001");
		IndexActivity index = start(IndexActivity.class, null);
		index.findViewById(R.id.llPublish).performClick();
		TopicActivity topics = start(TopicActivity.class, nextStarted(index));
		assertEquals("插入话题", text(topics.getWindow().getDecorView(), R.id.tvTitle));
		LinearLayout custom = topicRows(topics, 0), existing = topicRows(topics, 1);
		// Each tab starts with two topics.
		waitFor(() -> custom.getChildCount() == 2 && existing.getChildCount() == 2);
		assertEquals("期末复习", text(custom.getChildAt(0), R.id.tvTopic));
		assertEquals("1条跟帖", text(custom.getChildAt(0), R.id.tvNum));
		assertEquals("十佳歌手", text(existing.getChildAt(0), R.id.tvTopic));
		assertEquals("摄影协会", text(existing.getChildAt(1), R.id.tvTopic));

		// a part of a title finds the topic, and offers to create the typed one
		search(topics, "期末");
		// After a search, row 0 offers to create the typed text and row 1 holds the matching
		// topic.
		waitFor(() -> custom.getChildCount() == 2 && "期末复习".equals(text(custom.getChildAt(1), R.id.tvTopic)));
		assertEquals("点我创建", text(custom.getChildAt(0), R.id.tvTopicMode));
		custom.getChildAt(1).performClick();
		Intent follow = nextStarted(topics);
		assertEquals(PublishActivity.class.getName(), follow.getComponent().getClassName());
		// The extras are all strings, including the id "1" and the follow flag "True".
		assertEquals("1", follow.getStringExtra("PARAM_ID"));
		assertEquals("期末复习", follow.getStringExtra("PARAM_TITLE"));
		assertEquals("True", follow.getStringExtra("PARAM_IS_FOLLOW"));

		search(topics, "春游");
		// With no match, only the create row is left.
		waitFor(() -> custom.getChildCount() == 1);
		custom.getChildAt(0).findViewById(R.id.tvTopicMode).performClick();
		Intent create = nextStarted(topics);
		// A topic still to be created has an empty id and the follow flag "False".
		assertEquals("", create.getStringExtra("PARAM_ID"));
		assertEquals("春游", create.getStringExtra("PARAM_TITLE"));
		assertEquals("False", create.getStringExtra("PARAM_IS_FOLLOW"));

		topics.findViewById(R.id.tvOperate).performClick();
		Intent plain = nextStarted(topics);
		assertEquals(PublishActivity.class.getName(), plain.getComponent().getClassName());
		// Publishing without a topic sends no extras at all.
		assertEquals(null, plain.getExtras());
	}

	@Test
	public void aHotTopicOpensItsTopicAndATopicOfAnOrgOrActivityOpensIt() {
		loginAs("13800000001");
		IndexActivity index = start(IndexActivity.class, null);
		View hot = page(index, 0).findViewById(R.id.hotTopic);
		waitFor(() -> hot.getVisibility() == View.VISIBLE);
		hot.performClick();
		TopicActivity topics = start(TopicActivity.class, nextStarted(index));
		// The title here differs from the one shown when the screen is entered from the publish
		// button.
		assertEquals("选择话题", text(topics.getWindow().getDecorView(), R.id.tvTitle));
		LinearLayout existing = topicRows(topics, 1);
		waitFor(() -> existing.getChildCount() == 2);
		// The second existing topic row is in filter mode and opens the topic's detail instead of
		// the publish screen.
		assertEquals("筛选话题", text(existing.getChildAt(1), R.id.tvTopicMode));
		existing.getChildAt(1).performClick();
		Intent open = nextStarted(topics);
		assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());

		TopicDetailActivity org = start(TopicDetailActivity.class, open);
		waitFor(() -> text(org.getWindow().getDecorView(), R.id.tvTopic).length() > 0);
		assertEquals("#摄影协会#", text(org.getWindow().getDecorView(), R.id.tvTopic));
		org.findViewById(R.id.tvTopic).performClick();
		Intent orgDetail = nextStarted(org);
		assertEquals(OrgDetailActivity.class.getName(), orgDetail.getComponent().getClassName());
		// The org-linked topic opens org 21.
		assertEquals(21, orgDetail.getIntExtra("PARAM_ID", 0));

		// The id is passed as a String, so this topic "3" must open activity 2.
		TopicDetailActivity act = start(TopicDetailActivity.class, new Intent().putExtra("PARAM_ID", "3"));
		waitFor(() -> text(act.getWindow().getDecorView(), R.id.tvTopic).length() > 0);
		act.findViewById(R.id.tvTopic).performClick();
		Intent actDetail = nextStarted(act);
		assertEquals(ActivityDetailActivity.class.getName(), actDetail.getComponent().getClassName());
		assertEquals(2, actDetail.getIntExtra("PARAM_ID", 0));
	}

	/** A real small JPEG, as the gallery would hand it over. */
	static Uri jpeg() throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		// A filled rectangle gives ImageIO real pixels to encode, so the file is a valid 64 by 48
		// JPEG.
		img.getGraphics().fillRect(8, 8, 32, 24);
		File f = File.createTempFile("gallery", ".jpg");
		ImageIO.write(img, "jpg", f);
		// Uri.fromFile gives a file: URI, which is what the gallery result carries.
		return Uri.fromFile(f);
	}

	/** Taps the publish screen's "图片", picks 从相册选择, and returns the photo the way the gallery does. */
	static void pickPhoto(PublishActivity publish) throws Exception {
		SocialJobsTest.clickText(publish.getWindow().getDecorView(), "图片");
		// The option dialog opened by the picture button is the latest dialog.
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.tvGallery).performClick();
		// The gallery request is started for a result, so it is taken from that queue and not from
		// nextStarted.
		Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// receiveResult hands the chosen photo back as if the gallery had returned it.
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(jpeg()));
		assertEquals(View.VISIBLE, publish.findViewById(R.id.llImgZone).getVisibility());
		// After a pick the photo area shows and the option dialog is closed.
		assertFalse(picker.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode: the photo is decoded from its file
	public void publishTextSmileyAndPhotoUnderANewTopicAndSeeItInTheFeed() throws Exception {
		loginAs("13800000001");
		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
		waitFor(() -> adapter(list(page(home.get(), 0))).getCount() == 3);
		home.get().findViewById(R.id.llPublish).performClick();
		TopicActivity topics = start(TopicActivity.class, nextStarted(home.get()));
		// Home is paused while the topic and publish screens are in front, and resumed after they
		// close.
		home.pause();
		search(topics, "春游");
		waitFor(() -> topicRows(topics, 0).getChildCount() == 1);
		topicRows(topics, 0).getChildAt(0).findViewById(R.id.tvTopicMode).performClick();
		Intent create = nextStarted(topics);

		PublishActivity publish = start(PublishActivity.class, create);
		((EditText) publish.findViewById(R.id.etContent)).setText("出发");
		SocialJobsTest.tapFirstSmiley(publish);
		pickPhoto(publish);
		SocialJobsTest.clickText(publish.getWindow().getDecorView(), "发布");
		waitFor(() -> publish.isFinishing());
		assertEquals("已成功发布动态", lastToast());
		// The new post is the last writing on the server.
		CampusServer.Writing w = server.writings.get(server.writings.size() - 1);
		assertEquals("出发[微笑]", w.text);
		// The post's topicId must point to a newly created topic titled with the search text;
		// get() throws if there is none.
		assertEquals("春游", server.topics.stream().filter(t -> t.topicId.equals(w.topicId)).findFirst().get().title);
		// thumb is "/files/<name>", so the prefix is stripped to get the key into server.files.
		byte[] photo = server.files.get(w.thumb.substring("/files/".length()));
		assertEquals((byte) 0xFF, photo[0]);
		// FF D8 is the JPEG start-of-image marker, so the uploaded file is a JPEG.
		assertEquals((byte) 0xD8, photo[1]);

		// back on the topic screen: it closes and the feed shows my school's posts, the new one first
		shadowOf(topics).receiveResult(create, Activity.RESULT_CANCELED, null);
		assertTrue(topics.isFinishing());
		home.resume();
		TabHost tabs = (TabHost) SocialJobsTest.social(home.get()).getView().findViewById(R.id.tabhostHome);
		// On return, the feed must switch to sub-tab 2 and show 3 rows, the school's 2 posts plus
		// the new one.
		waitFor(() -> tabs.getCurrentTab() == 2 && adapter(list(page(home.get(), 2))).getCount() == 3);
		View first = row(list(page(home.get(), 2)), 0);
		assertEquals("出发[微笑]", text(first, R.id.tvContent));
		assertEquals("#春游#", text(first, R.id.tvFromTopic));
		// The new post's row shows its picture.
		assertEquals(View.VISIBLE, first.findViewById(R.id.ivContent).getVisibility());
	}

	@Test
	public void anEmptyPostIsRefusedAndARemovedPhotoIsNotUploaded() throws Exception {
		loginAs("13800000001");
		PublishActivity publish = start(PublishActivity.class, new Intent().putExtra("PARAM_ID", "2")
				.putExtra("PARAM_TITLE", "食堂美食").putExtra("PARAM_IS_FOLLOW", "True"));
		pickPhoto(publish);
		// A photo alone, with no text, is refused, and the server still has its 3 writings.
		SocialJobsTest.clickText(publish.getWindow().getDecorView(), "发布");
		assertEquals("请输入发布的内容", lastToast());
		assertEquals(3, server.writings.size());

		publish.findViewById(R.id.tvRemoveImg).performClick();
		// Removing the photo hides the photo area, so the post that follows carries no thumb.
		assertEquals(View.GONE, publish.findViewById(R.id.llImgZone).getVisibility());
		((EditText) publish.findViewById(R.id.etContent)).setText("三食堂也不错");
		SocialJobsTest.clickText(publish.getWindow().getDecorView(), "发布");
		waitFor(() -> publish.isFinishing());
		CampusServer.Writing w = server.writings.get(3);
		assertEquals("2", w.topicId);
		assertEquals(null, w.thumb);
		// Following existing topic 2 adds no topic, so the count stays at the 4 shipped topics.
		assertEquals(4, server.topics.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded for real, so a bad one gives none
	public void aCancelledCameraOrAPictureThatCannotBeReadAttachesNothing() throws Exception {
		loginAs("13800000001");
		// Registers AccountJobsTest.MediaScanner under MediaStore's authority, so the camera
		// option has a provider to talk to.
		Robolectric.setupContentProvider(AccountJobsTest.MediaScanner.class, MediaStore.AUTHORITY);
		PublishActivity publish = start(PublishActivity.class, new Intent());
		SocialJobsTest.clickText(publish.getWindow().getDecorView(), "图片");
		ShadowDialog.getLatestDialog().findViewById(R.id.tvTake).performClick();
		Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
		// A cancelled camera attaches nothing.
		shadowOf(publish).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, publish.findViewById(R.id.llImgZone).getVisibility());

		// The latest dialog is the same option dialog, now used for the gallery option.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
		Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
		File notAPicture = File.createTempFile("gallery", ".jpg");
		// Text in a .jpg file cannot be decoded under native graphics, so no picture is attached.
		Files.writeString(notAPicture.toPath(), "not a picture");
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
		assertEquals(View.GONE, publish.findViewById(R.id.llImgZone).getVisibility());
	}

	@Test
	public void aTopicShowsItsPostsAndIsFollowedWithAPost() {
		loginAs("13800000001");
		TopicDetailActivity topic = start(TopicDetailActivity.class, new Intent().putExtra("PARAM_ID", "1"));
		View root = topic.getWindow().getDecorView();
		ListView posts = ((PullToRefreshListView) topic.findViewById(R.id.plvCommon)).getRefreshableView();
		// Topic 1 has one post at first.
		waitFor(() -> adapter(posts).getCount() == 1);
		assertEquals("#期末复习#", text(root, R.id.tvTopic));
		assertEquals("跟话题(1)", text(root, R.id.tvReply));
		// The school field is INVISIBLE, not GONE, so it still takes up its space.
		assertEquals(View.INVISIBLE, root.findViewById(R.id.tvSchool).getVisibility());
		assertEquals("图书馆四楼靠窗的位置最适合复习了", text(row(posts, 0), R.id.tvContent));
		// Position 2 is taken to be the only post, after the list's header views.
		posts.performItemClick(null, 2, 0);
		assertEquals(1, nextStarted(topic).getIntExtra("PARAM_ID", 0));

		topic.findViewById(R.id.tvReply).performClick();
		Intent follow = nextStarted(topic);
		PublishActivity publish = start(PublishActivity.class, follow);
		((EditText) publish.findViewById(R.id.etContent)).setText("三楼也安静");
		SocialJobsTest.clickText(publish.getWindow().getDecorView(), "发布");
		waitFor(() -> publish.isFinishing());
		// Delivering the publish screen's result to the topic screen makes it reload: 2 posts, and
		// the follow counter shows 2.
		shadowOf(topic).receiveResult(follow, Activity.RESULT_CANCELED, null);
		waitFor(() -> adapter(posts).getCount() == 2);
		assertEquals("三楼也安静", text(row(posts, 0), R.id.tvContent));
		assertEquals("跟话题(2)", text(root, R.id.tvReply));
	}

	@Test
	public void aPostTheServerRefusesShowsTheErrorAndLeavesTheScreenUsable() {
		loginAs("13800000001");
		PublishActivity publish = start(PublishActivity.class, new Intent());
		((EditText) publish.findViewById(R.id.etContent)).setText("有人吗");
		server.users.remove(0); // the server no longer knows this user: 401
		SocialJobsTest.clickText(publish.getWindow().getDecorView(), "发布");
		waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
		// After the failure, the progress dialog is closed and the publish screen stays open, so
		// the text can be sent again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(publish.isFinishing());
	}
}
