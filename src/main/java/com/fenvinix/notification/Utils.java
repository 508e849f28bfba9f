package com.fenvinix.notification;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.Display;

import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * @brief Contains utility functions.
 */
public class Utils {
	private static final int REQUEST_CODE = 1001;

	public static Activity getUnityActivity() {
		// Null until Unity sets an activity; callers get null after the error is logged.
		Activity context = UnityPlayer.currentActivity;
		if (context == null) {
			Debug.error("Utils.getUnityActivity: context is null.");
		}
		return context;
	}

	/**
	 * Show notification with the given title (default: application name)
	 * @param context android context.
	 * @param text notification content.
	 */
	public static void showNotification(Context context, String text) {
		// The application label must be a string resource; labelRes is 0 when the label is a
		// literal.
		int stringId = context.getApplicationInfo().labelRes;
		String title = context.getString(stringId);
		showNotification(context, text, title);
	}

	/**
	 * Show notification with specific text and title.
	 * @param context android level's context parameter.
	 * @param text notification context.
	 * @param title notification title.
	 */
	public static void showNotification(Context context, String text, String title) {
		//确定Class
		if(isForeground(context)){
			// In the foreground no notification is shown. The fired alarm is dropped and only the
			// next one is scheduled.
			LocalNotification.findNextAlarmTime(context);
		}else{
			String activityName = "";
			try {
				ApplicationInfo applicationInfo =
						context.getPackageManager().getApplicationInfo(
								context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = applicationInfo.metaData;
				// The manifest meta-data key Launch_Activity_Name names the activity to open on tap;
				// without it (or with an unknown class) the tap opens the app's launcher activity.
				if (bundle != null) activityName = bundle.getString("Launch_Activity_Name", "");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			Class<?> unityClassActivity = null;
			try {
				unityClassActivity = Class.forName(activityName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			//设定跳转Activity用Intent
			Intent intent = unityClassActivity != null ? new Intent(context, unityClassActivity)
					: new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is needed because a receiver's context is not an activity.
			// RESET_TASK_IF_NEEDED brings a running game task to the front.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			//PendingIntent:在将来某个不确定的时间发生。显示Intent:明确指出我们想要启动的组件的类名
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context,
					REQUEST_CODE,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			//进行通知条信息配置
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			// Every notification shares one PendingIntent (fixed REQUEST_CODE, UPDATE_CURRENT), so
			// every tap opens the same activity.
			builder.setContentIntent(pendingIntent);
			builder.setContentText(text);//通知主要内容
			builder.setContentTitle(title);//通知标题
			builder.setWhen(System.currentTimeMillis());//创建通知的时间
			builder.setAutoCancel(true);//点击通知后通知消失
			builder.setDefaults(Notification.DEFAULT_SOUND);//声音设定
			//获取当前应用的noti_icon(通知图标)所在drawables文件夹以使用
			Resources res = context.getResources();
			String packageName = context.getPackageName();
			// Looks up the drawable noti_icon by name at runtime. It returns 0 if the package has
			// none, so the icon must exist.
			int alertDrawable = res.getIdentifier("noti_icon", "drawable", packageName);
			builder.setSmallIcon(alertDrawable);
			//构建出一个状态栏通知
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification noti = builder.build();
			//显示通知
			manager.notify(getNotificationId(context), noti);

			//寻找下一个通知时间
			LocalNotification.findNextAlarmTime(context);
		}

	}

	/**
	 * Generate android notification id by little increasing itself.
	 * @param context android level's context parameter.
	 */
	private static int getNotificationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		int noti_id = sp.getInt("noti_id", 0);
		// Wraps before overflow: after Integer.MAX_VALUE - 1 the next stored id is 0.
		int next_noti_id = (noti_id + 1) % Integer.MAX_VALUE;
		sp.edit().putInt("noti_id", next_noti_id).apply();
		// Returns the value before the increment, so ids run 0, 1, 2 and earlier notifications are
		// not replaced.
		return noti_id;
	}

	/**
	 * Is app foreground.
	 * @param context android level's context parameter.
	 */
	private static boolean isForeground(Context context){
		//锁屏状态检测
		boolean isLockScreen = true;

		//锁屏状态检测:当所有屏幕都不亮屏时
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			for (Display display : dm.getDisplays ()) {
				// Screen state decides this, not keyguard state: any display that is on counts as
				// unlocked.
				if (display.getState() == Display.STATE_ON ) {
					isLockScreen=false;
					break;
				}
			}
		}else{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			//noinspection deprecation
			if (pm.isScreenOn())isLockScreen = false;
		}

		//锁屏状态时，返回false
		if(isLockScreen)return false;

		//app状态检测
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// From KITKAT on, the app counts as foreground only when a process named after the package
		// has IMPORTANCE_FOREGROUND.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			// Null means no processes were reported, which is treated as background.
			if (appProcesses == null)return false;

			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
						appProcess.processName.equals(packageName)) {
					return true;
				}
			}
		}
		else {
			// Before KITKAT, the package of the top task's top activity decides.
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity.getPackageName().equals(packageName))return true;
		}
		return false;
	}

}
