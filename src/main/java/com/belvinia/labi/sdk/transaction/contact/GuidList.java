/*
 * Packet that collects guid strings and writes each one as its own item element in getBody. Null
 * guids are dropped when added, while duplicates are kept. Values are appended without escaping,
 * and clear empties the list so the same packet can be reused.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * getBody()
 *   &lt;item&gt;&lt;guid&gt;...&lt;/guid&gt;&lt;/item&gt; for each guid
 * </pre>
 */
public final class GuidList extends Packet {
    private List<String> guids = new ArrayList<String>();

    public final void addGuid(String guid) {
        if (guid != null) {
            guids.add(guid);
        }
    }

    public final int getSize() {
        return guids.size();
    }

    public final void clear() {
        if (guids != null) {
            guids.clear();
        }
    }

    @Override
    public final String getBody() {
        StringBuilder bodyFiller = new StringBuilder();
        if (guids != null) {
            for (Iterator<String> i = guids.iterator(); i.hasNext();) {
                String guid = i.next();
                // One item per guid in insertion order; an empty list gives an empty body.
                bodyFiller.append("<item><guid>").append(guid).append("</guid></item>");
            }
        }
        return bodyFiller.toString();
    }
}
