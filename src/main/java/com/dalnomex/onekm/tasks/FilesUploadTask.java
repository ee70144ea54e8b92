/*
 * Background task that uploads files one after another to upload_url and returns the server's
 * replies. Each entry in the list is a URL on the local web server, and only its path is used to
 * find the file under Config.WEB_ROOT_PATH. setList and setUpload_url must both be called before
 * the task runs.
 */
package com.dalnomex.onekm.tasks;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.dalnomex.onekm.config.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import so.laji.android.dev.httpclient.HttpUtils;
import so.laji.android.dev.tasks.BaseHandlerAsyncTask;

/**
 * 把页面拿到的本地文件（http://localhost:端口/tmp/NAME）逐个上传到 upload_url
 */
public class FilesUploadTask extends BaseHandlerAsyncTask<Void, Void, String> {

	private String upload_url;
	private List<String> list;

	public FilesUploadTask(Context context) {
	}

	public void setUpload_url(String upload_url) {
		this.upload_url = upload_url;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	/**
	 * @return 一个文件时为服务器的返回，多个时为各返回组成的 JSON 数组
	 */
	@Override
	protected String doInBackground(Void... params) {
		List<String> replies = new ArrayList<String>();
		for (String fileUrl : list) {
			File file = new File(Config.WEB_ROOT_PATH, Uri.parse(fileUrl).getPath());
			String reply = HttpUtils.postFile(file, upload_url, null, null);
			// The first failed upload ends the loop and the files after it are not sent; setting
			// exception with a null result makes the base task report a failure.
			if (reply == null) {
				exception = new IOException("上传失败: " + fileUrl);
				return null;
			}
			replies.add(reply);
		}
		// One reply is returned unchanged, for example {"ok":1}. Two or more replies become a JSON
		// array of strings, for example ["r1","r2"], and an empty list gives "[]".
		return replies.size() == 1 ? replies.get(0) : JSON.toJSONString(replies);
	}

	@Override
	protected String taskName() {
		return "FilesUploadTask";
	}
}
