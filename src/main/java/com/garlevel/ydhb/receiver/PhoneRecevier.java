/*
 * Turns telephony broadcasts into one of two app-wide broadcasts, so receivers elsewhere can pause
 * and resume playback around calls. An outgoing call sends the stop action. Otherwise a ringing,
 * in-call or unrecognised call state also sends stop, and only an idle state sends start.
 */
package com.garlevel.ydhb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.garlevel.tools.Tools;

public class PhoneRecevier extends BroadcastReceiver {
	public static final String YDHB_STOP_PALYING = "ydhb_stop_playing";// 停止播放
	public static final String YDHB_START_PLAYING = "ydhb_start_playing";// 开始播放

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent data = new Intent();
		// 如果是去电（拨出）
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

			data.setAction(YDHB_STOP_PALYING);
		} else {
			// 如果是来电
			Tools.debugLog("来电话了");
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// Any broadcast other than an outgoing call is judged by the phone's current call
			// state, not by the incoming intent's extras.
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:// 响铃
				data.setAction(YDHB_STOP_PALYING);
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:// 通话中
				data.setAction(YDHB_STOP_PALYING);
				break;

			case TelephonyManager.CALL_STATE_IDLE: // 空闲
				data.setAction(YDHB_START_PLAYING);
				break;

			default:
				data.setAction(YDHB_STOP_PALYING);
				break;
			}
		}
		context.sendBroadcast(data);
	}

}
