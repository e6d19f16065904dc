/*
 * Starts and binds the service when the app process is created, and keeps the bound instance in a
 * static field for other code to fetch. Starting it before binding keeps it running apart from the
 * binding. Callers of getService() get null until the connection callback fires, and again after a
 * disconnect.
 */
package com.belvinia.labi.sdk.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;

public class LaBiForLewaApp extends Application {
	private static LaBiForLewaService service = null;
	private static LaBiForLewaApp instance = null;

	/**
	 * 得到LaBiForLewaService实例
	 */
	public static LaBiForLewaService getService() {
		return service;
	}

	/**
	 * LaBi Service连接
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public final void onServiceConnected(ComponentName comp, IBinder binder) {
			// The cast holds only if the service returns its ServiceBinder from onBind.
			service = ((LaBiForLewaService.ServiceBinder) binder).getService();
		}
		
		public final void onServiceDisconnected(ComponentName comp) {
			service = null;
		}
	};
	
	@Override
	public void onCreate() {
		DebugLog.log("LaBiApp", "App onCreate()");
		
		super.onCreate();
		
		instance = this;
		
		LaBiForLewaApp.startLaBiService(this);
		
		// 绑定Labi服务 
		this.bindService(new Intent(this, LaBiForLewaService.class), 
				serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 启动Labi Service
	 */
	private static void startLaBiService(Context ctx) {
		DebugLog.log("LaBiApp", "LaBiApp startLaBiService() ");
		// 启动LaBiService
		ctx.startService(new Intent(ctx, LaBiForLewaService.class));
	}
	
	public static LaBiForLewaApp getInstance() {
		if (instance != null) {
			// Casts the application context back to this class; returns null until onCreate has
			// set instance.
			return (LaBiForLewaApp) instance.getApplicationContext();
		}
		return null;
	}
}
