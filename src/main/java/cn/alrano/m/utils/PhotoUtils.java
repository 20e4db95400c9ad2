/*
 * Builds the intents for getting a profile picture. selectPhoto and takePicture start the gallery
 * picker and the camera with request codes 0 and 1. getZoomIntent only returns a crop intent,
 * which the caller starts with its own request code. takePicture returns the file path it told the
 * camera to write to, so the caller must keep that path to find the photo when the result arrives.
 */
package cn.alrano.m.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像：相册选取（请求码0）、拍照（请求码1）、裁剪（请求码2，由调用方传入）
 */
public class PhotoUtils {

	private static final int REQUEST_GALLERY = 0;
	private static final int REQUEST_CAMERA = 1;

	/** 从相册选图，结果的 data.getData() 为图片的 content Uri */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * 拍照保存到该用户的头像文件，返回该文件路径
	 */
	public static String takePicture(Activity activity, String uid) {
		String path = UserUtil.getHeadImage(uid);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size photo to this file URI instead of returning a thumbnail
		// in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		return path;
	}

	/**
	 * 把 input 裁剪成 1:1、300x300 的 JPEG 写入 output
	 */
	public static Intent getZoomIntent(Uri input, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(input, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		// With return-data false and EXTRA_OUTPUT set, the cropped image is written to output
		// rather than carried back in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}
}
