package com.belvinia.labi.sdk.utility;

/**
 * Extension carried by a packet.
 */
public final class PacketExtension {
}
