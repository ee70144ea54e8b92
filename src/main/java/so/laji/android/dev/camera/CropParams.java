/*
 * Mutable settings shared by the photo and crop intents: where the result image is written, and
 * the crop ratio and output size. The defaults are a 1:1 crop at 300x300 pixels.
 */
package so.laji.android.dev.camera;

import android.net.Uri;

/**
 * 拍照、选图与裁剪的参数
 */
public class CropParams {

	public String CROP_CACHE_FILE_NAME = "crop_cache_file.jpg";

	/** 结果图片的保存位置 */
	public Uri uri;

	/** 裁剪比例与输出大小，页面给了宽高时以宽高为准 */
	public int aspectX = 1;
	public int aspectY = 1;
	public int outputX = 300;
	public int outputY = 300;
}
