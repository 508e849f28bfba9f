/*
 * Robolectric tests of LocalNotification scheduling and DbHelper storage, checked through the
 * shadow alarm and notification managers and through row counts read back from DbHelper. Each test
 * launches the host activity and works with real elapsed time, so the sleeps must exceed the
 * one-second schedules for an alarm to be due. fire triggers the next scheduled alarm and drains
 * the main looper, so any work it posts completes before the assertions.
 */
package com.fenvinix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Looper;

import com.norlanex.link.R;

import net.brivevio.Host;
import net.brivevio.OverrideUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Activity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Host.launch gives the activity whose system services are shadowed below.
        activity = Host.launch();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE));
    }

    @Test
    public void scheduleStoresEveryRowAndSetsOneAlarmAtTheNearestFutureTime() {
        // Taken before scheduling, so the trigger time measured from it lies at least 60000 ms
        // ahead; the one-second window allows for time spent scheduling.
        long now = System.currentTimeMillis();
        LocalNotification.scheduleNotification(120, "later");
        LocalNotification.scheduleNotification(60, "sooner");
        // A negative delay still stores a row but is never the alarm target; the alarm goes to the
        // nearest future time, 60 s, whose text is "sooner".
        LocalNotification.scheduleNotification(-60, "past");

        // Three rows, yet the three calls leave a single alarm.
        assertEquals(3, rowCount());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() - now >= 60000 && alarm.getTriggerAtMs() - now < 61000);
        assertEquals("sooner", alarmText(alarm));
    }

    @Test
    public void updateKeepsOneRowPerTimeAndText() {
        DbHelper db = new DbHelper(activity);
        // The repeated (5000, "a") pair leaves one row, while the same time with text "b" adds a
        // second, so rows are told apart by time and text together.
        db.update(5000, "a");
        db.update(5000, "a");
        db.update(5000, "b");
        db.closeDatabase();
        assertEquals(2, rowCount());
    }

    @Test
    public void firedAlarmShowsInBackgroundOnlyAndSetsTheNextAlarm() throws Exception {
        LocalNotification.scheduleNotification(1, "first");
        LocalNotification.scheduleNotification(120, "second");
        // Sleeping 1.1 s makes the one-second schedule due before the alarm is fired.
        Thread.sleep(1100);

        // Robolectric's app is in the foreground: nothing shows.
        fire();
        assertEquals(0, notifications.size());
        // Firing re-arms the alarm for the nearest remaining future row, "second", even though
        // nothing was shown.
        assertEquals("second", alarmText(alarms.peekNextScheduledAlarm()));

        // Host.toBackground changes the app state that decides whether a fired alarm shows a
        // notification.
        Host.toBackground(activity);
        LocalNotification.scheduleNotification(1, "third");
        Thread.sleep(1100);
        fire();

        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        // The title is a fixed string; the scheduled text becomes the notification's body text.
        assertEquals("Lunapri", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("third", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.noti_icon, shown.get(0).getSmallIcon().getResId());
        // A tap opens the game's launcher activity, read back from the saved intent of the
        // notification's PendingIntent.
        assertEquals(OverrideUnityActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // After "third" has fired, the alarm points again at "second", the nearest future row.
        assertEquals("second", alarmText(alarms.peekNextScheduledAlarm()));
    }

    @Test
    public void cancelAllClearsNotificationsAlarmAndRows() {
        LocalNotification.scheduleNotification(60, "soon");
        // A notification posted directly, not through LocalNotification, must be cleared as well.
        activity.getSystemService(NotificationManager.class).notify(7, new Notification());

        LocalNotification.cancelAllNotifications();

        assertEquals(0, notifications.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, rowCount());
    }

    @Test
    public void printAllLogsEachRow() {
        DbHelper db = new DbHelper(activity);
        db.update(1000, "one");
        db.update(2000, "two");
        db.closeDatabase();
        // printAll logs each row under tag "Auer" as "[time]text", here 1000 before 2000.
        LocalNotification.printAll();

        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Auer")) {
            logged.append(item.msg).append('\n');
        }
        // contains, not equals, because other messages under that tag may come before or after
        // these lines.
        assertTrue(logged.toString().contains("[1000]one\n[2000]two\n"));
    }

    private void fire() {
        // Fires only the earliest alarm, then runs the main-looper tasks that the firing queued.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alarmText(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm's PendingIntent carries the text in extra "text", read from the intent the
        // shadow saved.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("text");
    }

    private int rowCount() {
        DbHelper db = new DbHelper(activity);
        // Opens a fresh helper each time and closes both cursor and database, so no handle is held
        // between tests.
        Cursor c = db.query();
        int n = c.getCount();
        c.close();
        db.closeDatabase();
        return n;
    }
}
