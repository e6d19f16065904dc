/*
 * Stand-in for the phone system's task framework (com.lewa.labi), which hands this app its sync
 * tasks and is not part of this project: a result the app gives a task.
 */
package com.lewa.labi.intf;

public interface Result {
	void addItem(String key, String value);

	void addItem(String key, int value);
}
