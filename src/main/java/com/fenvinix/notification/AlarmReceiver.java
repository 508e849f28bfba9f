package com.fenvinix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @brief BroadcastReceiver to show notifications.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * @brief show notification text.
	 * Extra name list:<br>
	 *   ・text: show Text in notification list.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// getExtras() is null when the intent has no extras; setupAlarmTime always adds "text"
		// before scheduling.
		Utils.showNotification(context, intent.getExtras().getString("text"));
	}

}
