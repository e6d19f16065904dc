/*
 * Collects Contact items in insertion order and drops nulls; callers read them back through the
 * live list returned by getItems.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步item协议的List
 *
 */
public final class SyncItemList extends Packet {
	private List<Contact> items = null;
	
	public SyncItemList(){
		items = new ArrayList<Contact>();
	}
  
	public final void addItem(Contact item) {
		if(item != null){
			items.add(item);
		}
	}
	
	public final List<Contact> getItems() {
		return items;
	}

	@Override
	public final String getBody() {
		return null;
	}
}
