/*
 * Writes a typed nickname as a nick element: an escaped t attribute only for a non-blank type, and
 * escaped text only for a non-blank value, so a blank nickname still yields an empty nick element.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;

public final class Nickname extends TypedValue
{

    public Nickname()
    {
    }

    @Override
    public final String toXml()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("<nick");
        String s = getType();
        if(!XmlUtils.isBlank(s))
            stringbuilder.append(" t=\"").append(XmlUtils.escape(s)).append("\">");
        else
            stringbuilder.append(">");
        s = getValue();
        if(!XmlUtils.isBlank(s))
            stringbuilder.append(XmlUtils.escape(s));
        stringbuilder.append("</nick>");
        return stringbuilder.toString();
    }
}
