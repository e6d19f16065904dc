package com.belvinia.labi.sdk.transaction.authentication;

import com.belvinia.labi.sdk.codec.Packet;

/**
 * Produces a request whose body is always the constant empty item element, with no fields to set.
 */
public final class EmptyItemRequest extends Packet {

  @Override
  public final String getBody() {
    return "<item></item>";
  }
}
