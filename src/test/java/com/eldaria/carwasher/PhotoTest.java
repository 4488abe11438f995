/*
 * Robolectric tests of the photo flows: finishing a wash with order photos, and changing the
 * avatar by camera and by gallery. A provider is registered under MediaStore.AUTHORITY before each
 * test. choose opens an image's popup and taps a button in it. camera answers the capture request
 * that follows by writing PICTURE to the requested output and delivering RESULT_OK. fetch then
 * reads the uploaded picture back from the server, so the test can check what was stored.
 */
package com.eldaria.carwasher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.eldaria.carwasher.net.LocalDateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Photos from the camera and the gallery, played here by writing a picture and handing back the result. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	/**
	 * The JPEG handed back as every camera shot; the relative path resolves against the directory
	 * the tests run in.
	 */
	private static final File PICTURE = new File("stubs/xc/upload/member/2.jpg");

	/** Plays the platform's media scanner, which Android 11 and later ask for a camera's file:// output: it keeps the file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * The other operations do nothing: query, getType and insert give null, while delete and
		 * update report 0 rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Registered before each test so that the app's resolver calls to the media authority reach
	 * MediaScanner.
	 */
	@Before
	public void mediaScanner() {
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
	}

	/** Taps the image, then the popup's button. */
	private static void choose(Activity activity, int image, int button) {
		Screens.click(activity, image);
		// The popup is read from the application shadow, so the image tap must have opened one;
		// otherwise getLatestPopupWindow gives null and this line throws.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/**
	 * Takes the activity's latest result request, which must be an image capture, and plays the
	 * camera for it.
	 */
	private static void camera(Activity activity) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// REPLACE_EXISTING lets a later capture overwrite an output file left by an earlier one.
		Files.copy(PICTURE.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The data intent is null, as for a camera that saved its shot to EXTRA_OUTPUT.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		// Runs the main looper so that the app's result handling finishes before the caller checks
		// the image.
		Screens.idle();
	}

	private static byte[] fetch(String path) throws Exception {
		// Stored paths use backslashes, so upload\order\2_1.jpg is requested as
		// upload/order/2_1.jpg.
		try (InputStream in = new URL("http://carwash.example:8080/xc/" + path.replace("\\", "/")).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void finishingAWashUploadsItsPhotos() throws Exception {
		MainTabActivity tabs = Screens.login();
		// The list must show 2 rows; the second row's start button opens the order with o_id 2.
		ListView list = Screens.rows((ListView) tabs.findViewById(R.id.lv_zhengzai), 2);
		list.getChildAt(1).findViewById(R.id.start).performClick();
		Activity take = Screens.next(tabs);
		assertEquals("2", take.getIntent().getStringExtra("o_id"));
		// Submitting before any photo is taken must be refused with a toast.
		assertEquals("请选择至少一张照片", Screens.toastAfter(take, R.id.btn_exit));
		Screens.click(take, R.id.image2);
		// Photos fill in order, so tapping image2 before image1 has a picture must open no popup.
		assertNull("photo 2 before photo 1", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		choose(take, R.id.image1, R.id.btn_tack_photos);
		camera(take);
		Screens.shows((ImageView) take.findViewById(R.id.image1));
		choose(take, R.id.image2, R.id.btn_tack_photos);
		camera(take);
		Screens.shows((ImageView) take.findViewById(R.id.image2));
		assertEquals("上传成功", Screens.toastAfter(take, R.id.btn_exit));
		MainTabActivity next = (MainTabActivity) Screens.next(take);
		// A successful upload returns to the main tabs, showing Tab2.
		assertEquals(MainTabActivity.Tab2, ((TabHost) next.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		String order = Screens.server("mobileServiceOrderInfo", "o_id=2");
		// Only two photos were taken, so the order is finished (state 2) and f_pic3 is stored
		// empty.
		assertTrue(order, order.contains("\"o_state\":2") && order.contains("\"f_pic3\":\"\""));
		// The regex pulls f_pic1 out of the JSON text, and the replace undoes JSON's doubled
		// backslashes.
		String pic1 = order.replaceAll(".*\"f_pic1\":\"([^\"]+)\".*", "$1").replace("\\\\", "\\");
		assertNotEquals(0, fetch(pic1).length);
	}

	@Test
	public void changesTheAvatarByCameraAndByGallery() throws Exception {
		MainTabActivity tabs = PersonalTest.tab3();
		Screens.click(tabs, R.id.ll_info);
		Activity edit = Screens.next(tabs);
		ImageView icon = (ImageView) edit.findViewById(R.id.im_icon);
		choose(edit, R.id.im_icon, R.id.btn_tack_photos);
		camera(edit);
		Screens.shows(icon);

		choose(edit, R.id.im_icon, R.id.btn_select_photos);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The Uri is not backed by any media store; the line below makes the resolver open the
		// bytes of 3.jpg for it.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] bytes = Files.readAllBytes(new File("stubs/xc/upload/member/3.jpg").toPath());
		shadowOf(edit.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Screens.idle();
		// The app's local icon file after the gallery pick, compared below with what the server
		// received.
		byte[] saved = Files.readAllBytes(new File(LocalDateManager.getIconPath(edit)).toPath());

		String before = LocalDateManager.getIconNetPath(edit);
		Screens.click(edit, R.id.btn_exit);
		// A change of the stored network path is the sign that the upload has finished.
		Screens.waitFor(() -> !LocalDateManager.getIconNetPath(edit).equals(before), 5000);
		String photo = LocalDateManager.getIconNetPath(edit);
		// The path after "/xc/" is relative to the picture root that fetch requests from.
		assertArrayEquals(saved, fetch(photo.substring(photo.indexOf("/xc/") + 4)));
		// Switching to another tab and back makes tab 3 show the avatar again, which must now be a
		// loaded picture.
		Screens.tab(tabs, 0, R.id.lv_zhengzai);
		Screens.tab(tabs, 2, R.id.lv_order);
		Screens.shows((ImageView) tabs.findViewById(R.id.im_icon));
	}
}
