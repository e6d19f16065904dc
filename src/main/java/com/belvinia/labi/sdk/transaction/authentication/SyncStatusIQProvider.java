/*
 * Parses a sync-status response into a SyncStatusRequest, using that class to hold the returned
 * device record. Events are read until a closing query or result tag. The code element sets
 * success or error, the items attribute of query sets the item count, and each child of item is
 * copied through its matching setter. Codes 400013 and 400015 also clear the saved access token.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.Packet.IqType;
import com.belvinia.labi.sdk.codec.ResponseParser;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.xmlpull.v1.XmlPullParser;

public final class SyncStatusIQProvider implements ResponseParser {
  @Override
  public final Packet parse(XmlPullParser parser) throws Exception {
    SyncStatusRequest result = new SyncStatusRequest();
    boolean done = false;
    while (!done) {
      int eventType = parser.next();
      if (eventType == XmlPullParser.START_TAG) {
        if (parser.getName().equals("code")) {
          String errorCode = parser.nextText();
          // Same outcome rule as the other parsers. Exact 200 gives RESULT; 400013 or 400015 clear
          // the token in both LocalSettings and the static service field before marking ERROR;
          // anything else is ERROR.
          if ((errorCode != null) && (errorCode.equals("200")))
          {
        	  result.setType(IqType.RESULT);
          }
          else if ((errorCode != null) && 
        		  (errorCode.equals("400013") || (errorCode.equals("400015")))) {
        	  DebugLog.log("SyncStatusIQProvider:", "code==400013,400015");
        	  LocalSettings settings = LocalSettings.getInstance(LaBiForLewaApp.getInstance());
        	  settings.setAccessToken("");
        	  LaBiForLewaService.accessToken = null;
        	  result.setType(IqType.ERROR);
          }
          else {
        	  result.setType(IqType.ERROR);
          }
        } else if (parser.getName().equals("query")) {
          try {
        	  // A missing attribute makes parseInt throw on null, and text such as "abc" throws
        	  // too; in both cases the count is reset to 0 and parsing goes on. Example: items="2"
        	  // sets 2.
        	  String items = parser.getAttributeValue(null, "items");
              result.setItemCount(Integer.parseInt(items));
          }catch (Exception ex) {
        	  ex.printStackTrace();
        	  result.setItemCount(0);
          }
        } else if (parser.getName().equals("item")) {
          // Every item element writes into the same object. With two items, the later one
          // overwrites the earlier one's value for each tag it contains, and tags it lacks keep
          // the earlier values.
          boolean itemOK = false;
          while (!itemOK) {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
              // Tag names are compared exactly, case included. A child with an unmatched name is
              // stepped over by the next call to next() and leaves the result unchanged.
              if (parser.getName().equals("imsi")) {
                result.setImsi(parser.nextText());
              } else if (parser.getName().equals("imei")) {
                result.setImei(parser.nextText());
              } else if (parser.getName().equals("pnum")) {
                result.setPnum(parser.nextText());
              } else if (parser.getName().equals("detect")) {
                result.setDetect(parser.nextText());
              } else if (parser.getName().equals("istatus")) {
                result.setIstatus(parser.nextText());
              } else if (parser.getName().equals("platform")) {
                result.setPlatform(parser.nextText());
              } else if (parser.getName().equals("version")) {
                result.setVersion(parser.nextText());
              }else if (parser.getName().equals("timezone")) {
                result.setTimezone(parser.nextText());
              } else if (parser.getName().equals("cntStatus")) {
                result.setCntStatus(parser.nextText());
              } else if (parser.getName().equals("smsStatus")) {
                result.setSmsStatus(parser.nextText());
              } else if (parser.getName().equals("crcStatus")) {
                result.setCrcStatus(parser.nextText());
              } else if (parser.getName().equals("calStatus")) {
                result.setCalStatus(parser.nextText());
              } else if (parser.getName().equals("photoStatus")) {
                  result.setPhotoStatus(parser.nextText());
              }else if (parser.getName().equals("isPush")) {
                  result.setIsPush(parser.nextText());
              } else if (parser.getName().equals("buildno")) {
                  result.setBuildno(parser.nextText());
              } else if (parser.getName().equals("channelno")) {
                  result.setChannelno(parser.nextText());
              } else if (parser.getName().equals("language")) {
                  result.setLanguage(parser.nextText());
              } else if (parser.getName().equals("osInfo")) {
                  result.setOsInfo(parser.nextText());
              }
              else if (parser.getName().equals("brand")) {
            	result.setBrand(parser.nextText());
              }
              else if (parser.getName().equals("model")) {
                  result.setModel(parser.nextText());
                }
            } else if ((eventType == XmlPullParser.END_TAG) && (
            		parser.getName().equals("item"))) {
              itemOK = true;
            }
          }
        }
      }
      else if (eventType == XmlPullParser.END_TAG)
    	  if (parser.getName().equals("query")) {
    		  done = true;
        } else if (parser.getName().equals("result")) {
        	done = true; 
        }
    }
    return result;
  }
}
