package com.belvinia.labi.sdk.transaction;

/**
 * Implemented by objects that write themselves as an XML element.
 */
public interface Named {
	/**
	 * 获取对象的XML
	 */
	public String toXml();
}
