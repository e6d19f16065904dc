/*
 * Keeps the stored cid in step with the one carried by com.lewa.auth.event broadcasts. The first
 * cid received is simply saved. A cid different from the saved one clears LocalSettings, deletes
 * labi.db and nulls the service's in-memory token before the new cid is saved.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.XmlUtils;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

public class LeWaClientReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The action and the extras are both dereferenced, so a broadcast must carry an action
        // and, for the auth event, a bundle.
        String action = intent.getAction().toString();
        Bundle bundle = intent.getExtras();

        if ("com.lewa.auth.event".equals(action)) {

            String cid = bundle.getString("cid");
            DebugLog.log("LeWaClientReceiver", "receive cid : "+cid);

            String localCid = LocalSettings.getInstance(LaBiForLewaApp.getInstance()).getCid();
            if(XmlUtils.isBlank(localCid)) {
                LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setCid(cid);
                return;
            }

            // An equal cid leaves everything in place and is just saved again.
            if(!localCid.equals(cid)) {

                DebugLog.log("LeWaClientReceiver", "cid is change");

                LocalSettings.getInstance(LaBiForLewaApp.getInstance()).clear();

                LaBiForLewaApp.getInstance().deleteDatabase("labi.db");

                //清空内存中的accessToken
                LaBiForLewaService.accessToken = null;
            }

            // Runs after clear, so the new cid survives the wipe.
            LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setCid(cid);

        }


    }

}
