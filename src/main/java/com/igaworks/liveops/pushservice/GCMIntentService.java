/*
 * Handles one incoming push message delivered to the app as an intent and turns it into either a
 * broadcast or a system notification. onHandleIntent checks whether local push is enabled, records
 * tracking info, drops messages whose ck was already stored or cached, and stores the message in
 * the persisted push list. It then either forwards the extras to the app's own receivers or calls
 * generateNotification. generateNotification reads the display options from the bundle and picks a
 * stacked inbox, big-text, big-picture or plain notification. The big-picture path downloads its
 * image on a background thread and falls back to big text if the download or build fails.
 */
package com.igaworks.liveops.pushservice;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.dao.LiveOpsCommonDAO;
import com.igaworks.liveops.dao.PushMsgList;
import com.igaworks.liveops.model.PushEventComparator;
import com.igaworks.liveops.model.PushMsgModel;
import com.igaworks.liveops.pushservice.compat.android8;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.liveops.utils.LiveOpsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * i get gcm message
 */
@TargetApi(Build.VERSION_CODES.O)
public class GCMIntentService extends IntentService {
	/**
	 * IntentService runs onHandleIntent on its single worker thread, one intent at a time, so
	 * pushes arriving together are handled in order.
	 */
	public GCMIntentService() {
        super("GcmIntentService");
    }
	
    /**
     * The outer try/finally makes sure completeWakefulIntent runs on every exit, including the
     * early returns below and any exception.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	try {
    		if (intent == null)
    		{
        		Log.d("LiveOps", "GCMIntentService: null intent");
    			return;
    		}
    		
            Bundle extras = intent.getExtras();

            // A push with no extras carries neither ck nor text, so there is nothing to track,
            // store or show.
            if (extras == null || extras.isEmpty()) return;
            
            Context context = this;
            
            try {
	    		// When local push is turned off, the message is dropped and enableService is
	    		// called with that same false value. The worker then pauses for one second before
	    		// returning.
	    		boolean localPushEnable = LiveOpsCommonDAO.getInstance().getLocalPushEnable(context);
	    		if (!localPushEnable){
	    			Log.i("LiveOps", "GCMIntentService received GCM message but local enable = " + localPushEnable);
	    			IgawLiveOps.enableService(context, localPushEnable);
	    			Thread.sleep(1000);
	    			return;
	    		}
	
	    		// data is the same bundle as extras; the later steps read everything from it.
	    		Bundle data = intent.getExtras();
	    		
	    		String ck = data.getString("ck");
	    		String subCk = data.getString("sub_ck");
	    				
	    		Date date = new Date();  		
	    		String title = data.getString("title");
	    		if (title == null) title = "";    		
	    		String msg = data.getString("msg");
	    		if (msg == null) msg = "";
	    		
	    		// ck "0" or a missing ck is treated as untracked. That message skips tracking and
	    		// the duplicate checks and is stored under the key "0".
	    		if (ck != null && !ck.equals("0")){
	    			LiveOpsPushService
	    				.framework()
	    				.setTrackingInfo(context, ck, subCk, date.getTime(), title, msg);
	
	    			try{
	    				ArrayList<String> pushMsgList = PushMsgList.getPushMsgList(context);
	    				// If the stored list already holds this ck, the return leaves before
	    				// storing or notifying, and the outer finally still releases the wake
	    				// lock. A failure in these checks is only printed, and the message goes
	    				// on.
	    				if(pushMsgList!= null && PushMsgList.containsCk(pushMsgList, ck)){
	    	    			Log.d("LiveOps", "CK exists. Skip adding to PushMsgList");
	    	    			return;
	    				} 
	    	    		// A second duplicate guard: a ck equal to the last conversion kept by
	    	    		// PushMsgList is also dropped.
	    	    		String lastConversion = PushMsgList.getLastConversion();
	    	    		if(lastConversion != null && lastConversion.equals(ck)){
	    	    			Log.d("LiveOps", "CK exists in cache");
	    	    			return;
	    	    		}
	    			}catch(Exception ex){
	    				ex.printStackTrace();
	    			}
	    		}
	    		
	    		// PushMsgList and the notification id both need a non-null ck, so a missing ck
	    		// becomes "0". For example, a push with no ck is shown with notification id 0.
	    		String tmpCk = "0"; 
	    		if(ck != null)
	    			tmpCk = ck;
	    		
				// The message is stored before it is displayed, so the stacking path in
				// makeNotification already sees it in the list.
				PushMsgList.addPushMsg2List(context, tmpCk, subCk, date.getTime(), title, msg);
	    		
				// With the custom-notification flag set, no notification is built here; the app
				// gets the raw extras and must show the message itself.
				boolean useCustonPush = LiveOpsCommonDAO.getInstance().getUseCustomNotificationFlag(context);
				if(useCustonPush){
		            Log.i("LiveOps", "IgawLiveOps.setCustomNotificationFlag api was called. Forward push message information.");
		            
		    		Intent onReceiveIntent = new Intent("com.igaworks.liveops.gcm.intent.RECEIVE");
		            onReceiveIntent.putExtras(data);
		            // The tracking keys ck and sub_ck and the sender id extra are stripped, so
		            // receivers get only the message payload.
		            onReceiveIntent.removeExtra("ck");
		            onReceiveIntent.removeExtra("sub_ck");
		            onReceiveIntent.removeExtra("com.igaworks.liveops.sender.id");
		            
		            // Sent explicitly to each matching receiver, because Android 8 and later do
		            // not deliver most implicit broadcasts to receivers declared in the manifest.
		            sendImplicitBroadcast(context, onReceiveIntent);
				}else{
					// Receives tmpCk rather than ck, so the notification id parse never sees null.
					generateNotification(context, data, tmpCk, title, msg);
				}
            } catch (Exception ex) {
            	ex.printStackTrace();
            	Log.e("LiveOps", "GCMIntentService >> onMessage() : error!");
            }
			
        } catch (Exception ex) {

        	ex.printStackTrace();
 			Log.e("LiveOps", "GCMIntentService - onHandleIntent Error: " + ex.getMessage());

 		}catch (OutOfMemoryError e) {
 			// An OutOfMemoryError, for example from a large bitmap, is logged here and not
 			// rethrown, so the service keeps running.
 			Log.w("IGAW_QA", "OOM Error: " + e.getMessage());
 		}
         
        finally

		{
    		// Release the power lock, so phone can get back to sleep.
    		// The app is responsible for releasing the lock when it is done.
			try{
				// Releases the wake lock that was taken when the receiver started this service.
				// Any failure here, such as an intent that was not started as wakeful, is logged
				// and skipped.
				LiveOpsGCMBroadcastReceiver.completeWakefulIntent(intent);
			}catch(Exception ex){
				ex.printStackTrace();
				Log.d("LiveOps", "Skip completeWakefulIntent");
			}
			

		}
    }
    
    /**
     * Turns an implicit broadcast into one explicit broadcast per receiver that the package
     * manager resolves for the action. If no receiver matches, nothing is sent.
     */
    private void sendImplicitBroadcast(Context ctx, Intent i)
    {
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches) {
            // Each copy keeps the action and extras of the original intent and targets a single
            // package and receiver class.
            Intent explicit = new Intent(i);
            ComponentName cn = 
                new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, 
                                  resolveInfo.activityInfo.name);

