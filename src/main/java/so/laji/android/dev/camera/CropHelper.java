/*
 * Builds intents for taking a photo and for picking and cropping an image, and turns the activity
 * result into calls on a CropHandler. The caller starts one of these intents and later passes
 * onActivityResult's arguments to handleResult. handleResult reads the image uri from the result
 * intent for REQUEST_PICK, and from the handler's CropParams for every other request code.
 */
package so.laji.android.dev.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import so.laji.android.dev.BaseConfig;
import so.laji.android.dev.log.Logger;

public class CropHelper {

	/** 不裁剪的相册选图：结果是选中图片的 data uri */
	public static final int REQUEST_PICK = 131;

	/**
	 * 下载目录（BaseConfig.DOWNLOAD_PATH）下名为 name 的文件
	 */
	public static Uri buildUri(String name) {
		// Only builds a file uri; the file and its directory are not created here.
		return Uri.fromFile(new File(BaseConfig.DOWNLOAD_PATH, name));
	}

	/**
	 * 拍照，照片存到 uri
	 */
	public static Intent buildCaptureIntent(Uri uri) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
	}

	/**
	 * 从相册选图并按 params 裁剪，结果存到 params.uri
	 */
	public static Intent buildCropFromGalleryIntent(CropParams params) {
		// return-data false together with EXTRA_OUTPUT asks the picker to write the cropped JPEG
		// to params.uri instead of returning pixels in the result. These crop extras take effect
		// only in apps that support them.
		return new Intent(Intent.ACTION_GET_CONTENT, null)
				.setType("image/*")
				.putExtra("crop", "true")
				.putExtra("aspectX", params.aspectX)
				.putExtra("aspectY", params.aspectY)
				.putExtra("outputX", params.outputX)
				.putExtra("outputY", params.outputY)
				.putExtra("scale", true)
				.putExtra("return-data", false)
				.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
				.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/**
	 * 在 onActivityResult 中调用，把结果交给 handler
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		// A null handler turns the whole call into a no-op.
		if (handler == null) {
			return;
		}
		// Cancel is checked before OK, and any other result code, for example 2, becomes
		// onCropFailed with that code in the message.
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			handler.onCropFailed("处理失败: " + resultCode);
			return;
		}
		// A pick with no result intent, or one with no data, gives a null uri and so ends in
		// onCropFailed.
		Uri uri = requestCode == REQUEST_PICK ? (data == null ? null : data.getData()) : handler.getCropParams().uri;
		Logger.d("handleResult requestCode = ", requestCode, " uri = ", uri);
		if (uri == null) {
			handler.onCropFailed("没有取到图片");
		} else {
			handler.onPhotoCropped(uri, requestCode, resultCode);
		}
	}
}
