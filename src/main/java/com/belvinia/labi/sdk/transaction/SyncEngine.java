/*
 * Runs queued sync requests one at a time on a background thread owned by a process-wide engine.
 * addSyncEvent merges a request into a waiting event of the same service type or queues it. The
 * thread takes the earliest due event, marks it 'doingSync' and hands CONTACT work to the
 * ContactSyncManager. It then picks nothing more until removeSyncEvent reports the outcome, which
 * drops or reschedules the event. Cancellation is a flag that is read through isCancelRequested.
 */
package com.belvinia.labi.sdk.transaction;

import android.os.Looper;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.transaction.contact.ContactSyncManager;

import java.util.Vector;

public final class SyncEngine {
	private final Vector<SyncEvent> events;

	private Boolean cancelRequested = false;

	private Boolean doingSync = false;

	private boolean stopped;

	private Thread syncThread;

	private static SyncEngine instance;

	private ContactSyncManager client = new ContactSyncManager(this);

	public static synchronized SyncEngine getInstance() {
		if (instance == null)
			instance = new SyncEngine();
		return instance;
	}

	private SyncEngine() {
		events = new Vector<SyncEvent>();
		stopped = false;
		doingSync = false;
		
		syncThread = new Thread(){
			@Override
			public void run() {
				Looper.prepare();
				Thread thisThread = this;
				DebugLog.log("syncEngine", "Sync() Thread start");
				// Runs until shutdown sets stopped or syncThread no longer refers to this thread.
				while(!stopped && thisThread == syncThread){
					SyncEvent syncEvent = getSyncEvent();
					// Null means stopped, interrupted, or the earliest event is not yet due;
					// sleeping one second and asking again turns this into a poll for future
					// scheduled times.
					if(syncEvent == null){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}else{
						// While true, getSyncEvent picks nothing new until removeSyncEvent resets
						// it.
						synchronized (events) {
							doingSync = true;
						}
					}
					
					// Clears a cancel left over from an earlier run so it cannot abort this one.
					cancelRequested = false;
					
					DebugLog.log("syncEngine", "StartSync() start");
					DebugLog.log("syncEngine", "Sync Event type:"+syncEvent.getOperation().getValue());
					DebugLog.log("syncEngine", "Sync Event trigger type:"+syncEvent.getTrigger().getValue());
					DebugLog.log("syncEngine", "Sync Event service type:"+syncEvent.getServiceType());
					
					SyncEvent.ServiceType serviceType = syncEvent.getServiceType();
					SyncEvent.Operation operation = syncEvent.getOperation();
					if(serviceType == SyncEvent.ServiceType.CONTACT) {
						client.setSyncMode(operation);
						client.runSync();
					}
					
					// The loop never clears doingSync itself, so its next getSyncEvent blocks
					// until removeSyncEvent is called for this event.
					DebugLog.log("syncEngine", "StartSync() end");
				}
			
				// On exit the queue is emptied and the manager released, so pending events are
				// dropped.
				events.clear();
				client.release();
				DebugLog.log("syncEngine", "Sync() Thread end");
			}
		};
		syncThread.setName("LaBi SyncEnigne");
		syncThread.start();
	}
	
	public final synchronized void addSyncEvent(SyncEvent event) {
		DebugLog.log("syncEngine", "AddSyncEvent() start");
		DebugLog.log("syncEngine", "Add Event type:"+event.getOperation().getValue());
		DebugLog.log("syncEngine", "Add Event trigger type:"+event.getTrigger().getValue());
		DebugLog.log("syncEngine", "Add Event service type:"+event.getServiceType());
		if (stopped) {
			DebugLog.log("syncEngine", "AddSyncEvent() end");
			return;
		}

		// The queue lock, which getSyncEvent and removeSyncEvent also hold, guards the merge and
		// wakes getSyncEvent.
		synchronized (events) {
			Boolean merged = false;
			for(SyncEvent available : events){
				// Only an event still 'waittoSync' can absorb the new one; an event being synced
				// is left alone and the new request is queued separately.
				if(available.getServiceType() == event.getServiceType() && available.getState().equals("waittoSync")){
					DebugLog.log("syncEngine", "merge the event into the queue");
					merged = true;
					// Operations are bit flags, so ADD (0x01) merged with DELETE (0x10) gives
					// 0x11, the same value as ALL.
					available.setOperation(new SyncEvent.Operation(available.getOperation().getValue() | event.getOperation().getValue()));
					if(available.getRetryCount() > 0){
						/**
						 * 重发事件：取两者中较早的调度时间
						 */
						DebugLog.log("syncEngine", "a resend event");
						// Example: a retried event due at 1000 merged with a new one due at 5000
						// stays at 1000; a never-retried event would move to 5000.
						if(available.getScheduledTime() > event.getScheduledTime())
							available.setScheduledTime(event.getScheduledTime());
					}else if (available.getRetryCount() == 0){
						/**
						 * 首次事件：取两者中较晚的调度时间
						 */
						if ( available.getScheduledTime() < event.getScheduledTime() ){
							available.setScheduledTime(event.getScheduledTime());
						}
					}
					// Triggers are ORed too, so merging REMOTE (0x00) with LOCAL (0x01) yields
					// LOCAL.
					available.setTrigger(new SyncEvent.Trigger(available.getTrigger().getValue() | event.getTrigger().getValue()));
					break;
				}
			}
		
			if(!merged){
				DebugLog.log("syncEngine", "add the event to the queue");
				events.add(event);
			}
			events.notifyAll();
		}
		DebugLog.log("syncEngine", "AddSyncEvent() end");
	}
	
