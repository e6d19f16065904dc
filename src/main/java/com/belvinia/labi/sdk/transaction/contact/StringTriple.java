/*
 * Holds three independent strings with plain getters and setters; all start null, and the setters
 * store any value, null included, with no validation.
 */
package com.belvinia.labi.sdk.transaction.contact;

public final class StringTriple
{

    private String first;
    private String second;
    private String third;

    public final String getFirst()
    {
        return first;
    }

    public final void setFirst(String s)
    {
        first = s;
    }

    public final String getSecond()
    {
        return second;
    }

    public final void setSecond(String s)
    {
        second = s;
    }

    public final String getThird()
    {
        return third;
    }

    public final void setThird(String s)
    {
        third = s;
    }
}
