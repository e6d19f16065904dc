package com.belvinia.labi.sdk.codec;

/**
 * Error detail of a packet.
 */
public final class ErrorDetail {
}
