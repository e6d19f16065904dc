/*
 * Stand-in for the phone system's task framework (com.lewa.labi), which hands this app its sync
 * tasks and is not part of this project: a result with its code and its items, in order.
 */
package com.lewa.labi.impl;

import com.lewa.labi.intf.Result;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ResultImpl implements Result {
	private final int code;
	private final Map<String, Object> items = new LinkedHashMap<String, Object>();

	public ResultImpl(int code) {
		this.code = code;
	}

	public void addItem(String key, String value) {
		items.put(key, value);
	}

	public void addItem(String key, int value) {
		items.put(key, value);
	}

	public int getCode() {
		return code;
	}

	public Map<String, Object> getItems() {
		return items;
	}

	@Override
	public String toString() {
		return code + " " + items;
	}
}
