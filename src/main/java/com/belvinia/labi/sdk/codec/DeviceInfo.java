/*
 * Reads facts about the phone from the application instance's TelephonyManager and resources, and
 * from the JVM's default time zone. Every call looks these up again, and nothing is cached, so a
 * SIM change or a time zone change shows on the next call.
 */
package com.belvinia.labi.sdk.codec;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import java.util.TimeZone;

/**
 * What the phone tells of itself.
 */
public final class DeviceInfo {

	private static TelephonyManager telephony() {
		return (TelephonyManager) LaBiForLewaApp.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
	}

	/**
	 * "NONE" when the phone has no device id.
	 */
	public static String getImei() {
		String imei = telephony().getDeviceId();
		return XmlUtils.isBlank(imei) ? "NONE" : imei;
	}

	/**
	 * "NONE" when there is no SIM card.
	 */
	public static String getImsi() {
		String imsi = telephony().getSubscriberId();
		return XmlUtils.isBlank(imsi) ? "NONE" : imsi;
	}

	public static String getPlatform() {
		return "android";
	}

	public static String getTimezone() {
		// Gives a zone id such as "Europe/Paris" rather than an offset, so daylight saving time is
		// left to the reader.
		return TimeZone.getDefault().getID();
	}

	public static boolean isTablet() {
		// Only the size bits of screenLayout are kept. The size constants rise from small through
		// normal and large to xlarge, so both large and xlarge screens count as tablets.
		int size = LaBiForLewaApp.getInstance().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private DeviceInfo() {
	}
}
