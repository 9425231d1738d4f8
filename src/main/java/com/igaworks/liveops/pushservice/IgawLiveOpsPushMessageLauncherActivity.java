/*
 * Activity with no layout of its own that a push tap opens: it reads a deep-link URL or deep-link
 * payload from the intent, opens the matching target or the app's own launcher activity, and then
 * finishes. onCreate and onNewIntent both feed ParseIntent, so a first launch and a re-delivered
 * intent follow the same path. A JSON payload goes to the payload listener field on
 * PushServiceImpl on the UI thread if one is set, and is otherwise stored in
 * PushServiceImpl.jsonPayload. In both cases it is also forwarded as an extra to the launcher
 * activity.
 */
package com.igaworks.liveops.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.utils.LiveOpsLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class IgawLiveOpsPushMessageLauncherActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// IgawLiveOps.resume runs before the intent is parsed and is given the application context
		// rather than this activity, which finishes right after.
		IgawLiveOps.resume(getApplicationContext());
		// Sends the launch intent through the same parsing path as later intents delivered to
		// onNewIntent.
		onNewIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ParseIntent(IgawLiveOpsPushMessageLauncherActivity.this, intent);
	}

	/**
	 * The URL extra wins over the deepLink extra, so when both are non-empty only the URL is used.
	 * Any failure to open a target falls back to the app's launcher activity with SINGLE_TOP and
	 * CLEAR_TOP, which brings an existing instance to the top instead of stacking a new one.
	 */
	private void ParseIntent(Context context, Intent intent){
		String deeplinkSchema = intent.getStringExtra("com.igaworks.liveops.deepLink");
		String deeplinkUrl = intent.getStringExtra("com.igaworks.liveops.deepLinkUrl");

		try {

			if(deeplinkUrl != null && !deeplinkUrl.equals("")){
				if(deeplinkUrl.startsWith("http://") || deeplinkUrl.startsWith("https://")) {

					try {
						Intent redirect = new Intent(Intent.ACTION_VIEW);
						redirect.setData(Uri.parse(deeplinkUrl));
						context.startActivity(redirect);
					}catch(Exception e){
						Log.e("LiveOps", "IgawLiveOpsPushMessageLauncherActivity >> Deeplink URL : " + deeplinkUrl + " >> Error: " + e.getMessage().toString());
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(launchIntent);
					}

				}else{
					try {
						Intent redirect = new Intent();
						redirect.setAction(Intent.ACTION_VIEW);
						redirect.addCategory(Intent.CATEGORY_BROWSABLE);
						redirect.setData(Uri.parse(deeplinkUrl));
						context.startActivity(redirect);
					}catch(Exception e){
						Log.e("LiveOps", "IgawLiveOpsPushMessageLauncherActivity >> Deeplink Schema: " + deeplinkUrl + " >> Error: " + e.getMessage().toString());
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(launchIntent);
					}
				}
			} else if(deeplinkSchema != null && !deeplinkSchema.equals("")){
				try {

					// A payload that is not valid JSON throws JSONException here and is handled as
					// a URI in the catch below.
					JSONObject deeplinkSchemaObj = new JSONObject(deeplinkSchema);
					
					// With the payload listener set, the payload is delivered to it on the UI
					// thread; without it, the payload is kept in the static
					// PushServiceImpl.jsonPayload field.
					if(PushServiceImpl.mLiveOpsJsonDeeplinkPayloadForUnity != null && deeplinkSchemaObj != null){
						try{
							final String payload = deeplinkSchemaObj.toString();
							LiveOpsLogger.logging(context, "LiveOps", "Deeplink: JSON type >> " + payload, Log.DEBUG, true);

							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									PushServiceImpl.mLiveOpsJsonDeeplinkPayloadForUnity.onPushReceived(payload);
								}
								
							});
							
						}catch(Exception e){
							
						}
					}else{
						PushServiceImpl.jsonPayload = deeplinkSchemaObj.toString();
					}

					LiveOpsLogger.logging(context, "LiveOps", "Deeplink: JSON type >> Forward to LAUNCHER activity", Log.DEBUG, true);

					// The raw payload string also goes onto the launcher intent under the same
					// deepLink extra, in both the listener case and the stored case.
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					launchIntent.putExtra("com.igaworks.liveops.deepLink", deeplinkSchema);
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					context.startActivity(launchIntent);
				} catch (JSONException e) {
					Log.d("LiveOps", "Deeplink schema: " + deeplinkSchema);

					try {
                        Intent redirect = new Intent();
                        redirect.setAction(Intent.ACTION_VIEW);
                        redirect.addCategory(Intent.CATEGORY_BROWSABLE);
                        redirect.setData(Uri.parse(deeplinkSchema));
                        context.startActivity(redirect);
					}catch(Exception ev){
                        Log.e("LiveOps", "IgawLiveOpsPushMessageLauncherActivity >> Deeplink Schema: " + deeplinkSchema + " >> Error: " + ev.getMessage().toString());
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(launchIntent);
					}

				}
			} else {
				// With no usable extra, the launcher activity opens, and the deepLink extra put
				// here is null or empty.
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				launchIntent.putExtra("com.igaworks.liveops.deepLink", deeplinkSchema);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(launchIntent);
			}
			
		} catch(Exception e){
			Log.e("LiveOps", "IgawLiveOpsPushMessageLauncherActivity Error: "+e.getMessage().toString());
		}

		// finish sits outside the try, so it also runs after the outer catch has logged an error.
		finish();
	}
}
