/*
 * Static Android helpers with no shared state: looking up an id resource by name, hiding the soft
 * keyboard, opening a URL in an external viewer, starting the camera so it writes into a file on
 * external storage, taking the last path segment of a URL, and checking a mobile number against a
 * pattern.
 */
package com.library.framework.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.library.framework.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {


	/**
	 * R.Id 返回资源ID
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static int getId(Context context, String name) {
		Resources res = context.getResources();
		String packageName =context.getPackageName();
		// getIdentifier returns 0 when the app package has no id resource with this name.
		return res.getIdentifier(name, "id", packageName);
	}

	/**
	 * 隐藏或关闭键盘
	 * 
	 * @param context
	 * @param view
	 */
	public static void hideInputMethod(Context context, View view) {
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any failure here, such as a null view, is caught and only printed, so the caller
			// gets no signal.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startActivityOnUrl(Context context, String url) {
		if (!TextUtils.isEmpty(url)) {
			// HTML-escaped ampersands are turned back into plain ones, so "a?x=1&amp;y=2" becomes
			// "a?x=1&y=2"; if no app can handle the intent, the exception is printed and the call
			// does nothing.
			String realUrl=url.replace("&amp;", "&");
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(realUrl)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开系统相机
	 * 
	 * @param activity
	 *            activity
	 * @param directory
	 *            文件夹
	 * @param imageName
	 *            图片名字
	 * @param requestCode
	 *            请求码
	 * @return 打开的文件路径
	 */
	public static String startCamera(Activity activity, String directory, String imageName, int requestCode) {
		// Stays empty when storage is not mounted, so the caller can tell that no camera was
		// started.
		String realPath = "";
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File filedir = new File(Environment.getExternalStorageDirectory() + File.separator + directory);
			if (!filedir.exists()) {
				filedir.mkdirs();
			}
			File imageFile = new File(filedir.getPath() + File.separator + imageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			activity.startActivityForResult(intent, requestCode);
			// The camera writes the photo to the EXTRA_OUTPUT file, so the caller keeps this path
			// to read the result in onActivityResult.
			realPath=imageFile.getPath();
		} else {
			Toast.makeText(activity, R.string.toast_no_sdcard_error, Toast.LENGTH_LONG).show();
		}
		return realPath;
	}

	/**
	 * 获取一个url字符串中文件的文件名
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileNameForUrl(String url) {
		String filename = null;
		if (!TextUtils.isEmpty(url)) {
			String[] fileTemp = url.split("/");
			if (fileTemp.length > 1) {
				filename = fileTemp[fileTemp.length-1];
			}
		}
		return filename;

	}
	
	public static boolean isMobile(String mobile){
		// Matches exactly 11 digits: a 1, then 3, 4, 5 or 8, then nine more digits, as in
		// "13812345678".
		Pattern p = Pattern.compile("^[1][3458][0-9]{9}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}
}
