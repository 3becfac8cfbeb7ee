package cn.melvirio.colorfulflower.utils;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片裁剪
 */
public class PotoCast {
	/** Where the crop app writes the cropped image. */
	public static Uri uritempFile;

	/** Asks the crop app for a square cut of the image; it answers with request code 9989. */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		uritempFile = Uri.fromFile(new File(activity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, 9989);
	}

	public static String imgToBase64(Bitmap bitmap) {
		return AtyUtils.imgToBase64(bitmap);
	}
}
