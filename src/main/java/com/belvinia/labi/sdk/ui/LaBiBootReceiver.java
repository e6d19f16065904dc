/*
 * Writes a debug log entry when the device-boot broadcast arrives, and does nothing else: it
 * starts no service and keeps no state.
 */
package com.belvinia.labi.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvinia.labi.sdk.codec.DebugLog;

/**
 * 接收开机完成广播
 */
public class LaBiBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.log("LabiBootReceiver", "receive device boot complete broadcast");
	}
}
