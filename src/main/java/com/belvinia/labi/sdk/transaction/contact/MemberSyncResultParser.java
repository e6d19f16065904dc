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
					currentRecord = new ContactRecord();
					// These setters do not follow the tag names. action goes to clistamp,
					// timestamp to localId, lid to action, luid to title, clistamp to sourceUrl,
					// gid to name, guid to description and createTime to groupId. Change both
					// sides together.
					String action = parser.getAttributeValue("", "action");
					if (action != null) {
						currentRecord.setClistamp(action);
					}
					try {
						String timestamp = parser
								.getAttributeValue("", "timestamp");
						// A missing or non-numeric timestamp throws here and falls back to 0.
						currentRecord.setLocalId(Long.parseLong(timestamp));
					} catch (Exception ex) {
						ex.printStackTrace();
						currentRecord.setLocalId(0L);
					}
					boolean itemdone = false;
					// Reads child elements until this item's closing tag. Unknown children are
					// ignored.
					while (!itemdone) {
						int eventTypeContact = parser.next();
						if (eventTypeContact == XmlPullParser.START_TAG) {
							if (parser.getName().equals("lid")) {
								currentRecord
										.setAction(parser.nextText());
							} else if (parser.getName().equals("luid")) {
								currentRecord.setTitle(parser
										.nextText());
							} else if (parser.getName().equals("clistamp")) {
							     currentRecord.setSourceUrl(parser.nextText());
							}else if (parser.getName().equals("gid")) {
							      currentRecord.setName(parser.nextText());
							}else if (parser.getName().equals("guid")) {
							      currentRecord.setDescription(parser.nextText());
							}else if (parser.getName().equals("createTime")) {
							      try{
							          currentRecord.setGroupId(Long.parseLong(parser.nextText()));
							      }catch(Exception ex){
							          ex.printStackTrace();
                                      currentRecord.setGroupId(0L);
							      }
							}
						} else if (eventTypeContact == XmlPullParser.END_TAG) {
							if (parser.getName().equals("item")) {
								itemdone = true;
							}
						}
					}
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
