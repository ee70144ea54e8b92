/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves in this package:
 * the web page that a message shares.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
