/*
 * Builds and posts the three kinds of local notification shown for a push message: plain text,
 * expanded big text, and expanded big picture. Each method follows the same steps. It reads
 * priority, lock-screen visibility, small icon name, large icon name and brand colour from
 * LiveOpsCommonDAO, and makes sure the default channel exists through android8. It then builds
 * with NotificationCompat, attaches a PendingIntent that opens the app's launcher activity, adds
 * sound and vibration, and posts the result. messageIndex is both the PendingIntent request code
 * and the notification id, so posting again with the same index replaces the earlier notification.
 */
package com.igaworks.liveops.pushservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.igaworks.liveops.dao.LiveOpsCommonDAO;
import com.igaworks.liveops.pushservice.compat.android8;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.liveops.utils.LiveOpsUtils;

/**
 * TargetApi(O) lets lint accept the O-only channel constructor below, while the SDK_INT checks
 * still choose the constructor at run time.
 */
@TargetApi(Build.VERSION_CODES.O)
final public class LiveOpsClientPushCommonUtilities {

	/**
	 * Posts a plain notification whose title is the app label and whose body is message; tapping
	 * it opens the launcher activity. An exception that escapes the inner guards is printed, and
	 * then nothing is posted.
	 */
	public static void generateBasicNotification(Context context, String message, int messageIndex) {

		try {
			// Get the package manager
			PackageManager pm = context.getPackageManager();
			// Get  Notification Priority Option
			int notificationPriorityOpt = LiveOpsCommonDAO.getInstance().getPriorityNotiOption(context);
			// Get  Lock screen Visibility Option
			int notificationVisibilityOpt = LiveOpsCommonDAO.getInstance().getVisibilityNotiOption(context);


			// Get the image id
			int notificationSmallIconRs = 0;
			// Stays null if the package lookup fails; the title then becomes an empty string and
			// the small icon id stays 0.
			ApplicationInfo ai = null;
			try {
				ai = pm.getApplicationInfo(context.getPackageName(), 0);

				String iconName = LiveOpsCommonDAO.getInstance().getNotificationIconName(context);

				// getIdentifier returns 0 when no drawable has the configured name, and the next
				// line then falls back to the app's own icon. For example, a configured name
				// "ic_push" with no matching drawable yields 0, so ai.icon is used.
				notificationSmallIconRs = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

				notificationSmallIconRs = (notificationSmallIconRs > 0 ? notificationSmallIconRs : ai.icon);

			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Get the app's name
			String appName = (ai != null ? (String) pm.getApplicationLabel(ai) : "");

			// CASTING >>> NotificationManager system service
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The channel is set up before the builder, so on O and later the default channel id
			// handed to the builder already exists.
			notificationManager = android8.initDefaultLiveOpsChannels(context, notificationManager);

			NotificationCompat.Builder notification;

			// From O on, a notification needs a channel id; older versions build without one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notification = new NotificationCompat.Builder(context,
						android8.LIVEOPS_NOTIFICATION_DEFAULT_CHANNEL);
			} else {
				notification = new NotificationCompat.Builder(context);
			}

			// Title and text pass through Html.fromHtml, so markup in the message such as
			// <b>Sale</b> is shown in bold rather than as tags.
			notification.setContentTitle(Html.fromHtml(appName))
						.setContentText(Html.fromHtml(message))
						.setSmallIcon(notificationSmallIconRs)
						.setPriority(notificationPriorityOpt)
						.setVisibility(notificationVisibilityOpt)
						.setAutoCancel(true);

			// Get basic deeplink activity
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

			// Set activity property : activity must be opened only once
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Using messageIndex as the request code keeps one PendingIntent per index, and
			// FLAG_CANCEL_CURRENT replaces one already held for the same index.
			notification.setContentIntent(PendingIntent.getActivity(context,
					messageIndex,
					launchIntent,
					PendingIntent.FLAG_CANCEL_CURRENT));

			// A value of -1 means no custom colour, and the check below then leaves the system
			// default in place.
			int brandColor = LiveOpsCommonDAO.getInstance()
									.getNotificationIconBackgroundColor(context);

			Bitmap largeIconImage = null;
			try {
				String largeIconName = LiveOpsCommonDAO.getInstance().getLargeIconName(context);
				// An empty name skips the bitmap lookup, and any lookup failure is swallowed, so
				// the notification goes out without a large icon.
				if (!largeIconName.equals("")) {
					largeIconImage = LiveOpsUtils.getImageResourceForLiveOps(context, largeIconName);
				}
			} catch(Exception e){
				e.printStackTrace();
			}

			if (largeIconImage != null) {
				notification.setLargeIcon(largeIconImage);
				LiveOpsLogger.logging(context, "LiveOps", "Use largeIcon.", Log.DEBUG, true);
			}

			// The colour is applied only from Lollipop on and is logged in hex; for example,
			// 0xFF3366CC is logged as ff3366cc.
			if( brandColor != -1
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					notification.setColor(brandColor);
					LiveOpsLogger.logging(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(brandColor), Log.DEBUG, true);
				} catch (Exception e) {
					Log.e("LiveOps","android-suport-v4 issue: " + e.getMessage());
					e.printStackTrace();
				}
			}

