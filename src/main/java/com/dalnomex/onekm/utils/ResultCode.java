package com.dalnomex.onekm.utils;

/**
 * CaptureActivity 返回的 ResultCode
 */
public class ResultCode {
    public static final int SCAN_SUCCESS = 21452;
}