            explicit.setComponent(cn);
            ctx.sendBroadcast(explicit);
        }
    }
    
    /**
     * Gathers the display options from the stored settings and from the bundle, resolves the icon
     * and title, and then calls makeNotification. The foreground check can stop that call.
     */
    private void generateNotification(Context context, Bundle data, String ck, String title, String msg)
    {
		
		PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        
        // Priority, visibility and stacking come from stored settings. Vibrate, sound and
        // show-while-running come from the push itself and default to true when their keys are
        // absent.
        int priority = LiveOpsCommonDAO.getInstance().getPriorityNotiOption(context);
        int visibility = LiveOpsCommonDAO.getInstance().getVisibilityNotiOption(context);
        boolean useStacking = LiveOpsCommonDAO.getInstance().getUseStackingNotiOption(context);
        boolean addVibrate = true;
        boolean addSound = true;
        boolean generateWhileRun = true;
        String img = "";
        String deepLinkUrl="";
        String deepLinkStr=null;
        if(data != null){
        	img = data.getString("img");
        	if (img == null) img = "";
        	String tmp_genWhileRun = data.getString("genWhileRun");
        	
        	// Boolean.parseBoolean returns true only for "true" in any case, so any other present
        	// value, such as "1" or "yes", turns the option off.
        	if(tmp_genWhileRun != null)
        		generateWhileRun = Boolean.parseBoolean(tmp_genWhileRun);

        	String tmp_genVibe = data.getString("genVibe");
        	String tmp_genSound = data.getString("genSound");
        	
        	if(tmp_genVibe != null)
        		addVibrate = Boolean.parseBoolean(tmp_genVibe);
        	if(tmp_genSound != null)
        		addSound = Boolean.parseBoolean(tmp_genSound);
        	
        	deepLinkUrl = data.getString("deepLinkUrl");
        	if(deepLinkUrl == null){
        		deepLinkUrl = "";
        	}

        	// deepLink is optional; a missing value becomes "" so the later equals checks in the
        	// builders can be called on it.
        	deepLinkStr = data.getString("deepLink");
        	
        	if(deepLinkStr == null){
        		deepLinkStr = "";
        	}else{
        		try{
        			// A deepLink that is not valid JSON throws here, and the empty catch keeps the
        			// string as it is for the notification intent.
        			JSONObject jsonParam = new JSONObject(deepLinkStr); 
        			
        			// When the JSON callback is registered and the app is in the foreground, the
        			// payload goes straight to that callback. deepLinkStr is then cleared, so the
        			// notification, if one is still shown, carries no deep link.
        			if(PushServiceImpl.mLiveOpsJsonDeeplinkPayloadForUnity != null && jsonParam != null && LiveOpsUtils.isForeground(context)){
        				LiveOpsLogger.logging(context, "LiveOps", " Return json payload from intent service >> " + deepLinkStr, Log.DEBUG, true);
        				PushServiceImpl.mLiveOpsJsonDeeplinkPayloadForUnity.onPushReceived(deepLinkStr);
        				//deepLinkStr 초기화
        				deepLinkStr="";
        			}
        		}catch(Exception ex){
        			
        		}
        	}
        }

        // Stays 0 if the package lookup below fails, because that exception is thrown before any
        // icon is chosen.
        int small_icon = 0;
        
        // Use the configured drawable as the small icon, otherwise fall back to the app icon
        try {

            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
           
            String nIconName = LiveOpsCommonDAO.getInstance().getNotificationIconName(context);
            
            // getIdentifier returns 0 when no drawable has the configured name, and that case
            // falls back to the application icon.
            small_icon = context.getResources().getIdentifier(nIconName, "drawable",context.getPackageName());
            
            if (small_icon > 0) {
            	LiveOpsLogger.logging(context, "LiveOps", "Custom notification icon.", Log.VERBOSE, true);
            } else {
            	small_icon = applicationInfo.icon;                
            }
            
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();            
            applicationInfo = null;
        }
        
		String msg_title = title;
		// A push with an empty title is shown under the app's label, or under "" if the
		// application info could not be read.
		if(title.equals("")) {
			msg_title = (applicationInfo != null) ? (String)pm.getApplicationLabel(applicationInfo)   : "";
		}
		
	
        
		// genWhileRun false means the notification is shown only while the app is not in the
		// foreground, so a push that arrives during use is stored but not displayed.
		if(generateWhileRun){
        	makeNotification(context, msg_title, msg, small_icon, img, deepLinkUrl, deepLinkStr, addSound, addVibrate, ck, priority, visibility, useStacking);				
        }else{
        	boolean isRun = LiveOpsUtils.isForeground(context);
        	if(!isRun){
        		makeNotification(context, msg_title, msg, small_icon, img, deepLinkUrl, deepLinkStr, addSound, addVibrate, ck, priority, visibility, useStacking);				
				
        	}
        }
    }
    
	/**
	 * Chooses the notification style. With stacking on and more than one stored message, an inbox
	 * is built. On Jelly Bean and later, a big-picture or big-text notification is built. Older
	 * devices get a plain notification built inline.
	 */
	private void makeNotification(Context context, String msg_title, String msg, int small_icon, String img, String deepLinkUrl, String deepLinkStr, boolean addSound, boolean addVibrate, String ck, int priority, int visibility, boolean useStacking) {
		try{
			
			// The ck string becomes the notification id and the PendingIntent request code.
			// Non-numeric text leaves the id at 0, so every such message replaces the one before
			// it.
			int notificationId = 0;
			
			try {
			    notificationId = Integer.parseInt(ck);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			try{
				
				ArrayList<String> list = PushMsgList.getPushMsgList(context);
				
				if(list.size() == 1){
					LiveOpsLogger.logging(context, "LiveOps", "PushMsgList size = " + list.size(), Log.DEBUG, true);
				}
				
				// For example, with stacking on and three stored messages, all three are merged
				// into one inbox notification instead of a single-message one.
				if(useStacking && list.size() > 1){
					makeInboxStyleNotification(context, msg_title, msg, small_icon, img, deepLinkUrl, deepLinkStr, addSound, addVibrate, ck, priority, visibility, list);
				}else{
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				        // No image URL means big text. Otherwise a thread downloads the image, and
				        // this method returns without waiting for it.
				        if(img.equals("")){
				        	createBigTextPushNotification(context, deepLinkUrl, deepLinkStr, msg_title, small_icon, msg, addSound, addVibrate, notificationId, priority, visibility);
				        	return;
				        }else{
							 try {
								 
								 // The same msg_title is passed as both the title and the
								 // big-picture title.
								 DownloadImageFromUrl downloadImage = new DownloadImageFromUrl(context, img, small_icon, msg_title, msg, msg_title, notificationId, addSound, addVibrate, deepLinkStr, deepLinkUrl, ck, priority, visibility);
							 	 // A daemon thread does not keep the process alive. The wake lock
							 	 // is released in onHandleIntent's finally before the download
							 	 // ends.
							 	 downloadImage.setDaemon(true);
								 downloadImage.start();
								 
								 return;
							 } catch (Exception e) {
								 Log.e("LiveOps", "IGAWORKS_LiveOps >> GCMIntentService >> BigPicturePushNotifcation: ASPushService.BIG_PICTURE_STYLE >> Thread Error:"+e.getMessage());
							
								 //이미지 읽기 에러시 BigStyle로 전환.
								 createBigTextPushNotification(context, deepLinkUrl, deepLinkStr, msg_title, small_icon, msg, addSound, addVibrate, notificationId, priority, visibility);
							 	return ;
							 }
				        }
			        }
			 
						// Reached only below Jelly Bean, where neither expanded style is used.
						NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// Sets up the default notification channel through the compat helper,
						// which notifications on Android 8 and later need before they can be
						// posted.
						nm = android8.initDefaultLiveOpsChannels(context, nm);
						
						NotificationCompat.Builder nBuilder = null;
						
						// On Android 8 and later the builder is tied to the default channel
						// created above; older builders take no channel.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			            	nBuilder = new NotificationCompat.Builder(context, android8.LIVEOPS_NOTIFICATION_DEFAULT_CHANNEL);
			            } else {
			            	nBuilder = new NotificationCompat.Builder(context);
			            }
					
					// Title and text are parsed as HTML, so markup in the push is rendered and not
					// shown as plain text.
					nBuilder.setContentTitle(Html.fromHtml(msg_title))
									.setContentText(Html.fromHtml(msg))
									.setSmallIcon(small_icon)
									.setVisibility(visibility)
									.setPriority(priority)
									.setAutoCancel(true);
					
		            // -1 means no brand color is stored. The color is applied only on Lollipop and
		            // later, inside a try, so a failing support-library call does not stop the
		            // notification.
		            int iconBackCol = LiveOpsCommonDAO.getInstance().getNotificationIconBackgroundColor(context);
		               
					//LiveOps LargeIcon 처리 
					Bitmap largeIcon = null;
					
					try{
		    			String largeIconName = LiveOpsCommonDAO.getInstance().getLargeIconName(context);
		    			// An empty large-icon name skips the lookup. A failed lookup is printed
		    			// and leaves no large icon.
		    			if(!largeIconName.equals("")){
		    				largeIcon = LiveOpsUtils.getImageResourceForLiveOps(context, largeIconName);
		    			}
		    		}catch(Exception ex){
		    			ex.printStackTrace();
		    		}

					if(largeIcon != null){
						nBuilder.setLargeIcon(largeIcon);
						LiveOpsLogger.logging(context, "LiveOps", "Use largeIcon.", Log.DEBUG, true);
					}
					
					if (iconBackCol != -1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						try {
							nBuilder.setColor(iconBackCol);

							LiveOpsLogger.logging(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(iconBackCol), Log.DEBUG, true);
						} catch (Exception ex) {
							Log.e("LiveOps", "android-suport-v4 issue: " + ex.getMessage());
							ex.printStackTrace();
						}
					}
					
					Intent intent = null;
				
					// Tapping opens the SDK's launcher activity when the check passes, and
					// otherwise the app's own launch intent.
					if (LiveOpsUtils.checkIgawLiveOpsPushMessageLauncherActivity(getApplicationContext())){
						intent = new Intent(this, IgawLiveOpsPushMessageLauncherActivity.class);
					}else{
						intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					}
					
					// Deep-link extras are added only when non-empty, so the opened activity can
					// tell a push with a link from one without.
					if(!deepLinkStr.equals("")){
						//인라인 웹뷰 딥링크 처리
						intent.putExtra("com.igaworks.liveops.deepLink", deepLinkStr);
					}
					
					if(!deepLinkUrl.equals("")){
						intent.putExtra("com.igaworks.liveops.deepLinkUrl", deepLinkUrl);
					}
							
					// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity
					// forward instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		            
					// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request
					// code, so the extras of the newest push with that id are the ones delivered.
					PendingIntent contIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					
		            nBuilder.setContentIntent(contIntent);
					
		            Notification noti = nBuilder.build();
		            
		            // Auto-cancel is set again on the built notification, and the sound and
		            // vibrate defaults are added after build, only when the push asked for them.
		            noti.flags |= Notification.FLAG_AUTO_CANCEL;

		            if (addSound)
		            	noti.defaults |= Notification.DEFAULT_SOUND;
		            if (addVibrate)
		            	noti.defaults |= Notification.DEFAULT_VIBRATE;			        
		            nm.notify(notificationId , noti);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				Log.e("LiveOps", "makeNotification Error: " + ex.getMessage().toString());
			}
		} catch (Exception e) {
	      
	       e.printStackTrace();
	       Log.e("LiveOps", "makeNotification Error: " + e.getMessage().toString());

       }
	}
		
	/**
	 * Downloads a notification image off the service thread and posts a big-picture notification,
	 * falling back to big text when anything fails.
	 */
	class DownloadImageFromUrl extends Thread{
		private Context context_;
		/**
		 * url_ is the image address from the push's img field. The other fields copy the arguments
		 * the notification is built from.
		 */
		private String url_;
		private int iconId_;
		private String title_;
		private String contentText_;
		/**
		 * bigPictureTitle_ is the expanded title. When it is empty, title_ is used unchanged and
		 * not parsed as HTML.
		 */
		private String bigPictureTitle_; 
		private int notificationId;
		private boolean genSound;
		private boolean genVibe;
		private String deepLinkUrl;
		private String deepLinkStr;
		private int priority;
		private int visibility;
		
		/**
		 * The ck argument is received but not kept in any field.
		 */
		public DownloadImageFromUrl(Context context, String url, int iconId, String title, String contentText, String bigPictureTitle, int notificationId, boolean genSound, boolean genVibe, String deepLinkStr, String deepLinkUrl, String ck, int priority, int visibility){
			this.context_ = context;
			this.url_ = url;
			this.iconId_ = iconId;
			this.title_ = title;
			this.contentText_ = contentText;
			this.bigPictureTitle_ = bigPictureTitle;
			this.notificationId = notificationId;
			this.genSound = genSound;
			this.genVibe = genVibe;
			this.deepLinkStr=deepLinkStr;
			this.deepLinkUrl=deepLinkUrl;
			this.priority = priority;
			this.visibility = visibility;
		}
		
       @Override
       public void run() {
			try {
				// Any failure in the download, including an exception thrown here, jumps to the
				// catch, which shows the same message as big text.
				Bitmap bitmap = LiveOpsUtils.getBitmapFromURL(url_);
				
				NotificationManager nm = (NotificationManager) this.context_.getSystemService(Context.NOTIFICATION_SERVICE);
				nm = android8.initDefaultLiveOpsChannels(context_, nm);
						
				NotificationCompat.Builder nBuilder = null;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            	nBuilder = new NotificationCompat.Builder(context_, android8.LIVEOPS_NOTIFICATION_DEFAULT_CHANNEL);
	            } else {
	            	nBuilder = new NotificationCompat.Builder(context_);
	            }
				
				nBuilder.setSmallIcon(iconId_)
								.setContentTitle(Html.fromHtml(title_))
								.setContentText(Html.fromHtml(contentText_))
								.setPriority(priority)
								.setVisibility(visibility)
								.setAutoCancel(true);
								
	            NotificationCompat.BigPictureStyle bigPictureStylePushNotification = new NotificationCompat.BigPictureStyle();
				
	            bigPictureStylePushNotification.bigPicture(bitmap);
				
				// The expanded view shows the image with the message as summary text, while the
				// collapsed view keeps the title and text set above.
				if(!bigPictureTitle_.equals("")){
					bigPictureStylePushNotification.setBigContentTitle(Html.fromHtml(bigPictureTitle_));
				}else{
					bigPictureStylePushNotification.setBigContentTitle(title_);
				}
				
				bigPictureStylePushNotification.setSummaryText(Html.fromHtml(contentText_));
				 
				nBuilder.setStyle(bigPictureStylePushNotification);
				 
				Intent intent = null;
				
				if (LiveOpsUtils.checkIgawLiveOpsPushMessageLauncherActivity(getApplicationContext())){
					intent = new Intent(this.context_, IgawLiveOpsPushMessageLauncherActivity.class);
				}else{
					intent = this.context_.getPackageManager().getLaunchIntentForPackage(this.context_.getPackageName());
				}
				
				if(!deepLinkStr.equals("")){
					//인라인 웹뷰 딥링크 처리
					intent.putExtra("com.igaworks.liveops.deepLink", deepLinkStr);
				}
				
				if(!deepLinkUrl.equals("")){
					intent.putExtra("com.igaworks.liveops.deepLinkUrl", deepLinkUrl);
				}
						
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            
				// Uses the same id as the notification, so a newer message with the same ck
				// replaces both the notification and its tap intent.
				PendingIntent contIntent = PendingIntent.getActivity(context_, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				
	            nBuilder.setContentIntent(contIntent);
	            
	            
	            int iconBackCol = LiveOpsCommonDAO.getInstance().getNotificationIconBackgroundColor(context_);
	            
	            Bitmap largeIcon = null;
				
				try{
	    			String largeIconName = LiveOpsCommonDAO.getInstance().getLargeIconName(context_);
	    			if(!largeIconName.equals("")){
	    				largeIcon = LiveOpsUtils.getImageResourceForLiveOps(context_, largeIconName);
	    			}
	    		}catch(Exception ex){
	    			ex.printStackTrace();
	    		}
            
	            
				if(largeIcon != null){
					nBuilder.setLargeIcon(largeIcon);
					LiveOpsLogger.logging(context_, "LiveOps", "Use largeIcon.", Log.DEBUG, true);
				}
				
				if (iconBackCol != -1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					try {
						nBuilder.setColor(iconBackCol);
						
						LiveOpsLogger.logging(context_, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(iconBackCol), Log.DEBUG, true);
					} catch (Exception ex) {
						Log.e("LiveOps", "android-suport-v4 issue: " + ex.getMessage());
						ex.printStackTrace();
					}
				}
	            
				Notification noti = nBuilder.build();
	            
	            noti.flags |= Notification.FLAG_AUTO_CANCEL;

	            if (genSound)
	            	noti.defaults |= Notification.DEFAULT_SOUND;
	            if (genVibe)
	            	noti.defaults |= Notification.DEFAULT_VIBRATE;
				
	            nm.notify(notificationId, noti);
				
			} catch (Exception e) {
				// The fallback keeps the title, text, id and deep links, so the user still gets
				// the message without its picture.
				e.printStackTrace();
				
				//이미지 읽기 에러시 BigStyle로 전환.
				createBigTextPushNotification(this.context_, deepLinkUrl, deepLinkStr, title_, iconId_, contentText_, genSound, genVibe, notificationId, priority, visibility);
			 	return ;
			}
	    }
	}
	
	/**
	 * Builds the expanded text notification. It is used on Jelly Bean and later when there is no
	 * image, and as the fallback when the image path fails. All errors are logged and not
	 * rethrown.
	 */
	void createBigTextPushNotification(final Context context, String deepLinkUrl, String deepLinkStr, String title, int iconId, String contentText, boolean genSound, boolean genVibe, int notificationId, int priority, int visibility){
		try{
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm = android8.initDefaultLiveOpsChannels(context, nm);
				
			Intent intent = null;
			
			// The activity choice and flags match those of the plain and picture builders, so taps
			// behave the same whichever style was used.
			if (LiveOpsUtils.checkIgawLiveOpsPushMessageLauncherActivity(getApplicationContext())){
				intent = new Intent(this, IgawLiveOpsPushMessageLauncherActivity.class);
			}else{
				intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			}
			
			if(!deepLinkStr.equals("")){
				//인라인 웹뷰 딥링크 처리
				intent.putExtra("com.igaworks.liveops.deepLink", deepLinkStr);
			}
			
			if(!deepLinkUrl.equals("")){
				intent.putExtra("com.igaworks.liveops.deepLinkUrl", deepLinkUrl);
			}
					
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			PendingIntent contIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			NotificationCompat.Builder nBuilder = null;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            	nBuilder = new NotificationCompat.Builder(context, android8.LIVEOPS_NOTIFICATION_DEFAULT_CHANNEL);
            } else {
            	nBuilder = new NotificationCompat.Builder(context);
            }
			
			
			nBuilder.setContentTitle(Html.fromHtml(title))
								.setSmallIcon(iconId)
								.setContentText(Html.fromHtml(contentText))
								.setAutoCancel(true)
								.setPriority(priority)
								.setVisibility(visibility)
								.setContentIntent(contIntent);
			
			// BigTextStyle shows the whole HTML-parsed message when expanded, instead of the
			// single truncated line.
			NotificationCompat.BigTextStyle bigTextStylePushNotification = new NotificationCompat.BigTextStyle();
		 	bigTextStylePushNotification.bigText(Html.fromHtml(contentText));

		 	nBuilder.setStyle(bigTextStylePushNotification);
		 	
			int iconBackCol = LiveOpsCommonDAO.getInstance().getNotificationIconBackgroundColor(context);
			
			//LiveOps LargeIcon 처리 
			Bitmap largeIcon = null;
			
			try{
    			String largeIconName = LiveOpsCommonDAO.getInstance().getLargeIconName(context);
    			if(!largeIconName.equals("")){
    				largeIcon = LiveOpsUtils.getImageResourceForLiveOps(context, largeIconName);
    			}
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
            
            
			if(largeIcon != null){
				nBuilder.setLargeIcon(largeIcon);
				LiveOpsLogger.logging(context, "LiveOps", "Use largeIcon.", Log.DEBUG, true);
			}
			
			if (iconBackCol != -1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					nBuilder.setColor(iconBackCol);
					
					LiveOpsLogger.logging(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(iconBackCol), Log.DEBUG, true);
				} catch (Exception ex) {
					Log.e("LiveOps", "android-suport-v4 issue: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		 	 
		 	// The collapsed view and the notification id are the same as in the other styles, and
		 	// only the expanded layout differs.
		 	Notification noti = nBuilder.build();
		 	noti.flags |= Notification.FLAG_AUTO_CANCEL;
			 
			if (genSound)
				noti.defaults |= Notification.DEFAULT_SOUND;
			if (genVibe)
				noti.defaults |= Notification.DEFAULT_VIBRATE;
	         
		 	nm.notify(notificationId , noti);
	 	 
		
		}catch (Exception e) {
	      
        e.printStackTrace();
        Log.e("LiveOps", "bigText: Error " + e.getMessage().toString());
    	}

	}
	
	/**
	 * Replaces every notification from this app with one inbox notification that lists the stored
	 * messages. Stored texts set on the server can take the place of the push's own title and
	 * text.
	 */
	private void makeInboxStyleNotification(Context context, String msg_title, String msg, int small_icon, String img, String deepLinkUrl, String deepLinkStr, boolean addSound, boolean addVibrate, String ck, int priority, int visibility, ArrayList<String> list) {
		try{
			
			int notificationId = 0;
			
			try {
			    // The id comes from the newest message's ck, so the single stacked notification is
			    // posted under that id.
			    notificationId = Integer.parseInt(ck);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			try{
				// Stored entries that cannot be parsed are left out, so the inbox may list fewer
				// lines than the stored list holds.
				ArrayList<PushMsgModel> modelList = convert2Model(list);
				
				// PushEventComparator decides the order of the lines. The loop below shows the
				// first entries of that order.
				Collections.sort(modelList,  new PushEventComparator());
				
				try{
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Clears all notifications this app has posted, including earlier
					// single-message ones, before posting the merged view. A failure here is only
					// printed.
					nm.cancelAll(); 
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				//LiveOps 설정 서버설정 Setting Start
				boolean titleForStacking = LiveOpsCommonDAO.getInstance().getTitleForStackingOption(context);
				
				// Stored stacking texts override the push's values wherever they are non-null and
				// non-empty.
				String serverContentTitle = LiveOpsCommonDAO.getInstance().getStackingContenTitle(context);
				String serverContentText = LiveOpsCommonDAO.getInstance().getStackingContenText(context);
				String serverBigContent = LiveOpsCommonDAO.getInstance().getStackingBigContentTitle(context);
				String serverStackingBigContentSummaryText = LiveOpsCommonDAO.getInstance().getStackingBigContentSummaryText(context);
				//LiveOps 설정 서버설정 Setting End
				
				
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm = android8.initDefaultLiveOpsChannels(context, nm);
						
				Intent intent = null;
				
				if (LiveOpsUtils.checkIgawLiveOpsPushMessageLauncherActivity(getApplicationContext())){
					intent = new Intent(this, IgawLiveOpsPushMessageLauncherActivity.class);
				}else{
					intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				}
				
				if(!deepLinkStr.equals("")){
					//인라인 웹뷰 딥링크 처리
					intent.putExtra("com.igaworks.liveops.deepLink", deepLinkStr);
				}
				
				if(!deepLinkUrl.equals("")){
					intent.putExtra("com.igaworks.liveops.deepLinkUrl", deepLinkUrl);
				}
						
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				PendingIntent contIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				
				NotificationCompat.Builder inboxStyleNotificationBuilder = null;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					//기본 채널 매니저를 통해 안드로이드 8.0 버전에서 작동하는 알림센터 구성.
					inboxStyleNotificationBuilder = new NotificationCompat.Builder(context, android8.LIVEOPS_NOTIFICATION_DEFAULT_CHANNEL);
				} else {
					inboxStyleNotificationBuilder = new NotificationCompat.Builder(context);
	            }
				
				inboxStyleNotificationBuilder.setSmallIcon(small_icon)
								.setAutoCancel(true)
								.setPriority(priority)
								.setVisibility(visibility)
								.setContentIntent(contIntent);

				//LiveOps 설정 안드로이드 코드 Setting Start
				if(serverContentTitle != null && !serverContentTitle.equals("")) {
					// The collapsed title uses the stored stacking title when one is set, and
					// otherwise the current push's title.
					inboxStyleNotificationBuilder.setContentTitle(Html.fromHtml(serverContentTitle));
				}else{
					inboxStyleNotificationBuilder.setContentTitle(Html.fromHtml(msg_title));	
				}
				
				if(serverContentText != null && !serverContentText.equals("")) {
					inboxStyleNotificationBuilder.setContentText(Html.fromHtml(serverContentText));
				}else{
					inboxStyleNotificationBuilder.setContentText(Html.fromHtml(msg));	
				}
				
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				
				// The expanded title falls back in order: stored big title, then stored content
				// title, then the push's title.
				if(serverBigContent != null && !serverBigContent.equals("")){
					inboxStyle.setBigContentTitle(Html.fromHtml(serverBigContent));
				}else{
					if(serverContentTitle != null && !serverContentTitle.equals("")){
						inboxStyle.setBigContentTitle(Html.fromHtml(serverContentTitle));
					}else{
						inboxStyle.setBigContentTitle(Html.fromHtml(msg_title));
					}
					
				}
				
				// Each line shows either the stored title or the stored message text, depending on
				// the titleForStacking option.
				for(int i = 0; i< modelList.size(); i++) {
					if(titleForStacking){
						inboxStyle.addLine(Html.fromHtml(modelList.get(i).getTitle()));
					}else{
						inboxStyle.addLine(Html.fromHtml(modelList.get(i).getMsg()));
					}
					
					// The line is added before this check, so the loop stops after index 5: at
					// most six lines, whatever the list size.
					if(i > 4) break;
				}
				
				// The summary line is added only when the stored summary text is non-empty.
				if(!serverStackingBigContentSummaryText.equals("")){
					inboxStyle.setSummaryText(Html.fromHtml(serverStackingBigContentSummaryText));
				}
				
				inboxStyleNotificationBuilder.setStyle(inboxStyle);
				//LiveOps 설정 안드로이드 코드 Setting End

				int iconBackCol = LiveOpsCommonDAO.getInstance().getNotificationIconBackgroundColor(context);
				
				//LiveOps LargeIcon 처리 
				Bitmap largeIcon = null;
				
				try{
	    			String largeIconName = LiveOpsCommonDAO.getInstance().getLargeIconName(context);
	    			if(!largeIconName.equals("")){
	    				largeIcon = LiveOpsUtils.getImageResourceForLiveOps(context, largeIconName);
	    			}
	    		}catch(Exception ex){
	    			ex.printStackTrace();
	    		}
	            
	            
				if(largeIcon != null){
					inboxStyleNotificationBuilder.setLargeIcon(largeIcon);
					LiveOpsLogger.logging(context, "LiveOps", "Use largeIcon.", Log.DEBUG, true);
				}
				
				if (iconBackCol != -1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					try {
						inboxStyleNotificationBuilder.setColor(iconBackCol);
						
						LiveOpsLogger.logging(context, "LiveOps", "Use custom brand color. Color code: " + Integer.toHexString(iconBackCol), Log.DEBUG, true);
					} catch (Exception ex) {
						Log.e("LiveOps", "android-suport-v4 issue: " + ex.getMessage());
						ex.printStackTrace();
					}
				}
				
				Notification noti = inboxStyleNotificationBuilder.build();
				noti.flags |= Notification.FLAG_AUTO_CANCEL;
				
				if (addSound)
					noti.defaults |= Notification.DEFAULT_SOUND;
				if (addVibrate)
					noti.defaults |= Notification.DEFAULT_VIBRATE;			
				
				// Because cancelAll ran first, this notification is the only one left from this
				// app.
				nm.notify(notificationId , noti);


			}catch(Exception ex){
				ex.printStackTrace();
				Log.e("LiveOps", "makeInboxStyleNotification" + ex.getMessage().toString());
			}
		} catch (Exception e) {
	      
	       e.printStackTrace();
	       Log.e("LiveOps", "makeInboxStyleNotification" + e.getMessage().toString());

       }
	}
	
	/**
	 * Parses each stored JSON string into a PushMsgModel with ck, title, msg and receive_time. The
	 * order of the input list is kept.
	 */
	private ArrayList<PushMsgModel> convert2Model(ArrayList<String> list){
		ArrayList<PushMsgModel> result = new ArrayList<PushMsgModel>();
		
		Iterator<String> itr = list.iterator();
		
		while(itr.hasNext()){
			String next = itr.next();
			
			try {
				// getString, getLong and getInt throw JSONException when a key is missing or of
				// the wrong type, so such an entry is skipped.
				JSONObject json_obj = new JSONObject(next);
				
				String title = json_obj.getString("title");
				String msg = json_obj.getString("msg");
				long receiveTime = json_obj.getLong("receive_time");
				int ck = json_obj.getInt("ck");
				
				result.add(new PushMsgModel(ck, title, msg, receiveTime));
				
			} catch (JSONException e) {
				// A skipped entry is only printed, and the remaining entries are still converted.
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
