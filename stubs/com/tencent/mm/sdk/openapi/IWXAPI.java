/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves in this package.
 * Only the members that onekm calls; WXAPIFactory makes the implementation.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** Whether the WeChat app is installed. */
	boolean isWXAppInstalled();

	/** Hands the request to the WeChat app; false when it can't be reached. */
	boolean sendReq(SendMessageToWX.Req req);
}
