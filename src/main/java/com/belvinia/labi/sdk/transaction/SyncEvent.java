/*
 * Holds one sync request for SyncEngine: which operation bits to run, for which service, when it
 * may run, how often it was retried and what triggered it. Its state moves between 'waittoSync'
 * and 'doingSync' only through SyncEngine's string comparisons.
 */
package com.belvinia.labi.sdk.transaction;

/**
 * This class encapsulates a SyncEvent
 */
public final class SyncEvent {
	private Operation operation;
	private ServiceType serviceType;
	private Long createdTime;
	/**
	 * Milliseconds compared with System.currentTimeMillis(); it must be set before queueing, since
	 * SyncEngine unboxes it.
	 */
	private Long scheduledTime;
	private String state;
	private int retryCount;
	private Trigger trigger;
	
	
	/**
	 * A new event is waiting with no retries; operation, service type, trigger and scheduled time
	 * stay null until the caller sets them.
	 */
	public SyncEvent(){
		state = "waittoSync";
		retryCount = 0;
	}
	
	public final void setOperation(Operation operation){
		this.operation = operation;
	}
	
	public final Operation getOperation(){
		return operation;
	}
	
	public final void setServiceType(ServiceType serviceType){
		this.serviceType = serviceType;
	}

	public final ServiceType getServiceType(){
		return serviceType;
	}
	
	public final void setCreatedTime(Long createdTime){
		this.createdTime = createdTime;
	}
	
	public final void setScheduledTime(Long scheduledTime){
		this.scheduledTime = scheduledTime;
	}
	
	public final Long getScheduledTime(){
		return scheduledTime;
	}
	
	public final void setState(String state){
		this.state = state;
	}
	
	public final String getState(){
		return state;
	}
	
	public final void incrementRetryCount(){
		retryCount++;
	}
	
	public final int getRetryCount(){
		return retryCount;
	}
	
	public final void setTrigger(Trigger trigger){
		this.trigger = trigger;
	}
	
	public final Trigger getTrigger(){
		return trigger;
	}
	
	/**
	 * The values are bit flags that SyncEngine ORs when merging, and merges build new instances
	 * through the public constructor, so compare getValue() rather than identity.
	 */
	public static final class Operation {  
        public static final Operation ADD = new Operation(0x01);  
        public static final Operation ALL = new Operation(0x11);  
        public static final Operation DELETE = new Operation(0x10);  
          
        private int value;  
  
        public Operation(int v) {  
            value = v;  
        }  
  
        public final int getValue() {  
            return value;  
        }  
	}
	
	public static final class Trigger {  
		
		public static final Trigger REMOTE = new Trigger(0x00);  
		public static final Trigger LOCAL = new Trigger(0x01);  
          
	    private int value;  
	  
	    public Trigger(int v) {  
	        value = v;  
	    }  
	  
	    public final int getValue() {  
	        return value;  
	    }  
	}
	
	/**
	 * The private constructor limits instances to these constants, so SyncEngine compares types
	 * with ==; toString gives the short name.
	 */
	public static final class ServiceType {
		public static final ServiceType CONTACT = new ServiceType("contact");
		private static ServiceType SMS = new ServiceType("sms");
		private static ServiceType CALL_LOG = new ServiceType("calllog");
		private static ServiceType UPDATE = new ServiceType("update");
		private static ServiceType CALENDAR = new ServiceType("calendar");
		private static ServiceType SOFTWARE = new ServiceType("software");
		private static ServiceType PICTURE = new ServiceType("pic");
		
		private String name;
		private ServiceType(String name){
			this.name = name;
		}
		
		@Override
		public final String toString() {
			return this.name;
		}
		
	}
}
