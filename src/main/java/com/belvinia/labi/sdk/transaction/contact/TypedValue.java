package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.transaction.Named;

/**
 * Base for typed contact fields, holding a value plus an optional type. toXml returns null here,
 * and subclasses override it to build their XML.
 */
public class TypedValue implements Named
{
    private String value;
    private String type;

    public final String getValue()
    {
        return value;
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    public final String getType()
    {
        return type;
    }

    public final void setType(String type)
    {
        this.type = type;
    }

    public TypedValue(String s)
    {
        value = s;
        type = null;
    }

    public TypedValue()
    {
        this(null);
    }

    @Override
    public String toXml()
    {
        return null;
    }
}
