/*
 * Pull-parses a contact group response into a ContactGroupSyncQuery. Each item element becomes a
 * GroupItem, built from its action and timestamp attributes and its gid, gn and clistamp children,
 * and is added to the query once its end tag is reached. A code element sets the query type: "200"
 * gives RESULT, and every other code gives ERROR. The codes 400013 and 400015 also clear the
 * access token, both in LocalSettings and in the static LaBiForLewaService.accessToken. Parsing
 * stops at the closing query or result tag.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.ResponseParser;
import com.belvinia.labi.sdk.codec.XmlUtils;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.xmlpull.v1.XmlPullParser;

/**
 * Contact group response parser.
 */

public final class ContactResponseParser implements ResponseParser {

    /**
     * Reads the group items and the result code until the end of the query or result element.
     * 
     * @param xmlPullParser xmlPullParser
     * @return Packet
     * @throws Exception e
     */
    @Override
    public final Packet parse(final XmlPullParser xmlPullParser) throws Exception {
        ContactGroupSyncQuery iq = new ContactGroupSyncQuery();
        boolean done = false;
        int eventType;
        String elementName;
        // The loop ends only at the end tag of query or result; elements other than item and code
        // are passed over.
        while (!done) {
            eventType = xmlPullParser.next();

            if (eventType == XmlPullParser.START_TAG) {

                elementName = xmlPullParser.getName();
                // An item's children are consumed by the inner loop, so the outer loop resumes
                // only after the item's end tag.
                if (elementName.equals("item")) {
                    GroupItem item = new GroupItem();
                    // The action and timestamp attributes are kept on the item; absent attributes
                    // leave those fields unset.
                    String value = xmlPullParser.getAttributeValue("", "action");
                    if (value != null) {
                        item.setAction(value);
                    }

                    value = xmlPullParser.getAttributeValue("", "timestamp");
                    if (value != null) {
                        item.setTimestamp(value);
                    }


                    // The item is added only at its end tag; unknown child elements are read past
                    // and ignored.
                    boolean itemDone = false;
                    while (!itemDone) {
                        eventType = xmlPullParser.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            elementName = xmlPullParser.getName();
                            if (elementName.equals("gid")) {
                                // nextText moves to the element's end tag, so that end tag never
                                // reaches the END_TAG branch below.
                                item.setGroupId(XmlUtils.unescape(xmlPullParser.nextText()));
                            } else if (elementName.equals("gn")) {
                                // A failure while reading the group name is printed and swallowed,
                                // so the item is still added, just without a name.
                                try {
                                    item.setGroupName(XmlUtils.unescape(xmlPullParser.nextText()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (elementName.equals("clistamp")) {
                                item.setClistamp(XmlUtils.unescape(xmlPullParser.nextText()));
                            }
                        } else if (eventType == XmlPullParser.END_TAG) {
                            // Only the end of item matters here; other end tags inside the item
                            // are ignored.
                            if (xmlPullParser.getName().equals("item")) {
                                iq.addEntry(item);
                                itemDone = true;
                            }
                        }
                    }
                } else if (xmlPullParser.getName().equals("code")) {
                    // nextText returns the text and leaves the parser on the code end tag.
                    String code = xmlPullParser.nextText();
                    // Only the exact text "200" counts as success; for example "200 " with a space
                    // gives ERROR.
                    if ("200".equals(code)) {
                        //success
                        iq.setType(Packet.IqType.RESULT);
                    } else if (code != null && (code.equals("400013") || code.equals("400015"))) {
                        //server token error
                        DebugLog.log("GroupIQFromSvrProvider", "code=400013,400015");
                        // The stored token becomes an empty string while the static field becomes
                        // null; both are cleared before the type is set.
                        LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setAccessToken("");
                        LaBiForLewaService.accessToken = null;
                        iq.setType(Packet.IqType.ERROR);
                    } else {
                        // Every other code, including an empty one, gives ERROR.
                        iq.setType(Packet.IqType.ERROR);
                    }

                }
            } else if (eventType == XmlPullParser.END_TAG) {
                elementName = xmlPullParser.getName();
                // Either closing tag ends parsing; the filled query is returned even when no code
                // element was seen.
                if (elementName.equals("query")) {
                    done = true;
                }else if (elementName.equals("result")){
                    done = true;
                }
            }
        }

        return iq;
    }

}
