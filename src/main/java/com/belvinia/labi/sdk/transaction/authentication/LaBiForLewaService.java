/*
 * Runs as an IntentService. When it is started with a stored access token, it asks the server on a
 * background thread for the sync-user record, then either registers the user or saves the server
 * values, reports device status, and may queue a contact sync through SyncEngine. Intents with a
 * sync, restore or cancel action are handled on the IntentService worker thread in onHandleIntent,
 * which also records the intent's taskID extra in a static field. feedbackResult and sendProgress
 * later use that static id to find a task in TaskPool, so they report to whichever intent arrived
 * last. The static accessToken is shared with refreshAccessToken, LeWaClientReceiver and
 * SyncUserParser, and those last two can clear it.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.DeviceInfo;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.XmlUtils;
import com.belvinia.labi.sdk.net.HttpUtils;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.transaction.SyncEngine;
import com.belvinia.labi.sdk.transaction.SyncEvent;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;
import com.lewa.labi.impl.LabiTask;
import com.lewa.labi.impl.ResultImpl;
import com.lewa.labi.intf.Result;
import com.lewa.labi.intf.SyncMode;
import com.lewa.labi.intf.TaskPool;

import java.util.List;
import java.util.Locale;

/*
 * LaBi Service提供给LeWa调用的service
 */
public class LaBiForLewaService extends IntentService{

    /**
     * 为 true 时跳过本地 cid 检查
     */
    public static boolean cidChecked = false;
	
	/**
	 * Returns the one ServiceBinder created with this instance, so every bound client reaches the
	 * same service object.
	 */
	@Override
	public IBinder onBind(Intent intent) {
        DebugLog.log("LaBiService", "Labi service onBind");
		return binder;
	}

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.log("LaBiService", "labi service onUnbind");