			// build notification
			Notification n = notification.build();
			// These bits are added to the built Notification after the builder has run, so sound
			// and vibration always come from the device defaults.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_SOUND;
			n.defaults |= Notification.DEFAULT_VIBRATE;

			// show notification
			notificationManager.notify(messageIndex, n);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The collapsed view shows simpleMessage, and the expanded view shows largeMessage under
	 * largeTitle, or under the app label when largeTitle is empty. largeTitle and summaryText must
	 * be non-null because equals is called on them.
	 */
	public static void generateBigTextStyleNotification(Context context, String simpleMessage, String largeTitle, String largeMessage, String summaryText, int messageIndex){

		try {
			// Get the package manager
			PackageManager pm = context.getPackageManager();
			// Get  Notification Priority Option
			int notificationPriorityOpt = LiveOpsCommonDAO.getInstance()
					.getPriorityNotiOption(context);
			// Get  Lock screen Visibility Option
			int notificationVisibilityOpt = LiveOpsCommonDAO.getInstance()
					.getVisibilityNotiOption(context);


			// Get the image id
			int notificationSmallIconRs = 0;
			// Same fallback chain as the plain notification: a missing drawable falls back to the
			// app icon, and a failed package lookup leaves icon id 0 and an empty title.
			ApplicationInfo ai = null;
			try {
				ai = pm.getApplicationInfo(context.getPackageName(), 0);

				String iconName = LiveOpsCommonDAO.getInstance().getNotificationIconName(context);

				notificationSmallIconRs = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

				notificationSmallIconRs = (notificationSmallIconRs > 0 ? notificationSmallIconRs : ai.icon);

			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Get the app's name
			String appName = (ai != null ? (String) pm.getApplicationLabel(ai) : "");

			// CASTING >>> NotificationManager system service
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager = android8.initDefaultLiveOpsChannels(context, notificationManager);


			// Get basic deeplink activity
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

			// Set activity property : activity must be opened only once
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The PendingIntent is built before the builder here, but it uses the same request
			// code and flag as the plain notification, so taps behave the same way.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					messageIndex,
					launchIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder notification;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notification = new NotificationCompat.Builder(context,
						android8.LIVEOPS_NOTIFICATION_DEFAULT_CHANNEL);
			} else {
				notification = new NotificationCompat.Builder(context);
			}

			notification.setSmallIcon(notificationSmallIconRs)
						.setContentTitle(Html.fromHtml(appName))
						.setContentText(Html.fromHtml(simpleMessage))
						.setAutoCancel(true)
						.setPriority(notificationPriorityOpt)
						.setVisibility(notificationVisibilityOpt)
						.setContentIntent(pendingIntent);

			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
					.bigText(Html.fromHtml(largeMessage));

			if(!largeTitle.equals(""))
				bigTextStyle.setBigContentTitle(Html.fromHtml(largeTitle));
			else
				bigTextStyle.setBigContentTitle(Html.fromHtml(appName));

			// An empty summaryText leaves the summary line unset, whereas the picture style fills
			// it with simpleMessage.
			if(!summaryText.equals(""))
				bigTextStyle.setSummaryText(Html.fromHtml(summaryText));

			notification.setStyle(bigTextStyle);

			// Large icon and brand colour are handled exactly as in the plain notification.
			int brandColor = LiveOpsCommonDAO.getInstance()
									.getNotificationIconBackgroundColor(context);

			Bitmap largeIconImage = null;
			try {
				String largeIconName = LiveOpsCommonDAO.getInstance().getLargeIconName(context);
				if (!largeIconName.equals("")) {
					largeIconImage = LiveOpsUtils.getImageResourceForLiveOps(context, largeIconName);
				}
			} catch(Exception e){
				e.printStackTrace();
			}

			if (largeIconImage != null) {
				notification.setLargeIcon(largeIconImage);
				LiveOpsLogger.logging(context, "LiveOps", "Use largeIcon.", Log.DEBUG, true);
			}

			if( brandColor != -1
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					notification.setColor(brandColor);
					LiveOpsLogger.logging(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(brandColor), Log.DEBUG, true);
				} catch (Exception e) {
					Log.e("LiveOps","android-suport-v4 issue: " + e.getMessage());
					e.printStackTrace();
				}
			}

			// build notification
			Notification n = notification.build();
			// The post-build sound, vibration and auto-cancel bits match the other styles.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_SOUND;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			// show notification
			notificationManager.notify(messageIndex, n);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * bigPictureImage fills the expanded view, and the collapsed view shows simpleMessage.
	 * largeTitle and summaryText must be non-null; an empty largeTitle falls back to the app label
	 * and an empty summaryText to simpleMessage.
	 */
	public static void generateBigPictureStyleNotification(Context context, String simpleMessage, Bitmap bigPictureImage, String largeTitle, String summaryText, int messageIndex){

		try {
			// Get the package manager
			PackageManager pm = context.getPackageManager();
			// Get  Notification Priority Option
			int notificationPriorityOpt = LiveOpsCommonDAO.getInstance()
					.getPriorityNotiOption(context);
			// Get  Lock screen Visibility Option
			int notificationVisibilityOpt = LiveOpsCommonDAO.getInstance()
					.getVisibilityNotiOption(context);
			// Get the image id
			int notificationSmallIconRs = 0;
			// Same icon and title fallback as the other two methods.
			ApplicationInfo ai = null;
			try {
				ai = pm.getApplicationInfo(context.getPackageName(), 0);

				String iconName = LiveOpsCommonDAO.getInstance().getNotificationIconName(context);

				notificationSmallIconRs = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

				notificationSmallIconRs = (notificationSmallIconRs > 0 ? notificationSmallIconRs : ai.icon);

			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Get the app's name
			String appName = (ai != null ? (String) pm.getApplicationLabel(ai) : "");

			// CASTING >>> NotificationManager system service
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager = android8.initDefaultLiveOpsChannels(context, notificationManager);

			NotificationCompat.Builder notification;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notification = new NotificationCompat.Builder(context,
						android8.LIVEOPS_NOTIFICATION_DEFAULT_CHANNEL);
			} else {
				notification = new NotificationCompat.Builder(context);
			}

			notification.setSmallIcon(notificationSmallIconRs)
						.setContentTitle(Html.fromHtml(appName))
						.setContentText(Html.fromHtml(simpleMessage))
						.setPriority(notificationPriorityOpt)
						.setVisibility(notificationVisibilityOpt)
						.setAutoCancel(true);

			NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle();
			picStyle.bigPicture(bigPictureImage);

			if(!largeTitle.equals(""))
				picStyle.setBigContentTitle(Html.fromHtml(largeTitle));
			else
				picStyle.setBigContentTitle(Html.fromHtml(appName));

			// An empty summary repeats simpleMessage under the picture; for example, summaryText
			// "" with simpleMessage "New stage" shows "New stage" there.
			if(summaryText.equals(""))
				picStyle.setSummaryText(Html.fromHtml(simpleMessage));
			else
				picStyle.setSummaryText(Html.fromHtml(summaryText));

			notification.setStyle(picStyle);

			// Get basic deeplink activity
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

			// Set activity property : activity must be opened only once
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The request code is messageIndex again, so a picture notification and any other
			// notification posted with the same index share one PendingIntent slot.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					messageIndex,
					launchIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			notification.setContentIntent(pendingIntent);

			int brandColor = LiveOpsCommonDAO.getInstance()
									.getNotificationIconBackgroundColor(context);

			Bitmap largeIconImage = null;
			try {
				String largeIconName = LiveOpsCommonDAO.getInstance().getLargeIconName(context);
				if (!largeIconName.equals("")) {
					largeIconImage = LiveOpsUtils.getImageResourceForLiveOps(context, largeIconName);
				}
			} catch(Exception e){
				e.printStackTrace();
			}

			if (largeIconImage != null) {
				notification.setLargeIcon(largeIconImage);
				LiveOpsLogger.logging(context, "LiveOps", "Use largeIcon.", Log.DEBUG, true);
			}

			if( brandColor != -1
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					notification.setColor(brandColor);
					LiveOpsLogger.logging(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(brandColor), Log.DEBUG, true);
				} catch (Exception e) {
					Log.e("LiveOps","android-suport-v4 issue: " + e.getMessage());
					e.printStackTrace();
				}
			}

			// build notification
			Notification n = notification.build();
			// Same post-build flags as the other styles, so each of the three plays the default
			// sound and vibration.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_SOUND;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			// show notification
			notificationManager.notify(messageIndex, n);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
