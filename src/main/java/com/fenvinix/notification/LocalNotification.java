package com.fenvinix.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief Manage local notification events.
 */
public class LocalNotification {
	
	public static void scheduleNotification(long secondsFromNow, String text) {
		long timeInMilliseconds = System.currentTimeMillis();
		// Seconds become milliseconds: 60 seconds from 1,000,000 gives 1,060,000. A negative value
		// gives a past time that is stored but never scheduled.
		long triggerTime = timeInMilliseconds + secondsFromNow * 1000;
		addNotification(triggerTime, text);
	}

	/**
	 * Add notification data to database.
	 * @param triggerAtMillis time wanna trigger notification.
	 * @param text notification content.
	 */
	protected static void addNotification(long triggerAtMillis, String text) {
		try {
			// This is null when Unity has no current activity; the resulting exception is caught
			// below.
			Activity context = Utils.getUnityActivity();

			// add notification to database.
			DbHelper dbHelper = new DbHelper(context);
			dbHelper.update(triggerAtMillis,text);
			dbHelper.closeDatabase();

			//format time and show log.
			SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSSZ" );
			String dateString = formatter.format(new Date(triggerAtMillis));
			Debug.log("["+dateString+"]"+text);

			//start to trigger the nearest notification event.
			findNextAlarmTime(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start to trigger the nearest notification event.
	 * @param context android context.
	 */
	protected static void findNextAlarmTime(Context context){
		DbHelper dbHelper = new DbHelper(context);
		long currentTime = new java.util.Date().getTime();

		//get all notification data from database query result.
		List<Long> timeList = new ArrayList<Long>();
		List<String> contentList = new ArrayList<String>();
		Cursor c = dbHelper.query();
		while (c.moveToNext()) {
			timeList.add(c.getLong(0));
			contentList.add(c.getString(1));
		}
		c.close();
		dbHelper.closeDatabase();

		//find and set the notification which is the nearest.
		int index = -1;
		// Only rows at or after now qualify. Earlier rows stay in the table and are skipped.
		long minTime = Long.MAX_VALUE;
		for(int i=0;i<timeList.size();i++){
			long time = timeList.get(i);
			// Strict < keeps the first row among rows with equal times.
			if(time>=currentTime&&time<minTime){
				minTime = time;index = i;
			}
		}
		// index stays -1 when the table is empty or every row is past. Then no alarm is set.
		if(index!=-1){
			setupAlarmTime(context,timeList.get(index),contentList.get(index));
		}
	}

	/**
	 * Start to trigger a scheduled notification.
	 * @param context android context.
	 * @param triggerAtMillis time wanna trigger notification.
	 * @param text notification content.
	 */
	protected static void setupAlarmTime(Context context,long triggerAtMillis,String text) {
		try {
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.putExtra("text", text);
			// Request code 0 with FLAG_CANCEL_CURRENT keeps a single pending alarm. Each call
			// replaces the previous one, so the next alarm must be set again after each one fires.
			PendingIntent pi = PendingIntent.getBroadcast(
					context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP takes wall-clock milliseconds, matching System.currentTimeMillis in
			// scheduleNotification.
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cancel all scheduled notifications.
	 */
	public static void cancelAllNotifications() {
		Activity context = Utils.getUnityActivity();

		//清除通知栏
		NotificationManager notiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notiManager.cancelAll();

		//清除设定
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent updateServiceIntent = new Intent(context, AlarmReceiver.class);
		// Same component and request code 0 as setupAlarmTime, so this matches the pending alarm.
		// Extras are not part of the match.
		PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateServiceIntent, 0);
		alarmManager.cancel(pendingUpdateIntent);

		//清空数据库中所有Data
		DbHelper dbHelper = new DbHelper(context);
		// Rows are removed too; otherwise the next findNextAlarmTime would schedule them again.
		dbHelper.deleteAll();
		dbHelper.closeDatabase();
	}

	public static void printAll(){
		Activity context = Utils.getUnityActivity();
		DbHelper dbHelper = new DbHelper(context);
		Cursor c = dbHelper.query();
		while (c.moveToNext()) {
			Debug.log("["+c.getLong(0)+"]"+c.getString(1));
		}
		c.close();
		dbHelper.closeDatabase();
	}

}
