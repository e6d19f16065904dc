/*
 * Parses a response that carries an outcome code and a server timestamp into a bare packet that
 * has no body of its own. Events are read until a closing query or result tag.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.Packet.IqType;
import com.belvinia.labi.sdk.codec.ResponseParser;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.xmlpull.v1.XmlPullParser;

public final class TimestampIQProvider implements ResponseParser {
	@Override
	public final Packet parse(XmlPullParser parser) throws Exception {
		// The result is an anonymous Packet whose getBody returns null, so it carries only the
		// type and timestamp set below.
		Packet result = new Packet() {
			@Override
			public final String getBody() {
				return null;
			}
		};
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("code")) {
					String errorCode = parser.nextText();
					// Same code rule as the other parsers: 200 gives RESULT, 400013 or 400015
					// clear the stored token and give ERROR, and anything else gives ERROR.
					if ((errorCode != null) && (errorCode.equals("200")))
					{
						result.setType(IqType.RESULT);
					}
					else if ((errorCode != null) && (errorCode.equals("400013") || errorCode.equals("400015"))) {
						DebugLog.log("EmptyIQProvider:", "code==400013,400015");
						LocalSettings settings = LocalSettings.getInstance(LaBiForLewaApp.getInstance());
						settings.setAccessToken("");
						LaBiForLewaService.accessToken = null;
						result.setType(IqType.ERROR);
					}
					else {
						result.setType(IqType.ERROR);
					}
				} else if(parser.getName().equals("query")) {
					// If timestamp is missing, nothing is set. Text that is not a long, such as
					// "12a", prints the trace and also leaves the timestamp unset, while "42" sets
					// 42.
					String value = parser.getAttributeValue("", "timestamp");
					if (value != null) {
						try {
							long timestamp = Long.parseLong(value);
							result.setTimestamp(timestamp);
						}catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query")) {
					done = true;
				} else if (parser.getName().equals("result")) {
					done = true;
				}
			}
		}
		return result;
	}
}
