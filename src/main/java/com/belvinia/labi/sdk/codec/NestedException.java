/*
 * A checked exception that carries only a message and no cause.
 */
package com.belvinia.labi.sdk.codec;

/**
 * Thrown when a sync pass is cancelled before its next request.
 */
public final class NestedException extends Exception {
	public NestedException(String message) {
		super(message);
	}
}
