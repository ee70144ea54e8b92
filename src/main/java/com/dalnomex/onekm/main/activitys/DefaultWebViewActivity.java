/*
 * Shows a web page in a WebView and sends native results back to page JavaScript. onCreate sets up
 * the WebView through WebViewUtil and loads either the Intent's "url" extra or the default index,
 * with a "token" header. QR scan results arrive in onActivityResult, and every other request code
 * goes to CropHelper. Image, photo and video results arrive in onPhotoCropped. There each file is
 * moved into the web root's tmp folder, exposed as a localhost URL on the local HTTP server's
 * port, and passed to a JavaScript callback object whose name is read from the key-value store.
 * The crop cache file name is saved and restored when the activity is recreated.
 */
package com.dalnomex.onekm.main.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dalnomex.onekm.R;
import com.dalnomex.onekm.beans.ShareBean;
import com.dalnomex.onekm.config.Config;
import com.dalnomex.onekm.utils.LocalFileUtils;
import com.dalnomex.onekm.utils.RequestCode;
import com.dalnomex.onekm.utils.ResultCode;
import com.dalnomex.onekm.utils.WebViewUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import so.laji.android.dev.camera.CropHandler;
import so.laji.android.dev.camera.CropHelper;
import so.laji.android.dev.camera.CropParams;
import so.laji.android.dev.log.Logger;
import so.laji.android.dev.utils.FileUtils;
import so.laji.android.dev.utils.SharedPreferencesUtils;
import so.laji.android.dev.utils.StringUtils;
import so.laji.android.dev.utils.Tips;
import so.laji.android.dev.view.BitmapUtils;

public class DefaultWebViewActivity extends Activity implements CropHandler {

	/**
	 * Only the initial page load sends these headers. The javascript: callback loads send none.
	 */
	private Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
	protected LinearLayout loading_root;
	protected WebView webView;
	protected RelativeLayout main_rl;
	protected TextView title_tv;
	private ShareBean shareBean;

	/**
	 * Shared with WebViewUtil and returned by getCropParams. Its uri is rebuilt from the saved
	 * cache file name after the activity is recreated.
	 */
	protected CropParams mCropParams = new CropParams();

