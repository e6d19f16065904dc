/*
 * Builds a request body that lists app identifiers, with one item element for each identifier
 * passed to addApp, in the order they were added.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import com.belvinia.labi.sdk.codec.Packet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppListRequest extends Packet {

  /**
   * Keeps identifiers in insertion order, and duplicates are kept too, so each one is written out
   * separately.
   */
  private List<String> apps = null;

  public AppListRequest() {
    apps = new ArrayList<String>();
  }

  public final void addApp(String appno) {
    apps.add(appno);
  }

  /**
   * For apps "a" then "b" the body is <item><app>a</app></item><item><app>b</app></item>; with
   * none added it is the empty string, with no enclosing element.
   */
  @Override
  public final String getBody() {
    StringBuilder buf = new StringBuilder();
    for (Iterator<String> it = apps.iterator(); it.hasNext();) {
      buf.append("<item>");
      buf.append("<app>").append(it.next()).append("</app>");
      buf.append("</item>");
    }
    return buf.toString();
  }
}
