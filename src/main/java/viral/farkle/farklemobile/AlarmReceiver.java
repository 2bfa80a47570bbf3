/*
 * Posts the daily wheel notification when the alarm set in FarkleMobile.checkWheelOfFortune fires.
 * The notification clears itself when tapped, plays the default sound and opens FarkleMobile in a
 * new task.
 */
package viral.farkle.farklemobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import viral.farkle.farklemobile.utils.Vars;

public class AlarmReceiver extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nm = (NotificationManager) context.getSystemService(ns);
			
			Notification n = new Notification(R.drawable.wheel_notification, "Play FARKLE Daily Wheel of Fortune", System.currentTimeMillis());
			n.flags = Notification.FLAG_AUTO_CANCEL;
			
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside any
			// activity's task.
			Intent i2 = new Intent(context, FarkleMobile.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, 0, i2, 0);
			n.setLatestEventInfo(context, "Daily Wheel of Fortune is awaiting", "Play now and win FREE chips", pi);
			n.defaults |= Notification.DEFAULT_SOUND;

			// Notifying again with the fixed id from Vars updates an existing wheel notification
			// instead of stacking a second one.
			nm.notify(Vars.WHEEL_OF_FORTUNE_NOTIFICATION, n);
			
		}
		catch(Exception ex)
		{
		}
	}
}
