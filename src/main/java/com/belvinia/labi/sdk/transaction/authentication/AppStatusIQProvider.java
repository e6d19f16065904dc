/*
 * Parses an app-status response into one result packet, reading events until the closing query
 * tag. The items attribute of query gives the stamp type, the code element gives the outcome, and
 * each item element becomes one AppStatusItem. The code value also decides whether the stored
 * access token is cleared.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.Packet.IqType;
import com.belvinia.labi.sdk.codec.ResponseParser;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.xmlpull.v1.XmlPullParser;

public final class AppStatusIQProvider implements ResponseParser {
  @Override
  public final Packet parse(XmlPullParser parser) throws Exception {
    SyncStampPacket result = new SyncStampPacket();
    boolean done = false;
    while (!done) {
      int eventType = parser.next();
      if (eventType == XmlPullParser.START_TAG) {
        if (parser.getName().equals("query")) {
          String items = parser.getAttributeValue(null, "items");
          // If items is missing or is not a number, parseInt throws, the trace is printed and the
          // type stays 0; items="3" gives 3.
          int type = 0;
          try {
            type = Integer.parseInt(items);
          }catch (Exception ex) {
        	  ex.printStackTrace();
          }
          result.setStampType(type);
        }
        else if (parser.getName().equals("code")) {
          String errorCode = parser.nextText();

          // Only the exact text 200 means success. 400013 and 400015 also wipe the saved token in
          // LocalSettings and the static service field, so later calls run without one. Any other
          // code, including empty text, is an error.
          if ((errorCode != null) && (errorCode.equals("200")))
          {
        	  result.setType(IqType.RESULT);
          }
          else if ((errorCode != null) && (errorCode.equals("400013") || errorCode.equals("400015"))) {
        	  DebugLog.log("SyncStatusIQProvider:", "code==400013,400015");
        	  LocalSettings settings = LocalSettings.getInstance(LaBiForLewaApp.getInstance());
        	  settings.setAccessToken("");
        	  LaBiForLewaService.accessToken = null;
        	  result.setType(IqType.ERROR);
          }
          else {
        	  result.setType(IqType.ERROR);
          }
        }
        else if (parser.getName().equals("item"))
        {
          // Each item element gets a fresh object. nextText reads a child's text and moves past
          // its end tag, so the inner loop stops only at the item end tag; unknown children are
          // stepped over, and fields missing from the XML stay null.
          AppStatusItem item = new AppStatusItem();
          boolean itemOK = false;
          while (!itemOK) {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
          	  if (parser.getName().equals("imei")) {
          		  item.setImei(parser.nextText());
          	  } else if (parser.getName().equals("app")) {
          		  item.setApp(parser.nextText());
          	  } else if (parser.getName().equals("lastsvr")) {
          		  item.setLastSvr(parser.nextText());
          	  } else if (parser.getName().equals("lastcli")) {
          		  item.setLastCli(parser.nextText());
          	  } else if (parser.getName().equals("state")) {
          		  item.setState(parser.nextText());
          	  }
            }else if ((eventType == XmlPullParser.END_TAG) && 
            		(parser.getName().equals("item")))
            {
            	// An item is added only when its end tag arrives, so items keep document order.
            	result.addItem(item);
            	itemOK = true;
            }
          }
        }
      }
      else if ((eventType == XmlPullParser.END_TAG) && 
    		  parser.getName().equals("query")) {
    	  done = true;
      }
    }
    return result;
  }
}
