package com.dorvetro.ushow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.library.framework.util.CommonUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具，显示图片用Universal Image Loader。
 * Paths are either server http URLs or plain album file paths; file paths reach the loader as
 * "file://" URIs.
 */
public class ImageUtils {

	/**
	 * Longest side of an upload copy, in pixels.
	 */
	private static final int UPLOAD_MAX_SIZE = 1280;
	private static final int UPLOAD_QUALITY = 80;

	/**
	 * The application context, kept from the calls that have a Context; compressImage needs it
	 * for the cache dir.
	 */
	private static Context sContext;

	private static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	private static final DisplayImageOptions CIRCLE_OPTIONS = new DisplayImageOptions.Builder()
			.cloneFrom(IMAGE_OPTIONS)
			.displayer(new CircleBitmapDisplayer())
			.build();

	public interface LoadingStatusListener {
		void onComplete();

		void onError();
	}

	/**
	 * The loader is set up on first use, with its disk cache in its own folder under the app's
	 * cache dir.
	 */
	private static ImageLoader getImageLoader(Context context) {
		sContext = context.getApplicationContext();
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(sContext)
					.diskCache(new UnlimitedDiskCache(StorageUtils.getIndividualCacheDirectory(sContext)))
					.defaultDisplayImageOptions(IMAGE_OPTIONS)
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	/**
	 * http URLs pass as they are, a file path gets "file://". An empty path stays empty, and the
	 * loader then clears the view.
	 */
	private static String getImageUri(String path) {
		if (TextUtils.isEmpty(path) || path.startsWith("http")) {
			return path;
		}
		return "file://" + path;
	}

	private static void displayImage(String path, ImageView imageView, DisplayImageOptions options) {
		getImageLoader(imageView.getContext()).displayImage(getImageUri(path), imageView, options);
	}

	public static void loadImage(String path, ImageView imageView) {
		displayImage(path, imageView, IMAGE_OPTIONS);
	}

	/**
	 * The loader decodes to the size of the view, so a small view gets a small bitmap.
	 */
	public static void loadSmallImage(String path, ImageView imageView) {
		displayImage(path, imageView, IMAGE_OPTIONS);
	}

	public static void loadMediumImage(String path, ImageView imageView) {
		displayImage(path, imageView, IMAGE_OPTIONS);
	}

	/**
	 * 用户头像
	 */
	public static void loadHeaderImage(String path, ImageView imageView) {
		displayImage(path, imageView, IMAGE_OPTIONS);
	}

	/**
	 * 圆形的用户头像
	 */
	public static void loadCircleUserImage(String path, ImageView imageView) {
		displayImage(path, imageView, CIRCLE_OPTIONS);
	}

	/**
	 * Clears the loader's memory and disk caches.
	 */
	public static void clearCache(Context context) {
		ImageLoader imageLoader = getImageLoader(context);
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}

	/**
	 * Size of the disk cache in megabytes with one decimal, for example "1.2M"; an empty cache
	 * gives "0.0M".
	 */
	public static String getCacheSize(Context context) {
		long size = getFileSize(getImageLoader(context).getDiskCache().getDirectory());
		return String.format("%.1fM", size / 1024f / 1024f);
	}

	private static long getFileSize(File file) {
		long size = 0;
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File child : files) {
						size += getFileSize(child);
					}
				}
			} else {
				size = file.length();
			}
		}
		return size;
	}

	/**
	 * 压缩图片用于上传
	 * Writes a JPEG copy, at most UPLOAD_MAX_SIZE on its longest side, into the app's cache dir.
	 * The caller deletes it after the upload.
	 *
	 * @param path a plain file path
	 * @return the copy's path, or "" when the image can't be read or written (also before any
	 * ImageUtils call has given a Context)
	 */
	public static String compressImage(String path) {
		if (sContext == null || TextUtils.isEmpty(path)) {
			return "";
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return "";
		}
		// Halves the size while the longest side stays above the limit; 3000px gives 750px.
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > UPLOAD_MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return "";
		}
		String tempPath = "";
		try {
			File tempFile = File.createTempFile("upload_", ".jpg", sContext.getCacheDir());
			FileOutputStream out = new FileOutputStream(tempFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out);
			out.close();
			tempPath = tempFile.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
		return tempPath;
	}

	/**
	 * 下载图片
	 * Saves the image at url into dir under the url's file name, on a background thread; the
	 * listener hears on the main thread.
	 */
	public static void downloadImage(Context context, final String url, final String dir,
			final LoadingStatusListener listener) {
		final Handler handler = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean succeed = saveImage(url, dir);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							if (succeed) {
								listener.onComplete();
							} else {
								listener.onError();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns false, leaving no partial file, when the url has no file name or the download fails.
	 */
	private static boolean saveImage(String url, String dir) {
		String fileName = CommonUtil.getFileNameForUrl(url);
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dirFile, fileName);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 裁剪图片
	 * Opens the system crop screen on from; it writes an outputX x outputY image to to and
	 * answers requestCode.
	 */
	public static void cropImageUri(Activity activity, Uri from, Uri to, int outputX, int outputY,
			int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(from, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, to);
		intent.putExtra("return-data", false);
		activity.startActivityForResult(intent, requestCode);
	}
}
