/*
 * Packet whose body is one item holding the public count field, read when getBody runs, so it is 0
 * unless set first.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;

/**
 * <pre>
 * getBody():
 *   <item><count>&#xABCD;</count></item>
 * </pre>
 */
public final class CountItem extends Packet {
    public int count = 0;

    @Override
    public final String getBody() {
        StringBuilder bodyFiller = new StringBuilder();
        bodyFiller.append("<item>");
        bodyFiller.append("<count>").append(count).append("</count>");
        bodyFiller.append("</item>");
        return bodyFiller.toString();
    }

}
