/*
 * Reads a GUID sync reply from a pull parser into a GuidTimeList. It walks events until the end
 * tag of query or result, recording one timestamp per item element and one guid per guid child.
 * The code element sets the packet type. Codes 400013 and 400015 also clear the stored access
 * token, both in LocalSettings and in the static LaBiForLewaService field. Parsing continues after
 * any code, so items that follow it are still read.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.ResponseParser;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.xmlpull.v1.XmlPullParser;

public final class GuidSyncResultParser implements ResponseParser {

    @Override
    public final Packet parse(final XmlPullParser parser) throws Exception {
        GuidTimeList guidTimeList = new GuidTimeList();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("item")) {
                    try {
                        // A missing or non-numeric timestamp is logged and recorded as 0, so every
                        // item still adds a timestamp.
                        guidTimeList.addTimestamp(Long.parseLong(parser.getAttributeValue("", "timestamp")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        guidTimeList.addTimestamp(0L);
                    }
                    boolean itemDone = false;
                    // Reads up to this item's end tag. Timestamps and guids go into separate
                    // lists, which line up only when every item holds exactly one guid.
                    while (!itemDone) {
                        int eventTypeContact = parser.next();
                        if (eventTypeContact == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("guid")) {
                                guidTimeList.addGuid(parser.nextText());
                            }
                        } else if (eventTypeContact == XmlPullParser.END_TAG) {
                            if (parser.getName().equals("item")) {
                                itemDone = true;
                            }
                        }
                    }
                } else if (parser.getName().equals("code")) {
                    String code = parser.nextText();
                    if ("200".equals(code)) {
                        guidTimeList.setType(Packet.IqType.RESULT);
                    } else if (code != null && (code.equals("400013") || code.equals("400015"))) {
                        DebugLog.log("SyncCntIQToSvrProvider", "code=400013,400015");
                        LocalSettings localSettings = LocalSettings.getInstance(LaBiForLewaApp.getInstance());
                        // Clears both the persisted and the in-memory token.
                        localSettings.setAccessToken("");
                        LaBiForLewaService.accessToken = null;
                        guidTimeList.setType(Packet.IqType.ERROR);
                    } else {
                        guidTimeList.setType(Packet.IqType.ERROR);
                    }

                }

            } else if (eventType == XmlPullParser.END_TAG) {
                // Either closing tag ends parsing, so the reply may be wrapped in query or in
                // result.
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