        return super.onUnbind(intent);
    }

    /**
     * Captures the enclosing service when it is constructed, so a bound client can get the service
     * instance through getService.
     */
    public final class ServiceBinder extends Binder {
		private LaBiForLewaService service = null;
		
		public ServiceBinder() {
			service = LaBiForLewaService.this;
		}
		
		public LaBiForLewaService getService() {
			return service;
		}
	}
	
	private SyncUserParser userParser = null;
	private TimestampIQProvider addUserParser = null;
	/**
	 * Static because the static checkSyncStatus passes it to HttpUtils.sendPacket; it stays null
	 * until onCreate has run.
	 */
	private static SyncStatusIQProvider statusParser = null;
	private AppStatusIQProvider stampParser = null;
	
	private final IBinder binder = new ServiceBinder();

	/**
	 * Loaded in onCreate and replaced by refreshAccessToken; onStartCommand contacts the server
	 * only when it is not blank, and other classes set it to null to stop that.
	 */
	public static String accessToken = null;

	/**
	 * Overwritten by every handled intent, and -1 when the taskID extra is absent; feedbackResult
	 * and sendProgress look up their task with it.
	 */
	private static int lewaTaskId;

	@Override
	public void onCreate() {
		DebugLog.log("LaBiService", "Labi service onCreate() start");
		super.onCreate();
		
		statusParser = new SyncStatusIQProvider();
		// Loads the persisted token so that onStartCommand can decide whether to start the server
		// exchange.
		accessToken = LocalSettings.getInstance(LaBiForLewaApp.getInstance()).getAccessToken();
		userParser = new SyncUserParser();
		statusParser = new SyncStatusIQProvider();
    	addUserParser = new TimestampIQProvider(); 
    	stampParser = new AppStatusIQProvider();
    	
		DebugLog.log("LaBiService", "Labi service onCreate() end");
	}

	public LaBiForLewaService() {
		super("LaBiService");
	}
	
	public void onDestroy() {
		DebugLog.log("LaBiService", "LaBi service onDestroy() start");
		super.onDestroy();
		
		// Shuts down the shared SyncEngine before clearing LocalSettings, so a later onCreate
		// reads whatever token the settings hold at that time.
		SyncEngine.getInstance().shutdown();
		LocalSettings.getInstance(LaBiForLewaApp.getInstance()).clear();
		DebugLog.log("LaBiService", "LaBi service onDestory() end");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		DebugLog.log("LaBiService", "onStartCommand() start");
		// The super call queues the intent for onHandleIntent; the server exchange below runs on
		// its own thread, separate from that queue.
		super.onStartCommand(intent, flags, startId);
		
		// With a blank token nothing is sent here, but the intent is still handled by
		// onHandleIntent.
		if(!XmlUtils.isBlank(accessToken)) {
			
			// A plain thread keeps the blocking HTTP calls off the main thread; each start command
			// made while a token is present starts another such thread.
			new Thread() {
				public void run(){
					sendGetSyncUserPacket();
				};
			}.start();
			
		}
			
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}
	
	/**
	 * 发送得到同步数据请求
	 */
	private void sendGetSyncUserPacket(){
		
		DebugLog.log("LaBiService", "SendGetSyncUserPacket() start");
		
		EmptyItemRequest request = new EmptyItemRequest(); 
		String requestXml = request.toXml();
		
		SyncUserPacket result = null;
		
		try {
			// userParser builds the SyncUserPacket and sets its type from the response's code
			// element.
			result = (SyncUserPacket)HttpUtils.sendPacket(requestXml, "sync.user.get", userParser);
			// A null or non-RESULT packet is turned into an exception, so the catch below prints
			// it and no later step runs.
			if (result == null || result.getType() != Packet.IqType.RESULT) {
				throw new Exception(" get sync user packet error");
			}
			
			String items = result.getItems();
			
			// The query's items attribute chooses the path. "0" registers the user through
			// sendAddSyncUserPacket. "1" saves the three server values and checks status. Any
			// other value, including null, ends here without further requests.
			if((items!=null)&&(items.equals("0"))) {
				DebugLog.log("LaBiService", "no sync user info.");
				sendAddSyncUserPacket();
			} else if ((items!=null)&&(items.equals("1"))) {
				
				DebugLog.log("LaBiService", "get the sync user infor from server");
				// The tmcnt, tmcntgrp and tmcntgm texts read by SyncUserParser are saved through
				// the contact, group and group-member svr-time setters, exactly as received.
				LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setContactSvrTime(result.getContactCount());
				LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setGroupSvrTime(result.getGroupCount());
				LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setGroupMemberSvrTime(result.getMemberCount());
				checkSyncStatus();
			}
			
			
		} catch (Exception e) {
			// Failures from HttpUtils, the type check or checkSyncStatus are only printed and
			// never retried.
			e.printStackTrace();
		}
		
		DebugLog.log("LaBiService", "SendGetSyncUserPacket() end");
		
	}
	
	/**
	 * 发送新增同步用户信息请求
	 */
	private void sendAddSyncUserPacket() {
		
		DebugLog.log("LaBiService", "SendAddSyncUserPacket() start");
		
		EmptyItemRequest request = new EmptyItemRequest();
		String requestXml = request.toXml();
		
		Packet result = null;
		
		try {
			// The response is parsed by addUserParser, and only its type is checked before the
			// status step.
			result = HttpUtils.sendPacket(requestXml, "sync.user.add", addUserParser);
			
			if (result == null || result.getType() != Packet.IqType.RESULT) {
				throw new Exception(" add sync user packet error");
			}
			
			checkSyncStatus();
			
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips the end log entry, so a missing entry in the log marks a failed
			// add.
			return;
		}
		
		DebugLog.log("LaBiService", "SendAddSyncUserPacket() end");
		
	}


	/**
	 * Fetches a token unless cidChecked is false and no cid is stored. The static field takes the
	 * fetched value even when it is blank, but LocalSettings is written only with a non-blank
	 * token.
	 */
	public static void refreshAccessToken() {
		
		if(!cidChecked && XmlUtils.isBlank(LocalSettings.getInstance(LaBiForLewaApp.getInstance()).getCid())) {
			
			DebugLog.log("LaBiService", "there is no lewa cid, can't sync");
			return;
		}
		
		accessToken = HttpUtils.fetchAccessToken();
		// Logs only whether the token is empty and masks its value.
		DebugLog.log("LaBiService", "labi accessToken is :"+(XmlUtils.isBlank(accessToken) ? "empty" : "******"));
		if(!XmlUtils.isBlank(accessToken))
			LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setAccessToken(accessToken);
	}

	
	
	/**
	 * @return 0 表示stamp不更新，无需重置，1 表示stamp更新，需重新置，2表示服务器出错
	 * check the stamp with server
	 */
	public int checkSyncStamp() {
		
		// Starts at 0, meaning no reset; the item loop can raise it to 1, and any exception sets
		// it to 2.
		int result = 0;
		
		AppListRequest request = new AppListRequest();
		// Asks only about app "1", the same id the loop below looks for.
		request.addApp("1");
		
		String requestXml = request.toXml();
		
		SyncStampPacket stampPacket = null;
		
		try {
			
			stampPacket = (SyncStampPacket)HttpUtils.sendPacket(requestXml, "sync.stamp.get", stampParser);
			
			if (stampPacket == null || stampPacket.getType() != Packet.IqType.RESULT) {
				throw new Exception("get sync stamp error");
			}
			
			List<AppStatusItem> items = null;

			items = stampPacket.getItems();
			
			// A null item list leaves the result at 0.
			if(items != null) {
				for(int i = 0; i< items.size(); i++) {
					
					String app = items.get(i).getApp();
					String lastsvr = items.get(i).getLastSvr();
					String lastcli = items.get(i).getLastCli();
					
					DebugLog.log("LaBiService", "APP:"+app);
					DebugLog.log("LaBiService", "lastsvr:"+lastsvr);
					DebugLog.log("LaBiService", "lastcli:"+lastcli);
					
					if("1".equals(app)) {
						
						DebugLog.log("LaBiService", "get cnt lastsvr/lastcli time");
						
						// The local contact store is reset only when both values are "0"; for
						// example, lastsvr "0" with lastcli "5" returns 0 without a reset.
						if("0".equals(lastsvr) && "0".equals(lastcli)) {
							DebugLog.log("LaBiService", "reset cnt map database");
							SyncEngine.getInstance().getClient().resetLocalStore();
							result = 1;
						}
						
						// Stops at the first item for app "1"; any later items are not examined.
						break;
					}
					
					
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a failed cast or a non-RESULT packet, gives 2, even when
			// resetLocalStore has already run.
			result = 2;
		}
		
		return result;
	}
	
	
	
    /**
     * 通知服务器同步状态
     * @throws Exception
     */
    private static void checkSyncStatus() throws Exception{
    	//向服务器发送同步状态查询请求

    	DeviceInfoRequest request = new DeviceInfoRequest();
        
    	// The IMEI is always sent; the IMSI is added only when DeviceInfo does not return "NONE",
    	// and equals is called on it, so it must not be null.
    	request.setImei(DeviceInfo.getImei());
    	
    	String imsi = DeviceInfo.getImsi();
        if(!imsi.equals("NONE"))
        	request.setImsi(imsi);
        
        String requestXml = request.toXml();
        
        SyncStatusRequest result = null;
        // Needs statusParser from onCreate. The reply is cast to SyncStatusRequest, and a null or
        // non-RESULT reply skips both the status report and the auto-sync event.
        result = (SyncStatusRequest) HttpUtils.sendPacket(requestXml, "sync.status.get", statusParser);
        
        if(result!=null&&result.getType()==Packet.IqType.RESULT){
        	// An item count of 0 sends the full device description as sync.status.add, with a null
        	// parser and its return value unused.
        	if (result.getItemCount() == 0) {//新用户；发送Imei值给服务器进行处理
        		DeviceInfoRequest addrequest = new DeviceInfoRequest();
        		addrequest.setBrand(Build.BRAND);
        		addrequest.setBuildno("0");
        		// The version, build and channel literals must match cliVersion, cliBuildno and
        		// cliChannelno below; otherwise every later run would send sync.status.set.
        		addrequest.setVersion("1.2.6");
        		addrequest.setChannelno("115601");
        		addrequest.setImei(DeviceInfo.getImei());
        		addrequest.setImsi(DeviceInfo.getImsi());
        		addrequest.setLanguage(Locale.getDefault().getLanguage());
        		addrequest.setModel(Build.MODEL);
        		addrequest.setOsInfo(Build.VERSION.RELEASE);
        		addrequest.setPlatform(DeviceInfo.getPlatform());
        		addrequest.setTimezone(DeviceInfo.getTimezone());
        	
        		//发送添加请求
        		HttpUtils.sendPacket(addrequest.toXml(), "sync.status.add", null);
        	}
        	//老用户
        	else
        	{
            	
            	// Each server field is compared with the current client value, and any difference
            	// leads to a single sync.status.set.
            	String svrLanguage=result.getLanguage(); 
            	String svrTimezone=result.getTimezone();
            	String svrPlatform=result.getPlatform();
            	String svrVersion=result.getVersion();
            	String svrBuildno=result.getBuildno();
            	String svrChannelno=result.getChannelno();
            	String svrOsinfo=result.getOsInfo();
            	
            	String cliLanguage=Locale.getDefault().getLanguage();
            	String cliTimezone=DeviceInfo.getTimezone();
            	String cliPlatform=DeviceInfo.getPlatform();
            	String cliVersion="1.2.6";
            	String cliBuildno="0";
            	String cliChannelno="115601";
            	String cliOsinfo=Build.VERSION.RELEASE;
            	
            	boolean needUpdate = false;
            	
            	// 本地版本信息与服务器版本信息对比 不相同再提交更新
            	if(svrLanguage!=null&&cliLanguage!=null&&!svrLanguage.equals(cliLanguage)) {
            		needUpdate = true;
            	}
            	
            	if(svrTimezone!=null&&cliTimezone!=null&&!svrTimezone.equals(cliTimezone)) {
            		needUpdate = true;
            	}
            	
            	
            	if(svrPlatform!=null&&cliPlatform!=null&&!svrPlatform.equals(cliPlatform)) {
            		needUpdate = true;
            	}
	
                   
            	// Version, build and channel skip the client null check because their client
            	// values are literals. A null server value never forces an update; server version
            	// "1.2.5" would set needUpdate.
            	if(svrVersion!=null&&!svrVersion.equals(cliVersion)) {
            		needUpdate = true;
            	}
	

            	if(svrBuildno!=null&&!svrBuildno.equals(cliBuildno)) {
            		needUpdate = true;
            	}
            	
            	
            	if(svrChannelno!=null&&!svrChannelno.equals(cliChannelno)) {
            		needUpdate = true;
            	}
            	
            	
            	if(svrOsinfo!=null&&cliOsinfo!=null&&!svrOsinfo.equals(cliOsinfo)) {
            		needUpdate = true;
            	}
                  

            	if (needUpdate) { // 更新状态
                    //更新状态
                    DeviceInfoRequest addrequest = new DeviceInfoRequest();
                    // The update resends every client field, not only the fields that differed.
                    addrequest.setImei(DeviceInfo.getImei());
            		addrequest.setPlatform(DeviceInfo.getPlatform());
            		addrequest.setVersion("1.2.6");
            		addrequest.setTimezone(DeviceInfo.getTimezone());
            		addrequest.setBuildno("0");
            		addrequest.setChannelno("115601");
            		addrequest.setLanguage(Locale.getDefault().getLanguage());
            		addrequest.setOsInfo(Build.VERSION.RELEASE);
                                
            		addrequest.setBrand(Build.BRAND);
            		addrequest.setModel(Build.MODEL);
	
            		HttpUtils.sendPacket(addrequest.toXml(), "sync.status.set", null);
            	}        	
        		
        	}
            
            
            
            //处理具体业务逻辑
            if(isAutoSync()) {
				
				// After either branch, when isAutoSync is true, a full contact sync with a REMOTE
				// trigger is queued.
				SyncEvent event = new SyncEvent();
				event.setOperation(SyncEvent.Operation.ALL);
				event.setServiceType(SyncEvent.ServiceType.CONTACT);
				
				Long currentTime = System.currentTimeMillis();
				event.setCreatedTime(currentTime);
				// Scheduled 1000 ms after creation; a sync created at t runs no earlier than
				// t+1000.
				event.setScheduledTime(currentTime+1000);
				event.setTrigger(SyncEvent.Trigger.REMOTE);
				
				SyncEngine.getInstance().addSyncEvent(event);
			}
        	
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Runs on the IntentService worker thread, one intent at a time; a null intent, as a
        // sticky restart can deliver, is ignored.
        if(intent == null) 
            return;

        String action = intent.getAction();
        //跟 Lewa 通信的任务ID
        lewaTaskId = intent.getIntExtra("taskID", -1);

        // The id is stored before the action is checked, so even an intent with an unknown action
        // changes which task later feedback goes to.
        DebugLog.log("LaBiService", "receive sync request from lewa, taskID is:"+lewaTaskId);

        //开始同步
        if("com.belvinia.android.labi.intent.SYNC".equals(action)) {

            DebugLog.log("LaBiService", "start contact sync");
            // Queues the same full contact event as checkSyncStatus, but with a LOCAL trigger.
            SyncEvent event = new SyncEvent();
            event.setOperation(SyncEvent.Operation.ALL);
            event.setServiceType(SyncEvent.ServiceType.CONTACT);

            Long currentTime = System.currentTimeMillis();
            event.setCreatedTime(currentTime);
            event.setScheduledTime(currentTime+1000);
            event.setTrigger(SyncEvent.Trigger.LOCAL);

            SyncEngine.getInstance().addSyncEvent(event);
        }
        //开始恢复
        else if("com.belvinia.android.labi.intent.RESTORE".equals(action)) {

            DebugLog.log("LaBiService", "start contact restore ");

            // The cancel flag is cleared before the restore starts, so an earlier cancel request
            // does not stop this restore.
            SyncEngine.getInstance().setCancelRequested(false);
            SyncEngine.getInstance().getClient().restoreContacts();
        }
        //取消同步/恢复
        else if("com.belvinia.android.labi.intent.CANCEL".equals(action)) {

            DebugLog.log("LaBiService", "cancel contact sync/resotre");

            SyncEngine.getInstance().requestCancel();
        }

    }

    /**
     * Posts the final outcome to the task stored under the current lewaTaskId. Code 1 builds
     * ResultImpl(0) and code 2 builds ResultImpl(1), and the labi_result item is "success" or
     * "fail". When no task matches, only a log line is written.
     */
    public static void feedbackResult(boolean success, int code) {

        DebugLog.log("LaBiService", "feedback result to lewa, result is :"+success);
        DebugLog.log("LaBiService", "the lewa task id is:"+lewaTaskId);

        LabiTask task = TaskPool.getInstance().findTaskById(lewaTaskId);
        DebugLog.log("LaBiService", "the labiTask by taskID is :"+task);
        if(task != null) {

            Result r = null;
            if(code == 1 ) {

                r = new ResultImpl(0);

            }else if(code == 2) {

                r = new ResultImpl(1);

            }

            String key = "labi_result";
            if(success) 
                r.addItem(key, "success");
            else
                r.addItem(key, "fail");

            task.setResult(LaBiForLewaApp.getInstance(), r);

        }else
            DebugLog.log("LaBiService", "labiTask is null");

    }

    /**
     * Uses the same task lookup and code mapping as feedbackResult. The total is put under
     * "TotalNum", with a capital T unlike "currentNum", so readers must use that exact key.
     */
    public static void sendProgress(String direction, int currentNum, int totalNum, int code) {

        DebugLog.log("LaBiService", "send sync/restore progress to lewa, currentNum="+currentNum+" totalNum="+totalNum);

        LabiTask task = TaskPool.getInstance().findTaskById(lewaTaskId);
        if(task != null) {

            Result r = null;
            if(code == 1) {

                r = new ResultImpl(0);

            }else if(code == 2) {

                r = new ResultImpl(1);

            }

            r.addItem("direction", direction);
            r.addItem("currentNum", currentNum);
            r.addItem("TotalNum", totalNum);

            task.setResult(LaBiForLewaApp.getInstance(), r);

        }else
            DebugLog.log("LaBiService", "labiTask is null");

    }


    /**
     * 判断是否为自动同步通讯录
     * @return true 自动同步/false 手动同步
     */
    public static boolean isAutoSync() {

        // The answer decides whether checkSyncStatus queues a sync event.
        return SyncMode.getInstance().isAuto(0);

    }

}