	/**
	 * Passed to WebViewUtil. A message with what == 1 stops the current page load, and other
	 * values do nothing.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				webView.stopLoading();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("onCreate  被执行", savedInstanceState);
		// When recreated, the crop output URI is rebuilt from the saved file name so a pending
		// result targets the same file.
		if (null != savedInstanceState) {
			String cropCacheFileName = savedInstanceState.getString("CROP_CACHE_FILE_NAME");
			if (!TextUtils.isEmpty(cropCacheFileName)) {
				Logger.d("重置回来的文件名", cropCacheFileName);
				mCropParams.uri = CropHelper.buildUri(cropCacheFileName);
			}
		}
		setContentView(R.layout.activity_main_webview_layout);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		title_tv.setText("");
		loading_root = (LinearLayout) this.findViewById(R.id.loading_root);
		main_rl = (RelativeLayout) this.findViewById(R.id.main_rl);
		webView = (WebView) this.findViewById(R.id.webview);

		WebViewUtil.initWebView(this, mCropParams, webView, title_tv, loading_root, mHandler);

		// The token saved in the key-value file goes out as the "token" header.
		additionalHttpHeaders.put("token",
				SharedPreferencesUtils.getInstance(this, Config.NATIVE_KV_DB_FILE_NAME).getString("token"));
		// A missing or empty "url" extra falls back to DEFAULT_INDEX. The return prevents the
		// second load below.
		if (null != getIntent().getExtras()) {
			String url = getIntent().getExtras().getString("url");
			if (TextUtils.isEmpty(url)) {
				webView.loadUrl(Config.DEFAULT_INDEX, additionalHttpHeaders);
			} else {
				webView.loadUrl(url, additionalHttpHeaders);
			}
			return;
		}
		webView.loadUrl(Config.DEFAULT_INDEX, additionalHttpHeaders);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onResume(this);
		// Foreground state is stored as the string "true" here and "false" in onPause.
		SharedPreferencesUtils.getInstance(this, Config.NATIVE_KV_DB_FILE_NAME).putString("is_active", "true");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPause(this);
		SharedPreferencesUtils.getInstance(this, Config.NATIVE_KV_DB_FILE_NAME).putString("is_active", "false");
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply is sent only on SCAN_SUCCESS with a non-empty code, through the callback object
		// stored under "scanQrcode". Every other request code goes to CropHelper with this
		// activity as its CropHandler.
		if (RequestCode.SCAN_QR_CODE == requestCode) { // 扫码
			if (resultCode == ResultCode.SCAN_SUCCESS) {
				String qrcode = data.getStringExtra("qrcode");
				if (!TextUtils.isEmpty(qrcode)) {
					String callback = SharedPreferencesUtils.getInstance(this, Config.NATIVE_KV_DB_FILE_NAME)
							.getString("scanQrcode");
					Map<String, Object> result = new HashMap<String, Object>();
					result.put("qrcode", qrcode);
					// 转义后再放入单引号包裹的 JS 字符串中
					String json = JSON.toJSONString(result).replace("\\", "\\\\").replace("'", "\\'");
					// Backslashes are doubled before quotes are escaped so the added escapes are
					// not doubled again. For the code a'b the call becomes
					// javascript:cb.scanQrcode('{"qrcode":"a\'b"}'), where cb is the stored
					// callback name.
					String resultString = "javascript:" + callback + ".scanQrcode('" + json + "')";
					Logger.d("返回 : ", resultString);
					webView.loadUrl(resultString);
				}
			}
		} else {
			CropHelper.handleResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.d("onSaveInstanceState  被执行", outState);
		// Both onCreate and onRestoreInstanceState rebuild mCropParams.uri from this name.
		outState.putString("CROP_CACHE_FILE_NAME", mCropParams.CROP_CACHE_FILE_NAME);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.d("onRestoreInstanceState  被执行", savedInstanceState);
		if (null != savedInstanceState) {
			String cropCacheFileName = savedInstanceState.getString("CROP_CACHE_FILE_NAME");
			if (!TextUtils.isEmpty(cropCacheFileName)) {
				Logger.d("重置回来的文件名", cropCacheFileName);
				if (mCropParams == null) {
					mCropParams = new CropParams();
				}
				mCropParams.uri = CropHelper.buildUri(cropCacheFileName);
			}
		}
	}

	@Override
	protected void onDestroy() {

		// The WebView is detached from its layout before destroy().
		super.onDestroy();
		main_rl.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		Logger.d("onDestroy 了~~~~");
	}

	@Override
	public void onPhotoCropped(final Uri uri, final int requestCode, final int resultCode) {
		Logger.d("图片剪切成功后 uri = ", uri);
		String copyDestFilePath = StringUtils.join(Config.WEB_ROOT_PATH, File.separator, "tmp");
		Logger.d("需要copy到的路径:", copyDestFilePath);
		String callback;
		// 128 and REQUEST_PICK produce a rescaled copy. 127, 129 and 130 move the file unchanged.
		// 132 is a video. Any other code sends no callback.
		switch (requestCode) {
			case 128: // 裁剪头像返回
			case CropHelper.REQUEST_PICK:
			{
				try {
					Bitmap bitMap = null;
					// A gallery pick gives a URI that must be resolved to a file path. On KITKAT
					// and later, a media-documents id such as "image:42" becomes "42" and is
					// looked up by _ID in MediaStore. Otherwise the URI itself is queried for the
					// DATA column, and uri.getPath() is used if the query returns null.
					if (requestCode == CropHelper.REQUEST_PICK) { // 处理4.4 版本后的图库图片路径返回路径不一样的问题
						String filePath = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
								&& uri.toString().contains("com.android.providers.media.documents")) {
							Logger.d("4.4 以上处理图片...");
							// 4.4及以上系统使用这个方法处理图片
							String wholeID = DocumentsContract.getDocumentId(uri);
							String id = wholeID.split(":")[1];
							String[] column = {MediaStore.Images.Media.DATA};
							// where id=img_id的
							String sel = MediaStore.Images.Media._ID + "=?";
							Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									column, sel, new String[]{id}, null);
							int columnIndex = cursor.getColumnIndex(column[0]);
							// If no row matches, filePath stays null, a tip is shown and no
							// JavaScript callback runs.
							if (cursor.moveToFirst()) {
								filePath = cursor.getString(columnIndex);
							}
							cursor.close();
						} else {
							String[] projection = {MediaStore.Images.Media.DATA};
							Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
							if (cursor != null) {
								int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								filePath = cursor.getString(column_index);
								cursor.close();
							} else {
								filePath = uri.getPath();
							}
						}
						if (filePath != null) {

							// 按照固定大小去重置图片的大小输出
							bitMap = BitmapUtils.getImage(filePath, 640f, 640f);
						} else {
							Tips.tipLong(getContext(), "选择的图片找不到路径");
							return;
						}
					} else {
						bitMap = BitmapUtils.getImage(uri.getPath(), 640f, 640f);
					}

					// The scaled image is written under a new random .jpg name in the crop cache
					// and then moved into tmp under that name.
					String randomName = LocalFileUtils.getRandomName(".jpg");
					Logger.d("随机名:", randomName);
					Uri resultPath = CropHelper.buildUri(randomName);
					Logger.d("缩放后的图片文件:", resultPath.toString());
					// 输出出去
					if (bitMap != null) {
						BitmapUtils.saveBitmap(bitMap, resultPath.getPath());
					} else {
						Tips.tipLong(getContext(), "处理缩放图片找不到路径");
						Logger.e("bitMap 为null");
					}
					Map<String, Object> result = new HashMap<String, Object>();

					// "photo_url" is added only when the move succeeds. Otherwise the result is
					// just {"result":"false"}.
					if (FileUtils.cutGeneralFile(resultPath.getPath(), copyDestFilePath)) {
						String webFilePath = StringUtils.join("http://localhost:", Config.HTTP_SERVER_PORT, "/tmp/",
								randomName);
						Logger.d("最终web访问的路径:", webFilePath);
						result.put("result", "true");
						result.put("photo_url", webFilePath);
						// The source file is deleted only in non-debug builds.
						if (!Config.isDebug() && requestCode == 128) { // 删拍照的原图，相册选的图不能删
							FileUtils.deleteFile(new File(uri.getPath()));
						}
					} else {
						result.put("result", "false");
					}

					if (requestCode == CropHelper.REQUEST_PICK) { // 相册
						Logger.d("回调 albumOpen 方法");
						callback = SharedPreferencesUtils.getInstance(this, Config.NATIVE_KV_DB_FILE_NAME)
								.getString("albumOpen");
						String resultString = "javascript:" + callback + ".albumOpen('" + JSON.toJSONString(result)
								+ "')";
						Logger.d("返回结果:", resultString);
						webView.loadUrl(resultString);
					} else { // 拍照
						Logger.d("回调 cameraOpen 方法");
						callback = SharedPreferencesUtils.getInstance(this, Config.NATIVE_KV_DB_FILE_NAME)
								.getString("cameraOpen");
						String resultString = "javascript:" + callback + ".cameraOpen('" + JSON.toJSONString(result)
								+ "')";
						Logger.d("返回结果:", resultString);
						webView.loadUrl(resultString);
					}
				} catch (Exception ex) {
					// Any exception in this branch ends with a tip and a log entry, and no
					// callback is sent.
					Tips.tipLong(getContext(), "选择图片异常了..");
					Logger.exception(ex);
				}
			}
				break;
			case 127:
			case 129: // 调用相机拍摄
			case 130:
			{
				// The file is moved as-is, so its URL keeps the original file name.
				Map<String, Object> result = new HashMap<String, Object>();

				if (FileUtils.cutGeneralFile(uri.getPath(), copyDestFilePath)) {
					result.put("result", "true");
					String webFilePath = StringUtils.join("http://localhost:", Config.HTTP_SERVER_PORT, "/tmp/",
							new File(uri.getPath()).getName());
					Logger.d("最终web访问的路径:", webFilePath);
					result.put("photo_url", webFilePath);
				} else {
					result.put("result", "false");
				}

				// 130 reports through the "albumOpen" callback, while 127 and 129 use
				// "cameraOpen".
				if (requestCode == 130) { // 相册
					Logger.d("回调 albumOpen 方法");
					callback = SharedPreferencesUtils.getInstance(this, Config.NATIVE_KV_DB_FILE_NAME)
							.getString("albumOpen");
					String resultString = "javascript:" + callback + ".albumOpen('" + JSON.toJSONString(result) + "')";
					Logger.d("返回结果:", resultString);
					webView.loadUrl(resultString);
				} else { // 拍照
					Logger.d("回调 cameraOpen 方法");
					callback = SharedPreferencesUtils.getInstance(this, Config.NATIVE_KV_DB_FILE_NAME)
							.getString("cameraOpen");
					String resultString = "javascript:" + callback + ".cameraOpen('" + JSON.toJSONString(result) + "')";
					Logger.d("返回结果:", resultString);
					webView.loadUrl(resultString);
				}
			}
				break;
			// A video result uses the key "video_url" instead of "photo_url" and goes to the
			// callback stored under "videoRecord".
			case 132: { // 视频录制返回路径地址
				Logger.d("回调 videoRecord 方法");
				Map<String, Object> result = new HashMap<String, Object>();
				if (FileUtils.cutGeneralFile(uri.getPath(), copyDestFilePath)) {
					result.put("result", "true");
					String webFilePath = StringUtils.join("http://localhost:", Config.HTTP_SERVER_PORT, "/tmp/",
							new File(uri.getPath()).getName());
					Logger.d("最终web访问的路径:", webFilePath);
					result.put("video_url", webFilePath);
				} else {
					result.put("result", "false");
				}
				callback = SharedPreferencesUtils.getInstance(this, Config.NATIVE_KV_DB_FILE_NAME).getString("videoRecord");
				String resultString = "javascript:" + callback + ".videoRecord('" + JSON.toJSONString(result) + "')";
				Logger.d("返回结果:", resultString);
				webView.loadUrl(resultString);
			}
				break;
		}

	}

	@Override
	public void onCropCancel() {
		Tips.tipShort(this, "取消了");
	}

	@Override
	public void onCropFailed(String message) {
		Tips.tipShort(this, message);
	}

	/**
	 * Returns the same mCropParams that onCreate handed to WebViewUtil.
	 */
	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return this;
	}

	public ShareBean getShareBean() {
		return shareBean;
	}

	public void setShareBean(ShareBean shareBean) {
		this.shareBean = shareBean;
	}
}
