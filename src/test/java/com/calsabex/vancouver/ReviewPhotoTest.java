/*
 * Drives the app end to end under Robolectric against a local test server, to check that a review
 * and a tagged listing photo reach the server's data. Before each test a temporary image file is
 * written and served through a test MediaStore provider, so the app's album screen finds exactly
 * one photo. After each test the server is stopped and the file removed. Each test starts from the
 * launcher and reaches the detail screen of listing 1001 through detail() and next(). It logs in
 * through AppDriver, hands picked photos back with pickFromAlbum, and then checks the server's
 * stored JSON arrays and received files.
 */
package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.calsabex.vancouver.activity.CategoryCatringLocalGalleryActivity;
import com.calsabex.vancouver.activity.CategoryCatringUploadImgActivity;
import com.calsabex.vancouver.activity.CategoryDetailCommentActivity;
import com.calsabex.vancouver.activity.LoginActivity;
import com.calsabex.vancouver.bean.CateringListItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.AppDriver;
import lib.local.photo.AlbumActivity;
import server.AppServer;
import server.PostHandlers;

/** Jobs 9 and 7: a review with a score, text and a photo from the local album; a tagged photo for a listing. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPhotoTest {
	/**
	 * Started again in photoInAlbum before every test; the assertions read its data and the files
	 * it received.
	 */
	private AppServer server;
	/**
	 * Static because Media is a static nested provider that Robolectric creates itself, so the
	 * query can reach the photo only through a static field. It is reassigned before each test.
	 */
	private static File photo;

	/** The device's MediaStore images: one photo in the "Camera" album. */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Answers any query with one row shaped to the requested columns. The data column gets
			// the temporary photo's path, the bucket id column gets "1" and every other column
			// gets "Camera", so [_data, bucket_id, bucket_display_name] yields [path, "1",
			// "Camera"]. Selection, arguments and sort order are ignored.
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? photo.getPath()
						: MediaStore.Images.Media.BUCKET_ID.equals(projection[i]) ? "1" : "Camera";
			}
			c.addRow(row);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void photoInAlbum() throws Exception {
		// Written again before each test, so its length is known for the upload check at the end
		// of the first test.
		photo = File.createTempFile("dish", ".jpg");
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		// Registers the provider under the authority "media", the one MediaStore content URIs use,
		// so the app's image queries reach Media.
		Robolectric.setupContentProvider(Media.class, "media");
		server = AppDriver.startServer();
	}

	@After
	public void stop() {
		server.stop();
		photo.delete();
	}

	/** From the app's start: the launcher, the home tab and the detail of 家常小馆 (itemid 1001). */
	private Activity detail() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		MainActivity main = (MainActivity) AppDriver.start(next(launch));
		Activity home = AppDriver.start(AppDriver.tabIntent(main, null));
		ListView list = ((com.calsabex.vancouver.pullrefreshview.PullToRefreshListView) home.findViewById(R.id.list))
				.getRefreshableView();
		// Waits up to 10 s for the asynchronously filled adapter to hold more than one row before
		// scanning it.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));
		// Every row is checked rather than stopping at the first match. Only CateringListItem rows
		// with itemid 1001 are clicked, and that click makes the home screen start the detail
		// screen returned below.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof CateringListItem && "1001".equals(((CateringListItem) item).getItemid())) {
				list.performItemClick(null, i, i);
			}
		}
		return AppDriver.start(next(home));
	}

	private static Intent next(Activity a) {
		// A one-element array is needed because the lambda cannot assign a local variable. The
		// poll stores each result and stops once a started intent appears, failing after 20 s.
		Intent[] i = new Intent[1];
		assertTrue(AppDriver.waitFor(() -> (i[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null, 20000));
		return i[0];
	}

	/** Picks the album's photo in the AlbumActivity the screen asked for and hands the choice back to it. */
	private static void pickFromAlbum(Activity screen) throws Exception {
		// Requires that the screen started AlbumActivity for a result. The recorded request is
		// reused below, so the result is delivered against the same intent.
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), asked.intent.getComponent().getClassName());
		Activity album = AppDriver.start(asked.intent);
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		// Builds the first grid cell straight from the adapter and toggles it, which selects the
		// only photo the Media provider returns.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.toggle_button).performClick();
		album.findViewById(R.id.ok_button).performClick();
		// The album's result intent exists only after ok_button was clicked, so this must come
		// last. RESULT_OK delivers the selection to the asking screen's onActivityResult.
		Shadows.shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Shadows.shadowOf(album).getResultIntent());
	}

	@Test
	public void reviewWithScoreTextAndPhotoReachesTheListing() throws Exception {
		Activity detail = detail();
		AppDriver.loginAs(detail, server, "alice");
		// Login must come before this click; without it the button leads to LoginActivity, as
		// reviewNeedsLoginAndText shows.
		detail.findViewById(R.id.catering_detail_comment_btn).performClick();
		Activity comment = AppDriver.start(next(detail));
		ViewGroup photos = (ViewGroup) comment.findViewById(R.id.gl_img);
		// The first cell of the photo grid opens the source chooser dialog, whose gallery button
		// starts the album for a result.
		photos.getChildAt(0).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.btn_gallery).performClick();
		pickFromAlbum(comment);
		// The picked photo is uploaded as soon as it is chosen, before submitting, so exactly one
		// file must reach the server.
		assertTrue(AppDriver.waitFor(() -> PostHandlers.files(server.data).size() == 1, 10000));
		// The condition never holds, so this only lets 500 ms pass; its false result is ignored.
		AppDriver.waitFor(() -> false, 500);

		((RatingBar) comment.findViewById(R.id.rb_comment)).setRating(4);
		((EditText) comment.findViewById(R.id.et_content)).setText("红烧肉很香");
		comment.findViewById(R.id.tv_submit).performClick();
		// On success, submitting finishes the comment screen; only then are the toast and the last
		// stored comment checked.
		assertTrue(AppDriver.waitFor(comment::isFinishing, 10000));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		JsonObject review = last(server.data.array("comments"));
		assertEquals("1001", review.get("itemid").getAsString());
		assertEquals("4", review.get("score").getAsString());
		assertEquals("alice", review.get("username").getAsString());
		// The key of the single uploaded file must equal the review's piclist, and its stored
		// bytes must match the temporary photo's length of 7 bytes.
		String img = PostHandlers.files(server.data).keySet().iterator().next();
		assertEquals(img, review.get("piclist").getAsString());
		assertEquals(photo.length(), PostHandlers.files(server.data).get(img).length);
	}

	@Test
	public void photoTaggedEnvironmentReachesTheListingsAlbum() throws Exception {
		Activity detail = detail();
		AppDriver.loginAs(detail, server, "alice");
		// Unlike the review, the share dialog's gallery button first leads to the upload screen by
		// a plain start, and that screen then asks for the album itself.
		detail.findViewById(R.id.catering_detail_share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
		Intent uploadIntent = next(detail);
		assertEquals(CategoryCatringUploadImgActivity.class.getName(), uploadIntent.getComponent().getClassName());
		Activity upload = AppDriver.start(uploadIntent);
		pickFromAlbum(upload);

		((ViewGroup) upload.findViewById(R.id.gl_img)).getChildAt(0).performClick();
		ShadowActivity.IntentForResult tagAsked = Shadows.shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(CategoryCatringLocalGalleryActivity.class.getName(), tagAsked.intent.getComponent().getClassName());
		Activity tag = AppDriver.start(tagAsked.intent);
		tag.findViewById(R.id.rb_envi).performClick();
		tag.findViewById(R.id.tv_next).performClick();
		Shadows.shadowOf(upload).receiveResult(tagAsked.intent, Activity.RESULT_OK, Shadows.shadowOf(tag).getResultIntent());
		assertTrue(AppDriver.screenText(upload).contains("环境"));

		upload.findViewById(R.id.tv_submit).performClick();
		assertTrue(AppDriver.waitFor(upload::isFinishing, 10000));
		JsonObject shot = last(server.data.array("itemimages"));
		assertEquals("1001", shot.get("itemid").getAsString());
		// The environment tag is expected to reach the server as type 6; uid 101 is the logged-in
		// user's id.
		assertEquals("6", shot.get("type").getAsString());
		assertEquals("101", shot.get("uid").getAsString());
	}

	@Test
	public void reviewNeedsLoginAndText() throws Exception {
		Activity detail = detail();
		detail.findViewById(R.id.catering_detail_comment_btn).performClick();
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());

		AppDriver.loginAs(detail, server, "alice");
		detail.findViewById(R.id.catering_detail_comment_btn).performClick();
		Intent commentIntent = next(detail);
		assertEquals(CategoryDetailCommentActivity.class.getName(), commentIntent.getComponent().getClassName());
		Activity comment = AppDriver.start(commentIntent);
		// Counted before the empty submission, so the assertion below proves nothing was posted
		// while the text is empty.
		int reviews = server.data.array("comments").size();
		comment.findViewById(R.id.tv_submit).performClick();
		assertEquals("请留下一点评价吧~", ShadowToast.getTextOfLatestToast());
		assertEquals(reviews, server.data.array("comments").size());
	}

	/**
	 * Expects at least one element; the newest record is the last one appended.
	 */
	private static JsonObject last(com.google.gson.JsonArray arr) {
		JsonElement e = arr.get(arr.size() - 1);
		return e.getAsJsonObject();
	}
}
