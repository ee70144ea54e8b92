/*
 * Background task that downloads picUrl and decodes the bytes into a Bitmap. The result is null
 * for an empty or null URL, for any exception during the download, and for bytes that
 * BitmapFactory cannot decode. setPicUrl must be called before the task runs.
 */
package com.dalnomex.onekm.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import so.laji.android.dev.httpclient.HttpUtils;
import so.laji.android.dev.log.Logger;
import so.laji.android.dev.tasks.BaseHandlerAsyncTask;

/**
 * 下载分享用的图片，取不到时结果为 null
 */
public class DownloadImageTask extends BaseHandlerAsyncTask<Void, Void, Bitmap> {

	private String picUrl;

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		if (TextUtils.isEmpty(picUrl)) {
			return null;
		}
		try {
			byte[] data = HttpUtils.getImg(picUrl);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Logger.exception(e);
			return null;
		}
	}

	@Override
	protected String taskName() {
		return "DownloadImageTask";
	}
}
