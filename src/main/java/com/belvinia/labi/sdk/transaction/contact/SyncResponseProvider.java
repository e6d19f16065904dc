/*
 * Parses a sync response into a SyncQuery by pulling events until the closing query or result tag.
 * The query element's attributes give the item count and timestamp, and each nested item becomes a
 * SyncItem filled from its child tags. A code element sets the result type, and a code of 400013
 * or 400015 also clears both the stored and the in-memory access token.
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

/**
 * the sync contact infomation packet parser
 * 
 */
public final class SyncResponseProvider implements ResponseParser {
	@Override
	public final Packet parse(XmlPullParser parser) throws Exception {
		SyncQuery query = new SyncQuery();
		boolean done = false;

		SyncItem item = null;
		boolean isDone;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("query")) {
					// Both values share one try block: with items="5" and timestamp="x", the count
					// is set to 5, the timestamp parse throws, and the count is reset to 0. A
					// missing items attribute gives null, whose parse throws, so the count ends at
					// 0 and no timestamp is set.
					try {
						String items = parser.getAttributeValue("", "items");
						query.setItemCount(Integer.parseInt(items));

						String timestamp = parser.getAttributeValue("", "timestamp");
						query.setTimestamp(Long.parseLong(timestamp));
					} catch (Exception ex) {
						ex.printStackTrace();
						query.setItemCount(0);
					}
				} else if (parser.getName().equals("item")) {
					item = new SyncItem();
					// The action attribute is stored as the action. An absent or non-numeric timestamp
					// becomes actime 0.
					item.setAction(parser.getAttributeValue("", "action"));
					try {
						item.setActime(Long.parseLong(parser.getAttributeValue("", "timestamp")));
					} catch (Exception ex) {
						ex.printStackTrace();
						item.setActime(0L);
					}

					isDone = false;
					// Reads child tags until the end tag of item. nextText consumes each child's
					// end tag, and unrecognised children are passed over, so an item lacking luid,
					// guid or clistamp is still added with those fields unset.
					while (!isDone) {
						eventType = parser.next();

						if (eventType == XmlPullParser.START_TAG) {
							if (parser.getName().equals("luid")) {
								item.setLuid(parser.nextText());
							} else if (parser.getName().equals("guid")) {
								item.setGuid(parser.nextText());
							} else if (parser.getName().equals("clistamp")) {
								item.setClistamp(parser.nextText());
							} else if (parser.getName().equals("createTime")) {
							    try {
							    	// A non-numeric createTime is stored as 0.
							    	item.setCreateTime(Long.parseLong(parser.nextText()));
							    } catch (Exception ex) {
									ex.printStackTrace();
									item.setCreateTime(0L);
								}
							}

						} else if (eventType == XmlPullParser.END_TAG) {
							if (parser.getName().equals("item")) {
								isDone = true;
							}
						}
					}
					query.addItem(item);
				} else if (parser.getName().equals("code")) {
					String code = parser.nextText();
					// Any other code sets ERROR; if no code element arrives, this parser never
					// sets the type.
					if ("200".equals(code)) {
						query.setType(IqType.RESULT);
					} 
					else if( code != null && (code.equals("400013") || code.equals("400015"))){
						// 清除保存的登录信息并使令牌失效
						DebugLog.log("SyncCntIQSyncProvider", "code=400013,400015");
						LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setAccessToken("");
						LaBiForLewaService.accessToken = null;										
						query.setType(IqType.ERROR);
		    		}else {
						query.setType(IqType.ERROR);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query")) {
					done = true;
				}else if(parser.getName().equals("result")){
				    done = true;
				}
			}
		}

		return query;
	}

}
