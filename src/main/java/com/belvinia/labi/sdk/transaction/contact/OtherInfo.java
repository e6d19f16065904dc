/*
 * Writes a typed custom field as an ot element: an escaped t attribute only for a non-blank type,
 * and escaped text only for a non-blank value, so blank input still yields an empty ot element.
 * ContactSyncProvider builds these through the one-argument constructor.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;

public final class OtherInfo extends TypedValue
{

    public OtherInfo()
    {
    }

    public OtherInfo(String s)
    {
        super(s);
    }

    @Override
    public final String toXml()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("<ot");
        String s = getType();
        if(!XmlUtils.isBlank(s))
            stringbuilder.append(" t=\"").append(XmlUtils.escape(s)).append("\">");
        else
            stringbuilder.append(">");
        s = getValue();
        if(!XmlUtils.isBlank(s))
            stringbuilder.append(XmlUtils.escape(s));
        stringbuilder.append("</ot>");
        return stringbuilder.toString();
    }
}
