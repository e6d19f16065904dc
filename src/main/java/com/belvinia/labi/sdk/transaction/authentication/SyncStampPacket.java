/*
 * Holds AppStatusItem entries and writes them as XML under a jabber:iq:syncStamp query, one item
 * element per entry with imei, app, lastsvr, lastcli and state children. checkSyncStamp reads the
 * entries through getItems, which returns the packet's own list.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import com.belvinia.labi.sdk.codec.Packet;

import java.util.ArrayList;
import java.util.List;

public final class SyncStampPacket extends Packet {
    
    /**
     * Only stored; getBody never writes it.
     */
    private int stampType;
    
    private List<AppStatusItem> items=null;

    public SyncStampPacket() {
        super();
        items=new ArrayList<AppStatusItem>();
    }
    
    public void addItem(AppStatusItem item) {
        items.add(item);
    }
    
    public List<AppStatusItem> getItems() {
        return items;
    }
    
    public void setStampType(int stampType) {
        this.stampType = stampType;
    }


    @Override
    public String getBody() {
        StringBuilder body = new StringBuilder();
        
        body.append("<query xmlns=\"jabber:iq:syncStamp\">");

        // Values are appended as they are, so a null field appears as the text "null" inside its
        // element.
        for(int i=0;items!=null&&i<items.size();i++){
        
            body.append("<item>");
            
            body.append("<imei>").append(items.get(i).getImei()).append("</imei>");

            body.append("<app>").append(items.get(i).getApp()).append("</app>");

            body.append("<lastsvr>").append(items.get(i).getLastSvr()).append("</lastsvr>");
        
            body.append("<lastcli>").append(items.get(i).getLastCli()).append("</lastcli>");
                    
            body.append("<state>").append(items.get(i).getState()).append("</state>");
            
            body.append("</item>");
        
        }
        body.append("</query>");

        return body.toString();
    }

}
