/*
 * Stand-in for the phone system's task framework (com.lewa.labi), which hands this app its sync
 * tasks and is not part of this project: the pool of tasks the phone system created.
 */
package com.lewa.labi.intf;

import com.lewa.labi.impl.LabiTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskPool {
	private static final TaskPool instance = new TaskPool();

	private final Map<Integer, LabiTask> tasks = new ConcurrentHashMap<Integer, LabiTask>();
	private final AtomicInteger lastId = new AtomicInteger();

	public static TaskPool getInstance() {
		return instance;
	}

	/**
	 * Creates a task, as the phone system does before it sends the app an intent with its id.
	 */
	public LabiTask newTask() {
		LabiTask task = new LabiTask(lastId.incrementAndGet());
		tasks.put(task.getId(), task);
		return task;
	}

	public LabiTask findTaskById(int id) {
		return tasks.get(id);
	}
}
