/*
 * Gets a picture from the camera or the gallery and saves a reduced JPEG copy in app storage.
 * takephoto and getphoto start the system activity with their own request codes. The caller passes
 * the activity result to a toPhotoZoom overload, which picks the output file. save opens the
 * source twice, first to read its size and then to decode it sampled down, writes it at quality 85
 * and messages the handler.
 */
package com.eldaria.utils.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.eldaria.carwasher.net.LocalDateManager;
import com.eldaria.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 拍照和相册: the picture, scaled down, saved as JPEG; the handler gets what 0 with its "path". */
public class Photoget {
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	private static final int MAX_SIDE = 800;

	private static File cameraFile(Activity activity) {
		return new File(activity.getExternalFilesDir(null), "camera.jpg");
	}

	public static void takephoto(Activity activity) {
		File file = cameraFile(activity);
		// An old capture is removed first, so finding the file afterwards means the camera wrote a
		// new one.
		file.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, TAKE_PHOTO);
	}

	public static void getphoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, PICK_PHOTO);
	}

	/** The avatar, saved at LocalDateManager.getIconPath. */
	public static void toPhotoZoom(int requestCode, Intent data, Activity activity, Handler handler) {
		save(requestCode, data, activity, handler, new File(LocalDateManager.getIconPath(activity)));
	}

	/** Order photo number index. */
	public static void toPhotoZoom(int requestCode, Intent data, Activity activity, Handler handler, int index) {
		save(requestCode, data, activity, handler, new File(activity.getFilesDir(), "photo" + index + ".jpg"));
	}

	/** The camera's file or the picked picture; null when the result was cancelled. */
	private static InputStream open(int requestCode, Intent data, Activity activity) throws IOException {
		if (requestCode == TAKE_PHOTO && cameraFile(activity).isFile()) {
			return new FileInputStream(cameraFile(activity));
		}
		if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			return activity.getContentResolver().openInputStream(data.getData());
		}
		return null;
	}

	private static void save(int requestCode, Intent data, Activity activity, Handler handler, File out) {
		try {
			InputStream in = open(requestCode, data, activity);
			// A null stream means a cancelled or unusable result, so nothing is saved and no
			// message is sent.
			if (in == null) {
				return;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in. This read
			// uses up the stream, which is why the source is opened a second time.
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// The sample size doubles until the longer side fits within 800. For example, a
			// 3000-pixel side gives 3000, then 1500, then 750, so the sample size ends at 4.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			in = open(requestCode, data, activity);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// A stream that is not a decodable image gives null, and no message is sent.
			if (bitmap == null) {
				return;
			}
			FileOutputStream os = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
			os.close();
			Message msg = handler.obtainMessage(0);
			Bundle bundle = new Bundle();
			bundle.putString("path", out.getAbsolutePath());
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (IOException e) {
			L.e(e.toString());
		}
	}
}
