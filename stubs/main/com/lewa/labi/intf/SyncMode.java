/*
 * Stand-in for the phone system's task framework (com.lewa.labi), which hands this app its sync
 * tasks and is not part of this project: the user's sync mode, auto or manual, set by the host.
 */
package com.lewa.labi.intf;

public final class SyncMode {
	private static final SyncMode instance = new SyncMode();

	private volatile boolean auto = false;

	public static SyncMode getInstance() {
		return instance;
	}

	public boolean isAuto(int type) {
		return auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}
}
