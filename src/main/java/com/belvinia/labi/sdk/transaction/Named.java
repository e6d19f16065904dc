package com.belvinia.labi.sdk.transaction;

/**
 * Implemented by objects that can report a name.
 */
public interface Named {
	/**
	 * 获取对象的名称
	 */
	public String getName();
}
