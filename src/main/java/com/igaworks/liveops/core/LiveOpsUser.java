/*
 * Keeps one process-wide user object and keeps it in step with a backend. Login resolves the
 * advertising id, then restores the user from a local property cache or fetches it over the
 * network, and stages device targeting values. Target values wait in a private preferences file,
 * and saveTargetData sends only the ones that differ from the last server snapshot.
 * updateConversion posts conversion ids and backs them up for a later retry whenever the id or the
 * request is not ready. The user, the server snapshot and two in-flight flags are static state
 * shared by all these paths, so saveTargetData and getSessionId only do anything useful after a
 * login has set the user.
 */
package com.igaworks.liveops.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;
import com.igaworks.core.IgawLogger;
import com.igaworks.dao.CoreIDDAO;
import com.igaworks.impl.InternalAction;
import com.igaworks.liveops.cache.UserPropertyCache;
import com.igaworks.liveops.dao.LiveOpsCommonDAO;
import com.igaworks.liveops.dao.RestoreUpdateConversionDAO;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.igaworks.liveops.net.BackendRequestManager;
import com.igaworks.liveops.net.ILiveOpsHTTPSCallback;
import com.igaworks.liveops.pushservice.ConnectionEventListener;
import com.igaworks.liveops.utils.LiveOpsLogger;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveOpsUser extends LiveOpsObject{

	private static final String TAG = "LiveOpsUser";

	/**
	 * True while a network login is in flight. A second login that reaches the advertising-id
	 * callback meanwhile is dropped, and its listener is not told.
	 */
	private static boolean isOnLogin = false;
	/**
	 * True while a saveTargetData request is pending. Every exit path resets it, including the end
	 * of the response callback.
	 */
	private static boolean isOnsaveTargetData = false;
	/**
	 * The logged-in user. It is replaced on each successful network login and is null until the
	 * first login or cache restore.
	 */
	private static LiveOpsUser staticUser = null;
	/**
	 * Name of the private preferences file where target values wait until saveTargetData sends
	 * them.
	 */
	public static final String LIVEOPS_TARGET_DATA_SP = "Igaworks_Liveops_UserTargetData_SP";
	/**
	 * Copy of the user properties as last confirmed by the server, taken at login or after a
	 * successful save. convertTargetDataSP2JSONObject compares staged values against it.
	 */
	private static JSONObject reflectLiveopsUserOnServer = null;

	public static final String LIVEOPS_USER_PROPERTY_CACHE = "LiveOpsUserPropertyCache";
	
	public static LiveOpsUser getLiveOpsUser(){
		return staticUser;
	}

	/**
	 * Returns the current user's "sessionId". If the lookup throws, including when no user is set
	 * yet, it returns the empty string.
	 */
	public static String getSessionId(){
		String sessionId = "";

		try{
			sessionId = staticUser.getString("sessionId");
		}catch (Exception e) {
			Log.d(TAG, "! Exeption raised: "+e.getMessage());
		}

		return sessionId;
	}

	public LiveOpsUser(){
		super("_User");
	}



	/**
	 * Sends conversion ids ck and sub_ck, or backs them up through RestoreUpdateConversionDAO so a
	 * later call can retry. The stored and device advertising ids are compared first. If both are
	 * non-empty and differ, an id update starts and the method returns. If both are empty, it
	 * returns. If only the stored id is empty, the device id is adopted. Otherwise the stored id
	 * is used.
	 */
	public static void updateConversion(final Context context, final long ck, final long sub_ck){

		String currentAdid = LiveOpsCommonDAO.getInstance().getAdid(context);
		String currentDeviceADid = CoreIDDAO.getInstance().getGoogleAdId(context);

		//ADID changed.
		if(currentAdid.equals(currentDeviceADid) == false
				&& currentAdid.equals("") == false
				&& currentDeviceADid.equals("") == false){
			
			BackendRequestManager requestManager = BackendRequestManager.getBackendRequestManager();
			
			// Store to DB before calling updateAdid
			RestoreUpdateConversionDAO.getInstance().backup(context, ck, sub_ck);
			requestManager.updateAdId(context, currentAdid, currentDeviceADid, null);

			Log.i("LiveOps", "Update adid. Retry to call updateConversion() later ");
			RestoreUpdateConversionDAO.getInstance().backup(context, ck, sub_ck);
			return;
			
		}else{
			
			// Example: stored "" and device "" returns here. Stored "" and device "abc" saves
			// "abc" and continues with it.
			if(currentAdid.equals("") && currentDeviceADid.equals("")){
				RestoreUpdateConversionDAO.getInstance().backup(context, ck, sub_ck);
				
				Log.i("LiveOps", "google_ad_id is not availabe yet. Retry to call updateConversion() later ");
				return;
			}else if(currentAdid.equals("") && currentDeviceADid.equals("") == false){
				LiveOpsCommonDAO.getInstance().setAdid(context, currentDeviceADid);
				currentAdid = currentDeviceADid;
			}
			

		}
		
		// The app key comes from application meta-data, with the first key checked preferred over
		// the second. Missing meta-data, or neither key present, surfaces to the caller as a
		// RuntimeException.
		String puid = DeviceIDManger.getInstance(context).getAESPuid(context);
		String userId = LiveOpsCommonDAO.getInstance().getUserId(context);
		String appkey = "";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(ai.metaData == null) throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
			if(ai.metaData.containsKey("adbrix_app_key")){
				
				appkey = String.valueOf(ai.metaData.get("adbrix_app_key"));
				
			}else if(ai.metaData.containsKey("igaworks_app_key")){
				
				appkey = String.valueOf(ai.metaData.get("igaworks_app_key"));
				
			}else{
				
				throw new Exception("LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}
		// The backup is cleared only when the response JSON has code 0. A transport error, a
		// non-zero code or unparsable JSON all save the ids again for a retry.
		BackendRequestManager.getBackendRequestManager().updateConversion(context, appkey, puid, currentAdid, userId, ck, sub_ck, new ILiveOpsHTTPSCallback() {

			@Override
			public void callback(String response, Exception exception) {
				if(exception != null){
					Log.e(TAG, "! Failed to updateConversion: "+exception.toString());
					
					RestoreUpdateConversionDAO.getInstance().backup(context, ck, sub_ck);
				}else{
					try {
						JSONObject jsonResponse = new JSONObject(response);
						if(jsonResponse.getInt("code") == 0){
							Log.d(TAG, "! Successfully updated Conversion Info. "+response);
							RestoreUpdateConversionDAO.getInstance().clear(context);
						}else{
							Log.e(TAG, "! Failed to updateConversion: "+response);
							RestoreUpdateConversionDAO.getInstance().backup(context, ck, sub_ck);
						}
					} catch (JSONException e) {
						Log.e(TAG, "! Failed to updateConversion: "+e.toString());
						RestoreUpdateConversionDAO.getInstance().backup(context, ck, sub_ck);
					}
				}
			}
		});
	}

	/**
	 * Logs in as uid and reports the outcome through listener, which may be null. The network path
	 * is handed to InternalAction.NETWORK_EXECUTOR and answers later through nested callbacks.
	 */
	public static void login(final Context context,
			final String uid,
			final ConnectionEventListener listener){

		String currentAdid = LiveOpsCommonDAO.getInstance().getAdid(context);
		String currentDeviceADid = CoreIDDAO.getInstance().getGoogleAdId(context);

		//ADID changed.
		if(currentAdid.equals(currentDeviceADid) == false
				&& currentAdid.equals("") == false
				&& currentDeviceADid.equals("") == false){


			// When the stored and device ids both exist and differ, the id is updated first and
			// login calls itself again on success. The listener then hears only from that second
			// attempt, or gets false if the update fails.
			BackendRequestManager requestManager = BackendRequestManager.getBackendRequestManager();

			requestManager.updateAdId(context, currentAdid, currentDeviceADid, new ConnectionEventListener() {

				@Override
				public void onConnectionResponse(boolean isSuccess) {

					if(isSuccess){
						//adid update successfully. login again!
						login(context, uid, listener);
					}else{
						//adid update failed.
						if(listener != null){
							listener.onConnectionResponse(false);
						}
					}

				}
			});


			Log.i("LiveOps", "Login fail because of updating adid. Retry later ");
			return;
		}else{

			// A stored id of "" with a device id present adopts the device id. A stored id with an
			// empty device id is kept as it is.
			if(currentAdid.equals("") && currentDeviceADid.equals("") == false){
				LiveOpsCommonDAO.getInstance().setAdid(context, currentDeviceADid);
				currentAdid = currentDeviceADid;
			}

		}

		final String puid = DeviceIDManger.getInstance(context).getAESPuid(context);

		// An empty puid does not stop login; the request goes out identified by the advertising id
		// only.
		if(puid.equals("")){
			LiveOpsLogger.logging(context,"LiveOps","Login with adid only", Log.DEBUG,true);
		}

		// The cache is looked up by the resolved advertising id. It is used only when it is valid
		// and no user is in memory yet. If a user is already set, or building from the cache
		// throws, the method falls through to a network login.
		UserPropertyCache.UserPropertyCacheModel cacheModel = UserPropertyCache.getInstance().getUserpUserPropertyCacheModel(context, currentAdid);

		if(cacheModel.isValidCache == true) {
			try {
				if (staticUser == null){
					staticUser = new LiveOpsUser();
					staticUser.setResponse(context, new JSONObject(cacheModel.userJsonStr));
					// The snapshot is parsed separately from the same string, so it is a distinct
					// object from whatever the user holds.
					reflectLiveopsUserOnServer = new JSONObject(cacheModel.userJsonStr);
					
					if(listener != null){
						listener.onConnectionResponse(true);
					}
					
					LiveOpsLogger.logging(context, "LiveOps","/users/login >> Got data from UserPropertyCache successfully",Log.VERBOSE,true );
					LiveOpsLogger.logging(context,TAG,"login succeded: "+staticUser.getString("objectId"),Log.VERBOSE,false);

					return;
				}
			} catch (Exception e) {
				LiveOpsLogger.logging(context, "LiveOps", "/users/login >> UserPropertyCache Exception: " + e.getMessage(), 0, true);
			}
		}

		InternalAction.NETWORK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try{

					// The advertising id is fetched again here. This fresh value, not currentAdid,
					// is stored and sent with the login request. A null AdInfo fails the login.
					DeviceIDManger.getInstance(context).getAndroidADID(context, new AdvertisingIdClient.ADIDCallbackListener() {

						@Override
						public void onResult(AdvertisingIdClient.AdInfo adInfo) {
							try{

								if(adInfo != null){
									
									if(isOnLogin == true){
										IgawLogger.Logging(context, "LiveOps", "login already called.", Log.DEBUG);
										return;
									}

									isOnLogin = true;
									
									BackendRequestManager requestManager = BackendRequestManager.getBackendRequestManager();
									LiveOpsCommonDAO.getInstance().setAdid(context, adInfo.getId());
									requestManager.login(context, puid, adInfo.getId(), uid, new ILiveOpsHTTPSCallback() {

										@Override
										public void callback(String response, Exception exception) {
											if(exception != null){
												Log.e(TAG,"Exception raised: "+exception.getMessage());
												isOnLogin = false;
												if(listener != null){
													listener.onConnectionResponse(false);
												}
												return;
											}

											try {
												JSONObject json = new JSONObject(response);
												JSONObject user = json.getJSONObject("user");
												staticUser = new LiveOpsUser();
												staticUser.setResponse(context, user);
												// The snapshot is copied before the target values
												// below are put into the user, so those values count
												// as changed when saveTargetData compares against
												// it.
												reflectLiveopsUserOnServer = new JSONObject(user.toString());

												LiveOpsLogger.logging(context,TAG,"login succeded: "+staticUser.getString("objectId"),Log.VERBOSE,false);

												// Server targeting data
												try {
													// Country and language are rewritten whenever they
													// differ from the server value. Model and OS version
													// are set only when missing or empty. The platform
													// key is forced to "android". Example:
													// Build.VERSION.RELEASE "10" gives ap10 = "a_10".
													String country = Locale.getDefault().getCountry();
													if(!staticUser.has("gp1") || staticUser.getString("gp1") == null || staticUser.getString("gp1").equals("") || !staticUser.getString("gp1").equals(country)) {
														setTargetData2SP(context, "gp1", country);
														staticUser.put("gp1", country);
													}

													String language = Locale.getDefault().getLanguage();
													if(!staticUser.has("gp4") || staticUser.getString("gp4") == null || staticUser.getString("gp4").equals("") || !staticUser.getString("gp4").equals(language)) {
														setTargetData2SP(context, "gp4", language);
														staticUser.put("gp4", language);
													}

													if(!staticUser.has("gp5") || staticUser.getString("gp5") == null || staticUser.getString("gp5").equals("") ) {
														String model = (Build.MODEL != null && !Build.MODEL.equalsIgnoreCase("") ) ? Build.MODEL : "";
														if(!model.equals("")) {
															setTargetData2SP(context, "gp5", model);
															staticUser.put("gp5", model);
														}
													}

													if(!staticUser.has("gp7") || staticUser.getString("gp7") == null || staticUser.getString("gp7").equals("") || !staticUser.getString("gp7").equals("android")) {
														setTargetData2SP(context, "gp7", "android");
														staticUser.put("gp7", "android");
													}

													if(!staticUser.has("ap10") || staticUser.getString("ap10") == null || staticUser.getString("ap10").equals("") ) {
														if(Build.VERSION.RELEASE != null && !Build.VERSION.RELEASE.equalsIgnoreCase("") ) {
															String osVersion = "a_" + Build.VERSION.RELEASE;
															setTargetData2SP(context, "ap10", osVersion);
															staticUser.put("ap10", osVersion);
														}
													}
												} catch (Exception e) {
													// A failure here only skips the remaining target
													// keys; login still goes on to the save and the
													// cache update.
													Log.w("LiveOps", "Targeting data -Internal error: " + e.getMessage());
													e.printStackTrace();
												}

												// Sends whatever the block above staged, and still
												// runs if that block threw partway.
												saveTargetData(context);
												
												isOnLogin = false;
				
												try {
													UserPropertyCache cache = UserPropertyCache.getInstance();
													
													// The cache stores the snapshot, not the user, so it
													// holds the server state from before the target
													// values were applied.
													cache.setLastLoginTime(context);
													cache.setDeviceId(context, staticUser.getString("puid"));
													cache.setUserPropertiesCache(context, reflectLiveopsUserOnServer);
													LiveOpsLogger.logging(context, "LiveOps", "/users/login >> Updated UserPropertyCache successfully", Log.VERBOSE, true);
												} catch (Exception e) {
													LiveOpsLogger.logging(context, "LiveOps", "users/login >> UserPropertyCache Error: " + e.getMessage(), 0, true);
												}

												if(listener != null){
													listener.onConnectionResponse(true);
												}
				
											}catch (Exception e) {
												Log.e(TAG, "Exception raised while set staticUser: "+e.getMessage());
												isOnLogin = false;
												if(listener != null){
													listener.onConnectionResponse(false);
												}
											}
		
											isOnLogin = false;
										}
									});
								}else{
									Log.e(TAG, "LiveOpsUser login failed due to empty adInfo");
									isOnLogin = false;
									if (listener != null) {
										listener.onConnectionResponse(false);
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
								isOnLogin = false;
								if (listener != null) {
									listener.onConnectionResponse(false);
								}
							}

						}
					});
				}catch (Exception e) {
					Log.e("LiveOps", "Error: "+e.getMessage().toString());
					isOnLogin = false;
					if (listener != null) {
						listener.onConnectionResponse(false);
					}
				}
				
			}
		});
		
	}

	/**
	 * Sends the staged target values that differ from the server snapshot, with at most one
	 * request pending at a time. Calls made before login, or while a request is pending, return
	 * without sending or queuing. The staged values stay in the preferences file for the next
	 * call.
	 */
	public static void saveTargetData(final Context context){
		
		if(staticUser == null){
			Log.i("LiveOps", "Can not send Target data to LiveOps now. LiveOpsUser is null");
			return;
		}
		
		if(reflectLiveopsUserOnServer == null){
			Log.i("LiveOps", "Can not send Target data to LiveOps now. LiveOpsUser is null");
			return;
		}

		if(isOnsaveTargetData == true){
			IgawLogger.Logging(context, "LiveOps", "LiveOpsUser.savingTargetData() was already called.", Log.DEBUG);
			return;
		}

		isOnsaveTargetData = true;

		try {

			// A null result means a JSONException during the comparison, and an empty one means
			// nothing changed. In either case no request is made.
			final JSONObject jsonObj = convertTargetDataSP2JSONObject(context);

			if(jsonObj == null){
				isOnsaveTargetData = false;
				return;
			}else if (jsonObj.length() <= 0) {
				isOnsaveTargetData = false;
				return;
			}

			BackendRequestManager requestManager = BackendRequestManager.getBackendRequestManager();

			ILiveOpsHTTPSCallback callback = new ILiveOpsHTTPSCallback() {

				@Override
				public void callback(String response, Exception exception) {

					if(exception != null){
						Log.e(TAG, "! Failed to set targeting data: "+jsonObj.toString());
					}else{

						try {
							JSONObject jsonResponse = new JSONObject(response);

							int resultCode = jsonResponse.getInt("code");

							// On code 0 the snapshot is refreshed from the whole user response, so
							// the keys just sent stop counting as changes, and the property cache
							// is updated with it. Staged keys stay in the preferences file on
							// success.
							if(resultCode == 0){
								LiveOpsLogger.logging(context, TAG, "Targeting data is successfully set: "+jsonObj.toString(), Log.DEBUG);

								if(staticUser != null){
									try {
										reflectLiveopsUserOnServer = new JSONObject(staticUser.getResponse().toString());

										try {
											UserPropertyCache cache = UserPropertyCache.getInstance();
											cache.setDeviceId(context, staticUser.getString("puid"));
											cache.setUserPropertiesCache(context, reflectLiveopsUserOnServer);
											LiveOpsLogger.logging(context, "LiveOps", "/users/save >> Updated UserPropertyCache successfully", Log.VERBOSE, true);
										} catch (Exception e) {
											LiveOpsLogger.logging(context, "LiveOps", "users/save >> UserPropertyCache Error: " + e.getMessage(), 0, true);
										}

									} catch (JSONException e) {
										e.printStackTrace();
										Log.e("LiveOps", "@saveTargetData >> Error: "+e.getMessage().toString());
									}
								}

							}else{

								// A non-zero code drops the sent keys from the staging file, so
								// they are not sent again. A transport error or bad JSON leaves
								// them in place for the next call.
								Iterator<String> keys = jsonObj.keys();

								SharedPreferences pref = context.getSharedPreferences(LIVEOPS_TARGET_DATA_SP , Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pref.edit();

								String key = "";
								//remove sent keys from the target data sp
								while(keys.hasNext()){

									key = keys.next();

									editor.remove(key);

									LiveOpsLogger.logging(context, TAG, "Targeting data response code: "+resultCode+" >> Remove key: "+key, Log.DEBUG, false);

								}

								editor.apply();

							}

						} catch (Exception e) {
							LiveOpsLogger.logging(context, TAG, "Targeting data Response Exception: "+e.getMessage(), Log.DEBUG, true);
						}
					}

					// Reached for every response, success or not, so the next save can proceed.
					isOnsaveTargetData = false;
				}
			};

			try{
				// Uses the same id resolution as login, except that a mismatch between the stored
				// and device ids is not handled here: the stored id is sent.
				String currentAdid = LiveOpsCommonDAO.getInstance().getAdid(context);
				String currentDeviceADid = CoreIDDAO.getInstance().getGoogleAdId(context);

				if(currentAdid.equals("") && currentDeviceADid.equals("") == false){
					LiveOpsCommonDAO.getInstance().setAdid(context, currentDeviceADid);
					currentAdid = currentDeviceADid;
				}

				if(currentAdid.equals("") && currentDeviceADid.equals("") == true){
					Log.d("LiveOps", "@saveTargetData : adid is not avaialbe");
					isOnsaveTargetData = false;
					return;
				}

				requestManager.saveUser(context, currentAdid, jsonObj, callback);
			} catch (Exception e) {
				Log.e("LiveOpsUser", "Exception raised while set setTargetingData: "+e.getMessage());
				isOnsaveTargetData = false;
			}

		} catch (Exception e) {
			Log.e("LiveOps", "Fail to saveTargetData >> "+e.getMessage().toString());
			isOnsaveTargetData = false;
		}
	}

	/**
	 * Stages an int value. Null or empty keys are ignored, and any failure is only logged. The
	 * other overloads do the same for their own types.
	 */
	public static void setTargetData2SP(Context context, String key, int value){
		try{

			if(key != null && key.equals("") == false){
				updateTargetData2SP(context, key, value);
			}

		} catch (Exception e) {
			Log.e("LiveOpsUser", "Exception raised while set setTargetingData: "+e.getMessage());
		}
	}

	public static void setTargetData2SP(Context context, String key, long value){
		try{

			if(key != null && key.equals("") == false){
				updateTargetData2SP(context, key, value);
			}

		} catch (Exception e) {
			Log.e("LiveOpsUser", "Exception raised while set setTargetingData: "+e.getMessage());
		}
	}

	public static void setTargetData2SP(Context context, String key, float value){
		try{

			if(key != null && key.equals("") == false){
				updateTargetData2SP(context, key, value);
			}

		} catch (Exception e) {
			Log.e("LiveOpsUser", "Exception raised while set setTargetingData: "+e.getMessage());
		}
	}

	public static void setTargetData2SP(Context context, String key, boolean value){
		try{

			if(key != null && key.equals("") == false){
				updateTargetData2SP(context, key, value);
			}

		} catch (Exception e) {
			Log.e("LiveOpsUser", "Exception raised while set setTargetingData: "+e.getMessage());
		}
	}

	public static void setTargetData2SP(Context context, String key, String value){
		try{
			if(key != null && key.equals("") == false){
				updateTargetData2SP(context, key, value);
			}

		} catch (Exception e) {
			Log.e("LiveOpsUser", "Exception raised while set setTargetingData: "+e.getMessage());
		}
	}

	/**
	 * The runtime type of value picks the typed setter. A null String matches no branch, and
	 * nothing is written for it. commit writes synchronously, so the value is on disk before a
	 * later saveTargetData reads the file.
	 */
	private static void updateTargetData2SP(final Context context, String key, Object value){
		LiveOpsLogger.logging(context, "LiveOps", "@updateTargetData2SP: " + "key = "+key + " ,value = " + value, Log.DEBUG, true);

		SharedPreferences pref = context.getSharedPreferences(LIVEOPS_TARGET_DATA_SP , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		if(value instanceof String){

			editor.putString(key, (String)value);

		}else if (value instanceof Integer){

			editor.putInt(key, (Integer)value);

		}else if (value instanceof Long){

			editor.putLong(key, (Long)value);

		}else if (value instanceof Float){

			editor.putFloat(key, (Float)value);

		}else if (value instanceof Boolean){

			editor.putBoolean(key, (Boolean)value);

		}

		editor.commit();
	}

	/**
	 * Builds the JSON body for saveTargetData from every staged entry. A key is included when the
	 * snapshot lacks it or holds a different value, and each included value is also put into the
	 * current user. The caller must already have checked that the snapshot is non-null. Any
	 * JSONException, such as a snapshot value that cannot be read as the staged type, makes the
	 * whole result null.
	 */
	private static JSONObject convertTargetDataSP2JSONObject(Context context){
		JSONObject jsonObj = new JSONObject();

		SharedPreferences pref = context.getSharedPreferences(LIVEOPS_TARGET_DATA_SP, Context.MODE_PRIVATE);

		Map targetDataMap = pref.getAll();
		try {
			Iterator iter = targetDataMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry mEntry = (Map.Entry) iter.next();

				Object o = mEntry.getValue();
				String key = (String)mEntry.getKey();
				//add to jsonobject, only if data is changed.
				if(o instanceof String){

					if(reflectLiveopsUserOnServer.has(key)){

						if(reflectLiveopsUserOnServer.getString(key).equals(o) == false){

							jsonObj.put(key, (String)o);

							if(getLiveOpsUser() != null){
								getLiveOpsUser().put(key, (String)o);
							}

						}
					}else{

						jsonObj.put(key, (String)o);
						if(getLiveOpsUser() != null){
							getLiveOpsUser().put(key, (String)o);
						}


					}
				}else if (o instanceof Integer){

					if(reflectLiveopsUserOnServer.has(key)){
						if(reflectLiveopsUserOnServer.getInt(key) != (Integer)o){
							jsonObj.put(key, (Integer)o);

							if(getLiveOpsUser() != null){
								getLiveOpsUser().put(key, (Integer)o);
							}

						}
					}else{
						jsonObj.put(key, (Integer)o);

						if(getLiveOpsUser() != null){
							getLiveOpsUser().put(key, (Integer)o);
						}

					}
				}else if (o instanceof Long){
					if(reflectLiveopsUserOnServer.has(key)){
						if(reflectLiveopsUserOnServer.getLong(key) != (Long)o){
							jsonObj.put(key, (Long)o);

							if(getLiveOpsUser() != null){
								getLiveOpsUser().put(key, (Long)o);
							}

						}
					}else{

						jsonObj.put(key, (Long)o);

						if(getLiveOpsUser() != null){
							getLiveOpsUser().put(key, (Long)o);
						}

					}
				}else if (o instanceof Float){

					Float floatValue = (Float)o;
					// The float goes through its decimal string, so the double keeps the short
					// form. For example, 0.1f becomes 0.1 instead of 0.10000000149011612, and both
					// the comparison and the sent value use 0.1.
					double doubleTargetData = new BigDecimal(String.valueOf(floatValue)).doubleValue();

					if(reflectLiveopsUserOnServer.has(key)){
						if(reflectLiveopsUserOnServer.getDouble(key) != doubleTargetData){

							jsonObj.put(key, doubleTargetData);

							if(getLiveOpsUser() != null){
								getLiveOpsUser().put(key, Double.valueOf(doubleTargetData));
							}

						}
					}else{

						jsonObj.put(key, doubleTargetData);

						if(getLiveOpsUser() != null){
							getLiveOpsUser().put(key, Double.valueOf(doubleTargetData));
						}

					}
				}else if (o instanceof Boolean){

					boolean boolValue = (Boolean)o;

					if(reflectLiveopsUserOnServer.has(key)){

						if(reflectLiveopsUserOnServer.getBoolean(key) != boolValue){
							jsonObj.put(key, (Boolean)o);

							if(getLiveOpsUser() != null){
								getLiveOpsUser().put(key, (Boolean)o);
							}

						}
					}else{

						jsonObj.put(key, (Boolean)o);

						if(getLiveOpsUser() != null){
							getLiveOpsUser().put(key, (Boolean)o);
						}

					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObj = null;
		}

		return jsonObj;
	}

	/**
	 * Fetches popup info through the request manager; the results go straight to listener.
	 */
	public static void getPopUps(Context context, LiveOpsPopupResourceEventListener listener){
		BackendRequestManager requestManager = BackendRequestManager.getBackendRequestManager();

		requestManager.getPopupInfo(context, listener);
	}
}
