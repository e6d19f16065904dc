/*
 * Writes log messages to Android logcat at info level. When file logging is on and external
 * storage is mounted, it also appends each message as a "time:message" line to a file.
 */
package com.belvinia.labi.sdk.codec;

import android.os.Environment;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public final class DebugLog {
	private static String logFilePath = "/sdcard/labi.txt";
	private static FileOutputStream logStream = null;
	private static boolean fileLogging = false;

	private static boolean logcatEnabled = true;
	
	public static void log(String tag, String msg) {
		if (logcatEnabled && msg != null && tag != null) {
			Log.i(tag, msg);
		}
		if (fileLogging && msg != null) {
			String sdCardStatus = Environment.getExternalStorageState();
			if (sdCardStatus != null && sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
				// The stream is opened in append mode on first use and then kept open. If opening
				// fails, this call writes nothing and the next call tries again.
				if (logStream == null) {
					try {
						logStream = new FileOutputStream(logFilePath, true);
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
						return;
					}
				}
	
				Date now = Calendar.getInstance().getTime();
				try {
					logStream.write(new StringBuilder().append(now.toLocaleString()).append(":").append(msg).toString().getBytes());
					logStream.write("\n".getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
