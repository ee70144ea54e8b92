package so.laji.android.dev.camera;

import android.net.Uri;

/**
 * 拍照、选图与裁剪的参数
 */
public class CropParams {

	public static final String CROP_TYPE = "image/*";
	public static final int DEFAULT_ASPECT = 1;
	public static final int DEFAULT_OUTPUT = 300;

	public String CROP_CACHE_FILE_NAME = "crop_cache_file.jpg";

	/** 结果图片的保存位置 */
	public Uri uri;

	public int aspectX = DEFAULT_ASPECT;
	public int aspectY = DEFAULT_ASPECT;
	public int outputX = DEFAULT_OUTPUT;
	public int outputY = DEFAULT_OUTPUT;
}
