/*
 * Stand-in for the phone system's task framework (com.lewa.labi), which hands this app its sync
 * tasks and is not part of this project: a task that keeps every result the app gives it.
 */
package com.lewa.labi.impl;

import android.content.Context;

import com.lewa.labi.intf.Result;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LabiTask {
	private final int id;
	private final List<Result> results = new CopyOnWriteArrayList<Result>();

	public LabiTask(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setResult(Context context, Result result) {
		results.add(result);
	}

	public List<Result> getResults() {
		return results;
	}
}
