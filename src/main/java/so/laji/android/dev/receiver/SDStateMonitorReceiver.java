/*
 * Broadcast receiver that sets BaseConfig.IS_SD_CARD to true for a media-mounted broadcast and to
 * false for any other action it receives, then logs the action.
 */
package so.laji.android.dev.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import so.laji.android.dev.BaseConfig;
import so.laji.android.dev.log.Logger;

/**
 * SD 卡挂载、移除、弹出时更新 BaseConfig.IS_SD_CARD
 */
public class SDStateMonitorReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseConfig.IS_SD_CARD = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
		Logger.d("SD 卡状态: ", intent.getAction());
	}
}
