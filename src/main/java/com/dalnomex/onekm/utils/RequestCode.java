package com.dalnomex.onekm.utils;

/**
 * 启动 CaptureActivity 的请求码
 */
public class RequestCode {
    public static final int SCAN_QR_CODE = 211222;
}
