/*
 * Passes any received broadcast to the application's refresh listener, calling refreshMsg only
 * when one is registered and otherwise ignoring it.
 */
package com.brivedor.meal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivedor.meal.app.MealApplication;

public class MsgReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        MealApplication application = (MealApplication) context.getApplicationContext();
        if(application.getRefreshListener()!=null){
            application.getRefreshListener().refreshMsg();
        }

    }
}
