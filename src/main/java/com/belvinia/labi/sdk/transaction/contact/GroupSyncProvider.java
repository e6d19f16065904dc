/*
 * Parses a contact group sync response from an XmlPullParser into a ContactGroupSyncResponse. The
 * query start tag supplies the item count and timestamp. Each item element becomes one SyncRecord,
 * filled from its child tags until the closing item tag and then added to the response. A code
 * element sets the result type, and parsing stops at a closing query or result tag.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.ResponseParser;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.xmlpull.v1.XmlPullParser;

public final class GroupSyncProvider implements ResponseParser
{

    @Override
    public final Packet parse(XmlPullParser xmlPullParser)
            throws Exception
    {
        int done = 0;
        // One response gathers the header values, every record in document order and the result
        // type.
        ContactGroupSyncResponse response = new ContactGroupSyncResponse();
        while (done == 0)
        {
            int eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.START_TAG)
                if (xmlPullParser.getName().equals("query"))
                {
                    try
                    {
                        // Both attributes share one try. If either is missing or non-numeric, the
                        // catch sets the count to 0 even when items was valid, and the timestamp
                        // is left as the response had it.
                        response.setItemCount(Integer.parseInt(xmlPullParser.getAttributeValue("", "items")));
                        response.setTimestamp(Long.parseLong(xmlPullParser.getAttributeValue("", "timestamp")));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        response.setItemCount(0);
                    }
                }
                else if (xmlPullParser.getName().equals("item"))
                {
                    int itemDone = 0;
                    // A fresh record per item, so values never carry over between items.
                    SyncRecord record = new SyncRecord();
                    String action = "";
                    action = xmlPullParser.getAttributeValue("", "action");
                    if (action != null)
                        record.setAction(action);
                    try
                    {
                        // A missing or non-numeric timestamp attribute gives a record timestamp of
                        // 0.
                        long timestamp = Long.parseLong(xmlPullParser.getAttributeValue("", "timestamp"));
                        record.setTimestamp(timestamp);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        record.setTimestamp(0L);
                    }
                    while (itemDone == 0)
                    {
                        eventType = xmlPullParser.next();
                        if (eventType == XmlPullParser.START_TAG)
                        {
                            // lid feeds setGroupId and gid feeds setGuid. None of the child texts
                            // here are unescaped.
                            if (xmlPullParser.getName().equals("lid"))
                                record.setGroupId(xmlPullParser.nextText());
                            else if (xmlPullParser.getName().equals("gid"))
                                record.setGuid(xmlPullParser.nextText());
                            else if (xmlPullParser.getName().equals("gn"))
                                try
                                {
                                    // A failed read of gn is swallowed, and the record keeps no
                                    // group name.
                                    record.setGroupName(xmlPullParser.nextText());
                                }
                                catch (Exception e)
                                {
                                }
                            else if (xmlPullParser.getName().equals("clistamp"))
                                record.setClistamp(xmlPullParser.nextText());
                            else if (xmlPullParser.getName().equals("createTime"))
                                try
                                {
                                    // A bad createTime is printed and stored as 0.
                                    long createTime = Long.parseLong(xmlPullParser.nextText());
                                    record.setCreateTime(createTime);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    record.setCreateTime(0L);
                                }
                        }
                        else if ((eventType == XmlPullParser.END_TAG) && (xmlPullParser.getName().equals("item")))
                            itemDone = 1;
                    }
                    // The record is added only after its closing item tag has been reached.
                    response.addRecord(record);
                }
                else if (xmlPullParser.getName().equals("code"))
                {
                    String code = xmlPullParser.nextText();
                    // Only 200 gives RESULT. The codes 400013 and 400015 also clear the saved and
                    // in-memory access token before ERROR is set, and any other value gives ERROR.
                    if ("200".equals(code))
                        response.setType(Packet.IqType.RESULT);
                    else if ((code != null) && ((code.equals("400013")) || (code.equals("400015"))))
                    {
                        DebugLog.log("GroupIQSyncProvider", "code=400013,400015");
                        LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setAccessToken("");
                        LaBiForLewaService.accessToken = null;
                        response.setType(Packet.IqType.ERROR);
                    }
                    else
                        response.setType(Packet.IqType.ERROR);
                }
                else;
            else if (eventType == XmlPullParser.END_TAG)
                if (xmlPullParser.getName().equals("query"))
                    done = 1;
                else if (xmlPullParser.getName().equals("result"))
                    done = 1;
        }
        return response;
    }

}
