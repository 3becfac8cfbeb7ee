package cn.melvirio.colorfulflower.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按尺寸缩小读入的图片
 */
public class ImageSizeUtil {

	public static Bitmap getSmallBitmap(String path) {
		return getSmallBitmap(path, 480, 800);
	}

	/** Decodes the file with a power-of-two sample size that keeps it within about reqWidth x reqHeight. */
	public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
