/*
 * Builds a WeChat webpage message from a title, description, link and thumbnail bitmap and sends
 * it through the WeChat SDK, either to a chat or to the moments timeline. The API object is
 * created from Config.WX_APP_KEY on every call.
 */
package com.dalnomex.onekm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalnomex.onekm.config.Config;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class ShareUtils {

	/**
	 * The thumbnail's edge length in pixels. The bitmap is stretched to a 150x150 square whatever
	 * its aspect ratio, so a 300x100 picture is squashed horizontally.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * 以网页消息分享到微信
	 * 
	 * @param timeline true：朋友圈，false：微信好友
	 */
	public static void sendWX(Context context, Bitmap bitmap, String title, String content, String url,
			boolean timeline) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, Config.WX_APP_KEY);
		WXWebpageObject webpage = new WXWebpageObject();
		// A null or empty url falls back to Config.SHARE_URL, so the message always has a link.
		webpage.webpageUrl = TextUtils.isEmpty(url) ? Config.SHARE_URL : url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encoded as JPEG at quality 80, and the bytes become the message's thumbData.
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		msg.thumbData = out.toByteArray();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The prefix plus the current time in milliseconds labels this request, for example
		// webpage123456.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// timeline true sends to the moments timeline and false sends to a single chat session.
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
