/*
 * Reads a contact group member sync reply into a ContactGroupMemberQuery. It takes the query
 * element's items and timestamp attributes, builds one ContactRecord per item element, and sets
 * the packet type from the code element. Each record gets its action, its timestamp and its lid,
 * luid, clistamp, gid, guid and createTime children. Parsing stops at the end tag of query or
 * result, or at once on any code other than 200. Codes 400013 and 400015 also clear the persisted
 * and in-memory access token.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.ResponseParser;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.xmlpull.v1.XmlPullParser;

public final class MemberSyncResultParser implements ResponseParser {

	@Override
	public final Packet parse(final XmlPullParser parser) throws Exception {
		ContactRecord currentRecord = null;

		ContactGroupMemberQuery query = new ContactGroupMemberQuery();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("query")) {
					String counts = parser.getAttributeValue("", "items");
					// Count and timestamp share one try. If items fails to parse, the timestamp is
					// never read. If items parses but the timestamp fails, as with items="5" and
					// no timestamp, the count already set to 5 is reset to 0.
					try {
						query.setCount(Integer.parseInt(counts));
						String timestamp = parser.getAttributeValue("",
								"timestamp");
						query.setTimestamp(Long.parseLong(timestamp));
					} catch (Exception ex) {
						ex.printStackTrace();
						query.setCount(0);
					}
				} else if (parser.getName().equals("item")) {
					// Child tags such as lid are read only by the inner loop below, so outside an
					// item they are ignored.
					currentRecord = new ContactRecord();
					String action = parser.getAttributeValue("", "action");
					// Without an action attribute the record keeps ContactRecord's own default.
					if (action != null) {
						currentRecord.setAction(action);
					}
					try {
						String timestamp = parser
								.getAttributeValue("", "timestamp");
						// A missing or bad timestamp is logged and stored as 0.
						currentRecord.setTimestamp(Long.parseLong(timestamp));
					} catch (Exception ex) {
						ex.printStackTrace();
						currentRecord.setTimestamp(0L);
					}
					boolean itemdone = false;
					// nextText consumes each handled child through its end tag, so this loop ends
					// only at the item's own end tag.
					while (!itemdone) {
						int eventTypeContact = parser.next();
						if (eventTypeContact == XmlPullParser.START_TAG) {
							if (parser.getName().equals("lid")) {
								currentRecord
										.setLid(parser.nextText());
							} else if (parser.getName().equals("luid")) {
								currentRecord.setLuid(parser
										.nextText());
							} else if (parser.getName().equals("clistamp")) {
							     currentRecord.setClistamp(parser.nextText());
							}else if (parser.getName().equals("gid")) {
							      currentRecord.setGid(parser.nextText());
							}else if (parser.getName().equals("guid")) {
							      currentRecord.setGuid(parser.nextText());
							}else if (parser.getName().equals("createTime")) {
							      try{
							          // A bad createTime is logged and stored as 0, and the rest
							          // of the item is still read.
							          currentRecord.setCreateTime(Long.parseLong(parser.nextText()));
							      }catch(Exception ex){
							          ex.printStackTrace();
                                      currentRecord.setCreateTime(0L);
							      }
							}
						} else if (eventTypeContact == XmlPullParser.END_TAG) {
							if (parser.getName().equals("item")) {
								itemdone = true;
							}
						}
					}
					// Added only after the whole item is read, so the member carries every child
					// value.
					query.addMember(currentRecord);
				} else if (parser.getName().equals("code")) {
					String code = parser.nextText();
					if ("200".equals(code)) {
						query.setType(Packet.IqType.RESULT);
					} else if (code != null
							&& (code.equals("400013") || code
									.equals("400015"))
					) {
						DebugLog.log("MemberIQSyncProvider", "code=400013,400015");
						LocalSettings localSettings = LocalSettings
								.getInstance(LaBiForLewaApp.getInstance());
						localSettings.setAccessToken("");
						LaBiForLewaService.accessToken = null;
						query.setType(Packet.IqType.ERROR);
						// Stopping here skips any items after the code element, unlike the 200
						// case.
						done = true;
					} else {
						query.setType(Packet.IqType.ERROR);
						done = true;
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
		return query;
	}

}
