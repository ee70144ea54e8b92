/*
 * Launch activity that runs Config.init before the parent's onCreate, so the configuration is
 * ready before any of the parent's setup code runs.
 */
package com.dalnomex.onekm.main.activitys;

import android.os.Bundle;

import com.dalnomex.onekm.config.Config;

/**
 * 启动页：先初始化配置，再打开首页
 */
public class MainWebViewActivity extends DefaultWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Config.init(this);
		super.onCreate(savedInstanceState);
	}
}
