package com.belvinia.labi.sdk.transaction.authentication;

import com.belvinia.labi.sdk.codec.Packet;

public final class EmptyItemRequest extends Packet {

  @Override
  public final String getBody() {
    StringBuilder buf = new StringBuilder();
    buf.append("<item></item>");
    return buf.toString();
  }
}
