/*
 * Broadcast receiver that only logs each broadcast it receives and takes no other action.
 */
package com.lanravio.service.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravio.service.utils.Logger;

public class ShortCutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo("ShortCutReceiver","onReceive: ");
    }
}