	private SyncEvent getSyncEvent(){
		DebugLog.log("syncEngine", "getSyncEvent() start");

		SyncEvent selectedEvent = null;
		synchronized (events) {
			if(stopped) {
				DebugLog.log("syncEngine", "getSyncEvent() end");
				return selectedEvent;
			}
			
			DebugLog.log("syncEngine", "queue size:"+events.size());
			// Waits while the queue is empty or a sync is running; addSyncEvent and
			// removeSyncEvent notify this lock. An interrupt, as sent by shutdown, returns null.
			while(events.isEmpty() || doingSync){
				try {
					DebugLog.log("syncEngine", "isDoingSync:"+doingSync);
					DebugLog.log("syncEngine", "don't have available event in queue");
					events.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return null;
				}
			}
			
			SyncEvent candidateEvent = null;
			// Finds the smallest scheduled time; because the test is a strict '>', ties keep the
			// earlier queue position.
			for(int i=0;i<events.size();i++){
				selectedEvent = events.get(i);
				if(candidateEvent == null){
					candidateEvent = selectedEvent;
				}else{
					if(candidateEvent.getScheduledTime() > selectedEvent.getScheduledTime()){
						candidateEvent = selectedEvent;
					}
				}
			}
			selectedEvent = candidateEvent;
	
			Long now = System.currentTimeMillis();
			// An event due later stays waiting and null is returned.
			if(selectedEvent.getScheduledTime() <= now){
				selectedEvent.setState("doingSync");
			}else{
				selectedEvent = null;
			}
		}
		DebugLog.log("syncEngine", "getSyncEvent() end");
		return selectedEvent;
	}
	
	/**
	 * On success the first 'doingSync' event is removed. On failure, retryCount 0→1 and 1→2 each
	 * push its schedule 180000 ms past the previous scheduled time. A failure at 2 removes it, so
	 * an event runs at most three times.
	 */
	public final void removeSyncEvent(Boolean success) {
		DebugLog.log("syncEngine", "RemoveSyncEvent() start");
		synchronized (events) {
			int i=0;
			Boolean found = false;
			SyncEvent tmpSyncEvent=null;
			for(;i<events.size();i++){
				tmpSyncEvent = events.get(i);
				if(tmpSyncEvent.getState().equals("doingSync")){
					found = true;
					break;
				}
			}
			if(found){
				if(success){
					events.remove(i);
					DebugLog.log("syncEngine", "sync success,remove the event from queue");
				}else{
					if(tmpSyncEvent.getRetryCount() >= 2){
						DebugLog.log("syncEngine", "resend than 3 times, remove from queue");
						events.remove(i);
					}else{
						DebugLog.log("syncEngine", "sync fail, readd the event into queue");
						tmpSyncEvent.incrementRetryCount();
						tmpSyncEvent.setScheduledTime(tmpSyncEvent.getScheduledTime() + 180000L);
						tmpSyncEvent.setState("waittoSync");
					}
				}
			}
			// Cleared even when no 'doingSync' event is found, so the worker resumes picking.
			doingSync = false;
			events.notify();
		}
		DebugLog.log("syncEngine", "RemoveSyncEvent() end");
	}
	
	/**
	 * The interrupt wakes the worker from wait or sleep; clearing instance makes the next
	 * getInstance build a new engine and thread.
	 */
	public final void shutdown() {
		DebugLog.log("syncEngine", "SyncEngine shutdown() start");
		stopped = true;

		if (syncThread != null) {
			syncThread.interrupt();
			requestCancel();
		}
		instance = null;
		DebugLog.log("syncEngine", "SyncEngine shutdown() end");
	}

	public final void requestCancel() {
		synchronized (this) {
			this.cancelRequested = true;
		}
	}

	public final Boolean isCancelRequested() {
		return this.cancelRequested;
	}

	public final void setCancelRequested(Boolean cancelRequested) {
		synchronized (this) {
			this.cancelRequested = cancelRequested;
		}
	}

	public final ContactSyncManager getClient() {
		return client;
	}
	
	public final boolean hasWaitingEvent(SyncEvent.ServiceType type) {
		synchronized (events) {
			for(SyncEvent selectedEvent : events){
				if(selectedEvent.getServiceType() == type){
					if ("waittoSync".equals(selectedEvent.getState()))
						return true;
				}
			}
		}
		return false;
	}
}
