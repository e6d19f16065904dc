/*
 * Turns a sync.user.get XML response into a SyncUserPacket by reading events until a query or
 * result element closes. The query's items attribute, the tm* children of the item element and a
 * code element fill the packet. The code chooses RESULT or ERROR, and two specific codes also
 * erase the stored and in-memory access tokens. The private parse overload reads one item element
 * and returns at its end tag.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.ResponseParser;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.xmlpull.v1.XmlPullParser;

public final class SyncUserParser implements ResponseParser {
	
	
	/**
	 * 解析RPC响应.
	 * @param parser
	 * @return RPC响应
	 * @throws Exception
	 */
	@Override
	public final Packet parse(XmlPullParser parser) throws Exception{
		SyncUserPacket result = new SyncUserPacket();
        boolean done = false;
        while (!done) {
            // The response must close a query or result element, since only those end tags stop
            // this loop.
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
            	
            	if (parser.getName().equals("query")) {
            		// A missing attribute yields null, which sendGetSyncUserPacket treats as
            		// neither of its two paths.
            		String items = parser.getAttributeValue(null, "items");
            		result.setItems(items);
            	} else if (parser.getName().equals("item")) {
            		// Reads the whole item element and returns after its end tag, so this loop
            		// resumes at the next sibling.
            		parse(parser, result);

            	} else if (parser.getName().equals("code")) {
                    String code = parser.nextText();
                    // For example, "200" gives RESULT, "400013" gives ERROR and clears the token,
                    // and "500" gives ERROR only.
                    if("200".equals(code))
                        result.setType(Packet.IqType.RESULT);
                    else if(code!=null)  {
                        if(code.equals("400013") || code.equals("400015")) {
                            DebugLog.log("SyncUserIQProvider", "code=400013,400015");
                            // Both the stored and the static token are cleared, so onStartCommand
                            // starts no exchange until refreshAccessToken stores a token again.
                            LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setAccessToken("");
                            LaBiForLewaService.accessToken = null;
                        } 
                        result.setType(Packet.IqType.ERROR);
                    } else
                        result.setType(Packet.IqType.ERROR);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
            	// Whichever of the two end tags comes first stops parsing.
            	if (parser.getName().equals("query")) {
            		done = true;
            	} else if (parser.getName().equals("result")) {
            		done = true;
            	}
            }
        }
        
        return result;
	}
	
	private void parse(XmlPullParser parser, SyncUserPacket packet)
			throws Exception {
		boolean done = false;
		while (!done) {
			int elementType = parser.next();

			if (elementType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("tmcnt")) {
					// nextText also moves to the end tag and returns "" for an empty element; the
					// other fields call next then getText, which yields null for an empty element
					// because the parser is then on its end tag.
					String tmcnt = parser.nextText();
                                            packet.setContactCount(tmcnt);
				} else if(parser.getName().equals("tmcntgrp")) {
					// Leaves the parser on the text event; the outer loop's next call then reaches
					// this element's end tag, which is passed over.
					parser.next();
                                            String tmcntgrp = parser.getText();
                                            packet.setGroupCount(tmcntgrp);
				} else if(parser.getName().equals("tmcntgm")) {
					parser.next();
                                            String tmcntgm = parser.getText();
                                            packet.setMemberCount(tmcntgm);
				}  else if(parser.getName().equals("tmsms")) {
					parser.next();
                                            String tmsms = parser.getText();
                                            packet.setSmsCount(tmsms);
				}  else if(parser.getName().equals("tmcrc")) {
					parser.next();
                                            String tmcrc = parser.getText();
                                            packet.setCrc(tmcrc);
				} else if(parser.getName().equals("tmcal")) {
					parser.next();
                                           String tmcal = parser.getText();
                                            packet.setCallCount(tmcal);
				}  else if(parser.getName().equals("tmsfw")) {
					parser.next();
                                            String tmsfw = parser.getText();
                                            packet.setForwardSms(tmsfw);
				} else if(parser.getName().equals("tmphoto")) {
					parser.next();
                                            String tmphoto = parser.getText();
                                            packet.setPhoto(tmphoto);
				} else if(parser.getName().equals("tmexpcnt")) {
					parser.next();
                                            String tmexpcnt = parser.getText();
                                            packet.setExpiredContacts(tmexpcnt);
				} else if(parser.getName().equals("tmexpsms")) {
					parser.next();
                                           String tmexpsms = parser.getText();
                                            packet.setExpiredSms(tmexpsms);
				} else if(parser.getName().equals("tmbakcnt")) {
					parser.next();
                                            String tmbakcnt = parser.getText();
                                            packet.setBackupContacts(tmbakcnt);
				} else if(parser.getName().equals("tmbaksms")) {
					parser.next();
                                            String tmbaksms = parser.getText();
                                            // Tags not listed here are skipped, and their text
                                            // events fall through the loop untouched.
                                            packet.setBackupSms(tmbaksms);
				}
					
			} else if (elementType == XmlPullParser.END_TAG) {
				// Only the item end tag ends this loop; the end tags of the tm* children are
				// passed over.
				if (parser.getName().equals("item")) {
					done = true;
				}
			}
		}
	}

}
