/*
 * Lets each request choose how its reply stream is read into a Packet.
 */
package com.belvinia.labi.sdk.codec;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a server reply, handed over at START_DOCUMENT, into a packet.
 */
public interface ResponseParser {
	public Packet parse(XmlPullParser parser) throws Exception;
}
