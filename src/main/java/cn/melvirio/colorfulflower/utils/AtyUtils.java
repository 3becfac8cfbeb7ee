package cn.melvirio.colorfulflower.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

/**
 * 权限、拍照与相册
 */
public class AtyUtils {
	/** Where the camera writes its photo; read back in onActivityResult. */
	public static File tempFile;

	public static void requestPermission(Activity activity, String permission, int requestCode) {
		SafeUtils.requestPermission(activity, permission, requestCode);
	}

	/** True when every permission is granted; otherwise asks for the missing ones. */
	public static boolean checkPer(Activity activity, String packageName, String[] permissions) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 0);
		return false;
	}

	/** Opens the camera, which writes to tempFile. */
	public static void getCaptrueImage(Activity activity, int requestCode) {
		tempFile = new File(activity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		activity.startActivityForResult(intent, requestCode);
	}

	/** Opens the gallery; the picked image comes back as the result's data Uri. */
	public static void getNativeImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** The bitmap as JPEG, in Base64. */
	public static String imgToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
