/*
 * Reads a count reply from an XML pull parser into a CountItem, taking the number from the count
 * element and the result type from the code element, until the closing query or result tag.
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

public final class SyncCountResponseParser implements ResponseParser {

	@Override
	public Packet parse(XmlPullParser parser) throws Exception {
		CountItem countItem = new CountItem();
		boolean done = false;

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();

				if (name.equals("count")) {
					try {
						// Text that does not parse as an int, such as an empty count element, sets
						// count to 0.
						countItem.count = Integer.parseInt(parser.nextText());
					} catch (Exception e) {
						e.printStackTrace();
						countItem.count = 0;
					}
				} else if (name.equals("code")) {
					String status = parser.nextText();

					if ("200".equals(status)) {
						countItem.setType(IqType.RESULT);
					} else if (status != null && (status.equals("400013") || status.equals("400015"))) {
						DebugLog.log("SyncSvrCntCountIQProvider", "code=400013,400015");
						LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setAccessToken("");
						LaBiForLewaService.accessToken = null; // 将缓存清空
						countItem.setType(IqType.ERROR);
					} else {
						countItem.setType(IqType.ERROR);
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
		return countItem;
	}

}
