/*
 * Reads a group sync reply from an XML pull parser into a GuidTimeListV2. It collects one
 * timestamp for each item element and every gid found inside that item, and sets the result type
 * from the code element. Parsing stops at the closing query or result tag.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.Packet.IqType;
import com.belvinia.labi.sdk.codec.ResponseParser;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.xmlpull.v1.XmlPullParser;

public final class GroupSyncResponseParser implements ResponseParser {

	@Override
	public Packet parse(XmlPullParser parser) throws Exception {
		GuidTimeListV2 guidTimeList = new GuidTimeListV2();
		boolean done = false;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();

				if (name.equals("item")) {
					try {
						// A missing or non-numeric timestamp attribute is recorded as 0, so a
						// timestamp is still added for this item.
						long timestamp = Long.parseLong(parser.getAttributeValue("", "timestamp"));
						guidTimeList.addTimestamp(timestamp);
					} catch (Exception e) {
						e.printStackTrace();
						guidTimeList.addTimestamp(0L);
					}

					boolean innerDone = false;
					// Reads inside the item until its end tag, and passes over start tags other
					// than gid.
					while (!innerDone) {
						int innerType = parser.next();
						if (innerType == XmlPullParser.START_TAG) {
							String innerName = parser.getName();
							if (innerName.equals("gid")) {
								guidTimeList.addGuid(parser.nextText());
							}
						} else if (innerType == XmlPullParser.END_TAG && parser.getName().equals("item")) {
							innerDone = true;
						}
					}
				} else if (name.equals("code")) {
					String status = parser.nextText();

					if ("200".equals(status)) {
						guidTimeList.setType(IqType.RESULT);
					} else if (status != null && (status.equals("400013") || status.equals("400015"))) {
						DebugLog.log("GroupSyncToSvrProvider", "code=400013,400015");
						LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setAccessToken("");
						LaBiForLewaService.accessToken = null; // 将缓存清空
						guidTimeList.setType(IqType.ERROR);
					} else {
						guidTimeList.setType(IqType.ERROR);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query")) {
					done = true;
				} else if (parser.getName().equals("result")) {
					done = true;
				}
			}
		}
		return guidTimeList;
	}

}
