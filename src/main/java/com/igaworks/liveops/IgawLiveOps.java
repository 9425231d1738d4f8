package com.igaworks.liveops;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.impl.InternalAction;
import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.dao.LiveOpsCommonDAO;
import com.igaworks.liveops.dao.PopupClickRestoreDAO;
import com.igaworks.liveops.dao.RestoreUpdateConversionDAO;
import com.igaworks.liveops.livepopup.LiveDialogContentsCreator;
import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.igaworks.liveops.livepopup.PopUpHandler;
import com.igaworks.liveops.model.LiveOpsPopupCampaign;
import com.igaworks.liveops.net.PopupTrackingHttpManager;
import com.igaworks.liveops.pushservice.ConnectionEventListener;
import com.igaworks.liveops.pushservice.LiveOpsGCMPushEnableEventListener;
import com.igaworks.liveops.pushservice.LiveOpsNotificationCallback;
import com.igaworks.liveops.pushservice.LiveOpsPushService;
import com.igaworks.liveops.pushservice.RegistrationIdEventListener;
import com.igaworks.liveops.pushservice.fcm.LiveOpsFcmIIDManager;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.liveops.utils.LiveOpsUtils;
import bolts.Continuation;
import bolts.Task;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Static entry point for LiveOps. Most setters queue their work on IgawCommon.igawPubQueue and
 * return at once. Exceptions are printed and swallowed, so callers never get an error back.
 */
public class IgawLiveOps {

	public static final String TAG = "LiveOps";
	private static Handler mHandler;
	private static int mRetry = 0;
	private static boolean isInitialized = false;

	public static final String LIVEOPS_DEEPLINK_URL_KEY = "com.igaworks.liveops.deepLinkUrl";
	public static final String LIVEOPS_DEEPLINK_JSON_KEY = "com.igaworks.liveops.deepLink";
	/**
	 * Initialize SDK when your app is started.
	 * @param context
	 */
	public static void initialize(final Context context) {
		try {
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					try {

						// The flag is read and set only inside tasks on igawPubQueue, so it
						// reflects initialize calls that have already run there. A repeat call
						// does not skip initialization; it runs it again after a delay.
						if (!isInitialized) {
                            LiveOpsPushService.initialize(context);
							isInitialized = true;
						} else {
							// This runs on its own thread so the 15000 ms sleep (15 s) does not
							// hold up later tasks on igawPubQueue.
							new Thread(new Runnable() {
								public void run() {

									try {
										Log.i(TAG, "LiveOps intialized already");
										Thread.sleep(15000);

										LiveOpsPushService.initialize(context);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialize SDK when your app is started.<br/>
	 * Use this method when more than one GCM sender is used in one app.
	 * @param context
	 * @param customer_senderIDs the multiple senderID for push, separated with ','. i.e "111111111,222222222"
	 */
	public static void initialize(final Context context, final String customer_senderIDs) {
		try {
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					try {

						if (!isInitialized) {
						    // A null or empty sender list falls back to the single-sender
						    // initialize. Only a non-empty string takes the multi-sender path and
						    // is logged.
						    if(customer_senderIDs == null || customer_senderIDs.equals("")){
                                LiveOpsPushService.initialize(context);
                            }else{
                                LiveOpsPushService.initialize(context, customer_senderIDs);
                                LiveOpsLogger.logging(context,TAG,"Multiple GCM senders feature is used.",Log.VERBOSE,true);
                            }
							isInitialized = true;
						} else {
							new Thread(new Runnable() {
								public void run() {

									try {
										Log.i(TAG, "LiveOps intialized already");
										Thread.sleep(15000);
                                        if(customer_senderIDs == null || customer_senderIDs.equals("")){
                                            LiveOpsPushService.initialize(context);
                                        }else{
                                            LiveOpsPushService.initialize(context, customer_senderIDs);
                                            LiveOpsLogger.logging(context,TAG,"Multiple GCM senders feature is used.",Log.VERBOSE,true);
                                        }
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Resends pending popup clicks, push-enable state and conversions, then sends targeting data.
     * @param context
     */
    public static void resume(final Context context) {

		try {
			// Connectivity is checked once, before the 3000 ms delay. If the device is offline at
			// call time, nothing is resent until the next resume.
			if (LiveOpsUtils.isNetworkConnected(context)) {

				Task.delay(3000).continueWith(new Continuation<Void, Void>() {

					@Override
					public Void then(Task<Void> arg0) throws Exception {
						try{
							// Each stored entry is a JSON string with the keys "ck", "spaceId" and
							// "campaignId". A malformed entry or a missing key throws and skips
							// the rest of the list. The push-enable and conversion steps below
							// still run because this block has its own catch.
							ArrayList<String> restoreList = PopupClickRestoreDAO.getRestoreConversionList(context);
							final PopupTrackingHttpManager popupTrackManager = new PopupTrackingHttpManager();
							if(restoreList != null && restoreList.size() > 0){


								for(String json_str:restoreList){

									JSONObject obj = new JSONObject(json_str);

									String ck = obj.getString("ck");
									String spaceId = obj.getString("spaceId");
									String campaignId = obj.getString("campaignId");
									popupTrackManager.trackPopupClick(context, ck, spaceId, campaignId);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
							Log.e(TAG, "onLiveOpsResume >> PopupClickRestoreDAO Error: " + e.getMessage());
						}

						// The temporary flag marks a push-enable value stored locally but not yet
						// confirmed by the server. It is cleared only on success, so every resume
						// resends it until one attempt succeeds.
						boolean hasTemportyGcmPushEnable = LiveOpsCommonDAO.getInstance().hasTemporaryGcmPushEnable(context);
						if(hasTemportyGcmPushEnable){

							Log.d(TAG, "On LiveOps Resume: hasTemporaryGcmPushEnable = " + hasTemportyGcmPushEnable);
							boolean value = LiveOpsCommonDAO.getInstance().getLocalPushEnable(context);
							enableService(context, value, new LiveOpsGCMPushEnableEventListener() {

								@Override
								public void onEnableService(boolean isSuccess) {
									if(isSuccess){
										LiveOpsCommonDAO.getInstance().clearTemportyGcmPushEnable(context);
									}else{
										Log.d(TAG, "OnLiveOpsResume >> Fail to update value. SDK will retry to send enableService later");
									}
								}
							});
						}

					    LiveOpsPushService.resume(context);

						// saveTargetData checks connectivity again itself and drops the request if
						// offline.
						saveTargetData(context);

						if(RestoreUpdateConversionDAO.getInstance().needRestore(context)){
							InternalAction.NETWORK_EXECUTOR.execute(new Runnable() {

								@Override
								public void run() {
									// needRestore is checked again on the network thread because
									// the stored state may have changed since the task was queued.
									if(RestoreUpdateConversionDAO.getInstance().needRestore(context)){
										int retry = RestoreUpdateConversionDAO.getInstance().getRetryTime(context);
										// Only a retry count of 1 to 3 resends the conversion. A
										// count of 0, 4 or more clears the stored ck and subCK
										// instead, for example retry 4 leads to clear().
										if(retry < 4 && retry > 0){
											long ck = RestoreUpdateConversionDAO.getInstance().getCK(context);
											long subCK = RestoreUpdateConversionDAO.getInstance().getSubCK(context);
											LiveOpsUser.updateConversion(context, ck, subCK);
										}else{
											RestoreUpdateConversionDAO.getInstance().clear(context);
										}
									}
								}
							});
						}

						return null;
					}

				}, Task.BACKGROUND_EXECUTOR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call SaveTargetData API.
	 * @param context
	 */
	private static void saveTargetData(final Context context) {
		try{
            if(LiveOpsUtils.isNetworkConnected(context)){
                InternalAction.NETWORK_EXECUTOR.execute(new Runnable() {

                    @Override
                    public void run() {
                        LiveOpsUser.saveTargetData(context);
                    }
                });
            }else{
                Log.d(TAG, "saveTargetData >> You are offline");
            }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Call this method for flush all thing to server.
	 * @param context
	 */
	public static void flush(final Context context){
		try{ 
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					try{
						saveTargetData(context);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Set data for targeting.<br/>
	 * The value is kept in SharedPreference and on the current LiveOps user.<br/>
	 * Notice: the data is not sent to server immediately. Call flush to send it.
	 * @param key
	 * @param value
	 */
	public static void setTargetingData(final Context context, final String key, final String value){
		try{
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					try{
						// Only this overload checks the value, because the others take primitives.
						// A null or empty key is ignored without any log.
						if(key != null && !key.equals("") && value != null){
							// The value goes to SharedPreferences first, so it is kept even when
							// no LiveOps user exists yet. The in-memory user is updated only if
							// one is present.
							LiveOpsUser.setTargetData2SP(context, key, value);

							if(LiveOpsUser.getLiveOpsUser() != null){
								LiveOpsUser.getLiveOpsUser().put(key, value);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Set data for targeting.<br/>
	 * The value is kept in SharedPreference and on the current LiveOps user.<br/>
	 * Notice: the data is not sent to server immediately. Call flush to send it.
	 * @param key
	 * @param value
	 */
	public static void setTargetingData(final Context context, final String key, final int value){
		try{
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					try{
						if(key != null && !key.equals("")){

							LiveOpsUser.setTargetData2SP(context, key, value);

							if(LiveOpsUser.getLiveOpsUser() != null){
								LiveOpsUser.getLiveOpsUser().put(key, value);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Set data for targeting.<br/>
	 * The value is kept in SharedPreference and on the current LiveOps user.<br/>
	 * Notice: the data is not sent to server immediately. Call flush to send it.
	 * @param key
	 * @param value
	 */
	public static void setTargetingData(final Context context, final String key, final long value){
		try{
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					try{
						if(key != null && !key.equals("")){
							LiveOpsUser.setTargetData2SP(context, key, value);

							if(LiveOpsUser.getLiveOpsUser() != null){
								LiveOpsUser.getLiveOpsUser().put(key, value);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Set data for targeting.<br/>
	 * The value is kept in SharedPreference and on the current LiveOps user.<br/>
	 * Notice: the data is not sent to server immediately. Call flush to send it.
	 * @param key
	 * @param value
	 */
	public static void setTargetingData(final Context context, final String key, final float value){
		try{
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					try{
						if(key != null && !key.equals("")){
							LiveOpsUser.setTargetData2SP(context, key, value);
							// The float goes through its decimal string so the double keeps the
							// printed digits. For example, 0.1f is stored as 0.1 rather than
							// 0.10000000149011612.
							double floatValue = new BigDecimal(String.valueOf(value)).doubleValue();

							if(LiveOpsUser.getLiveOpsUser() != null){
								LiveOpsUser.getLiveOpsUser().put(key, floatValue);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Set data for targeting.<br/>
	 * The value is kept in SharedPreference and on the current LiveOps user.<br/>
	 * Notice: the data is not sent to server immediately. Call flush to send it.
	 * @param key
	 * @param value
	 */
	public static void setTargetingData(final Context context, final String key, final boolean value){
		try{
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					try{
						if(key != null && !key.equals("")){
							LiveOpsUser.setTargetData2SP(context, key, value);

							if(LiveOpsUser.getLiveOpsUser() != null){
								LiveOpsUser.getLiveOpsUser().put(key, value);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Set this value to true, if you want receive GCM notification.<br/>
	 * Set this value to false, if you don't want receive GCM notification.<br/>
	 *
	 * @param context
	 * @param enable
	 */
	public static void enableService(final Context context, final boolean enable){
		try{
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					try{
						// It is a no-op only when a value was stored before and equals the new
						// one. The first call always stores the value and sends it, whatever the
						// default would read.
						boolean oldValue = LiveOpsCommonDAO.getInstance().getLocalPushEnable(context);
						boolean isExist = LiveOpsCommonDAO.getInstance().hasLocalPushEnable(context);
						if(oldValue == enable && isExist){
							Log.i(TAG, "Current value is " + enable);

						}else{
							// Both values are stored before any network attempt. An offline or
							// failed send is then picked up by resume through the temporary flag.
							LiveOpsCommonDAO.getInstance().setLocalPushEnable(context, enable);
							LiveOpsCommonDAO.getInstance().setTemporaryGcmPushEnable(context, enable);

							if(LiveOpsUtils.isNetworkConnected(context)){
								// The send waits 3000 ms and then runs on
								// Task.BACKGROUND_EXECUTOR.
								Task.delay(3000).continueWith(new Continuation<Void, Void>() {

									@Override
									public Void then(Task<Void> arg0) throws Exception {

										enableService(context, enable, new LiveOpsGCMPushEnableEventListener() {

											@Override
											public void onEnableService(boolean isSuccess) {
												if(isSuccess){
													LiveOpsCommonDAO.getInstance().clearTemportyGcmPushEnable(context);
												}else{
													Log.d(TAG, "Fail to update value. SDK will retry to send enableService later");
												}
											}
										});

										return null;
									}

								}, Task.BACKGROUND_EXECUTOR);
							}else{
								Log.i(TAG, "Can not update enableService = " + enable + "when you are offline. SDK will retry later");
							}

						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Set this value to true, if you want receive GCM notification.<br/>
	 * Set this value to false, if you don't want receive GCM notification.<br/>
	 * The listener gets false when the request could not be made.
	 *
	 * @param context
	 * @param _isPush
	 * @param _listener
	 */
	@Deprecated
	private static void enableService(final Context context, final boolean _isPush, final LiveOpsGCMPushEnableEventListener _listener){
		try{
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					try{
						final String listenerAlert = _listener != null ? ">> With Listener" : ">> Without listener";
						Log.i(TAG, "enableService : " + _isPush + listenerAlert);
						LiveOpsPushService.enableService(context, _isPush, _listener);
					}catch(Exception e){
						// The failure callback is posted to the main looper, so listeners always
						// see it on the UI thread.
						Handler mHandler = new Handler(context.getMainLooper());
						try{
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(_listener != null)
										_listener.onEnableService(false);
								}
							});
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Cancel Local Push Event.
     * @param context
     * @param requestCode
     */
    public static void cancelClientPushEvent(final Context context, final int requestCode){
        try{
            LiveOpsPushService.cancelClientPushEvent(context, requestCode);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Create local Push Event.<br/>
     * If you want cancel this push request, you have to use same requestCode.
     * @param context
     * @param eventTime
     * @param message
     * @param requestCode
     * @param repeat
     */
    public static void setNormalClientPushEvent(final Context context, final long eventTime, final String message, final int requestCode, final boolean repeat){
        try{
            LiveOpsPushService.setNormalClientPushEvent(context, eventTime, message, requestCode, repeat);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Create local Push Event.<br/>
     * If you want cancel this push request, you have to use same requestCode.
     * @param context
     * @param eventTime
     * @param _contentTitle
     * @param _contentText
     * @param _bigTitle
     * @param _bigText
     * @param requestCode
     * @param repeat
     */
    public static void setBigTextClientPushEvent(final Context context, final long eventTime, final String _contentTitle, final String _contentText, final String _bigTitle, final String _bigText, final int requestCode, final boolean repeat){
        try{
            LiveOpsPushService.setBigTextClientPushEvent(context, eventTime, _contentTitle, _contentText, _bigTitle, _bigText, requestCode, repeat);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Create local Push Event.<br/>
     * If you want cancel this push request, you have to use same requestCode.
     * @param context
     * @param eventTime
     * @param _contentTitle
     * @param _contentText
     * @param _bigTitle
     * @param _bigPictureUrl
     * @param requestCode
     * @param repeat
     */
    public static void setBigPictureClientPushEvent(final Context context, final long eventTime, final String _contentTitle, final String _contentText, final String _bigTitle, final String _bigPictureUrl, final int requestCode, final boolean repeat){
        try{
            LiveOpsPushService.setBigPictureClientPushEvent(context, eventTime, _contentTitle, _contentText, _bigTitle, _bigPictureUrl, requestCode, repeat);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void setLiveOpsNotificationCallback(final LiveOpsNotificationCallback listener){
        try{
            LiveOpsPushService.setLiveOpsNotificationCallback(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onNewIntent(final Context context, final Intent intent){
        try{
            LiveOpsPushService.onNewIntent(context, intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	@Deprecated
	public static void setNotificationIconName(final Context context, final String smallIconName){
		try{
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					LiveOpsCommonDAO.getInstance().setNotificationIconName(context, smallIconName);

					if(smallIconName == null || smallIconName.equals("")){
						LiveOpsLogger.logging(context,TAG,"Notification icon image is set to empty. Use default icon",Log.VERBOSE,true);
					}else{
						LiveOpsLogger.logging(context,TAG,"Notification icon image is set to /res/drawable/"+smallIconName,Log.VERBOSE,true);
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Set Notification delivered from adBrix to be displayed using a different icon, color and largeicon for remapping.<br/>
	 * Icons used as Notification icons should be prepared in advanced.<br/>
	 * @param context
	 * @param _smallIcon : small icon name(ex: custom_icon) located in res/drawable<br/>
	 * @param _largeIcon : large icon name(ex: custom_icon)<br/>
	 * @param iconbackground_argb : background color of smallicon, -1 for none<br/>
	 */
	public static void setNotificationIconStyle(final Context context, String _smallIcon, String _largeIcon, final int iconbackground_argb){
		// Null names are turned into "" so the equals checks in the queued task cannot throw. An
		// empty small icon means the default icon; an empty large icon means no large icon.
		if(_smallIcon == null)
			_smallIcon = "";
		if(_largeIcon == null)
			_largeIcon = "";
		final String smallIcon = _smallIcon;
		final String largeIcon = _largeIcon;

		try{
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {

					try{
						LiveOpsCommonDAO.getInstance().setNotificationIconStyle(context, smallIcon, largeIcon, iconbackground_argb);

						if(smallIcon.equals("")){
							LiveOpsLogger.logging(context,TAG,"Notification icon image is set to empty. Use default icon",Log.VERBOSE,true);
						}else{
							LiveOpsLogger.logging(context,TAG,"Notification icon image is set to /res/drawable/"+smallIcon,Log.VERBOSE,true);
						}

						// -1 means no background color. Any other value is logged in hex, for
						// example 0xFFFF0000 logs "ffff0000".
						if(iconbackground_argb != -1){
							LiveOpsLogger.logging(context,TAG,"Notification icon background color code is set to "+Integer.toHexString(iconbackground_argb),Log.VERBOSE,true);
						}else{
							LiveOpsLogger.logging(context,TAG,"Notification icon background color code is set to -1.",Log.VERBOSE,true);
						}

						if(largeIcon.equals("")){
							LiveOpsLogger.logging(context,TAG,"Large notification icon image is set to empty. Not use large icon"+largeIcon,Log.VERBOSE,true);
						}else{
							LiveOpsLogger.logging(context,TAG,"Large notification icon image is set to igaworks/liveops/res/"+largeIcon,Log.VERBOSE,true);
						}

					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    public static void showPopUp(final Activity openerActivity, final String spaceKey, final LiveOpsDeepLinkEventListener listener){
        try{
            if(LiveOpsUtils.isNetworkConnected(openerActivity)){
                if(LiveOpsUser.getLiveOpsUser() != null){
                    PopUpHandler.checkAvailableCampaign(openerActivity, spaceKey, listener);
                }else{
                    Log.d(TAG, "LiveOpsUser is null. Waiting LiveOpsUser login >> Back-off");
                    // mRetry is static and shared by all pending showPopUp calls; it is reset when
                    // the user appears or the retries run out. Each call reposts on its own handler.
                    final Handler handler = mHandler = new Handler(openerActivity.getMainLooper());
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try{
                                if(LiveOpsUser.getLiveOpsUser() == null){
                                    mRetry++;
                                    Log.d(TAG, "Backoff retry time: " + mRetry);
                                    // This polls every 400 ms. mRetry 1 to 7 reposts, and the 8th
                                    // miss gives up, roughly 3.2 s after the call.
                                    if(mRetry < 8)
                                        handler.postDelayed(this, 400);
                                    else{
                                        mRetry = 0;
                                        mHandler = null;
                                        // After the polls run out, the SDK logs in with the user
                                        // id stored in this preference file and shows the popup
                                        // only if that login succeeds.
                                        SharedPreferences spLiveDemo = openerActivity.getSharedPreferences("persistantDemoForTracking", Context.MODE_PRIVATE);
                                        final String usn = spLiveDemo.getString("userId", "");

                                        // With no stored user id or no connection, nothing is
                                        // shown and the listener is not called.
                                        if(usn.equals("")||!LiveOpsUtils.isNetworkConnected(openerActivity)){
                                            Log.d(TAG, "LiveOpsUser is still null. Call IgawCommon.setUserId(SOME_ID) before calling showPopup api");
                                        }else{
                                            InternalAction.NETWORK_EXECUTOR.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d(TAG, "Auto retry to login and checkAvailableCampaign");
                                                    LiveOpsUser.login(openerActivity, usn, new ConnectionEventListener(){

                                                        @Override
                                                        public void onConnectionResponse(boolean isSuccess) {
                                                            // A failed login shows no popup and does not call
                                                            // the listener.
                                                            if(isSuccess){
                                                                PopUpHandler.checkAvailableCampaign(openerActivity, spaceKey, listener);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                }else{
                                    mRetry = 0;
                                    PopUpHandler.checkAvailableCampaign(openerActivity, spaceKey, listener);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }
                    }, 400);
                }
            }else{
                Log.d(TAG, "showPopUp >> You are offline");
            }
        }catch(Exception e){
            Log.e(TAG, "Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

	public static void requestPopupResource(final Context context, final LiveOpsPopupResourceEventListener listener){
		try{
			if(LiveOpsUtils.isNetworkConnected(context)){
				LiveOpsUser.getPopUps(context, listener);
			}else{
				Log.d(TAG, "requestPopupResource >> You are offline");
			}
		}catch(Exception e){
			Log.e(TAG, "Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

    public static void destroyPopup(){
        try{
            PopUpHandler.closePopup();
            LiveDialogContentsCreator.popup_webview = null;

            // If campaigns are queued, the first one is removed before it is shown. It reuses the
            // previous opener, placement type, space id and callback.
            if(PopUpHandler.currentPopupCpList != null && PopUpHandler.currentPopupCpList.size() > 0){

                LiveOpsPopupCampaign cp = PopUpHandler.currentPopupCpList.get(0);
                PopUpHandler.currentPopupCpList.remove(0);

                PopUpHandler.showPopup(PopUpHandler.dialogOpenner, PopUpHandler.currentPlacementType, PopUpHandler.currentSpaceId, cp, PopUpHandler.callback);
            }else{
                PopUpHandler.currentPopupCp = null;
                PopUpHandler.dialogOpenner = null;
                PopUpHandler.currentPopupCpList = null;
                if(PopUpHandler.popupDialog != null){
                    PopUpHandler.popupDialog.dismiss();
                }
                PopUpHandler.popupDialog = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike destroyPopup, this discards queued campaigns instead of showing the next one.
     */
    public static void destroyAllPopups(){
        try{
            PopUpHandler.closePopup();
            LiveDialogContentsCreator.popup_webview = null;
            PopUpHandler.currentPopupCp = null;
            PopUpHandler.dialogOpenner = null;
            PopUpHandler.currentPopupCpList = null;
            if(PopUpHandler.popupDialog != null){
                PopUpHandler.popupDialog.dismiss();
            }
            PopUpHandler.popupDialog = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void setCustomNotificationFlag(final Context context, final boolean isCustomNotification){
        try{
            IgawCommon.igawPubQueue.execute(new Runnable() {
                @Override
                public void run() {
                    // With the flag set to true, the SDK builds no notification for pushes, as the
                    // log below states.
                    LiveOpsCommonDAO.getInstance().setUseCustomNotificationFlag(context, isCustomNotification);
                    if(isCustomNotification){
                        Log.i(TAG, "You set custom Notification Flag to true. LiveOps SDK will not generate notification. You have to do it yourself.");
                    }else{
                        Log.i(TAG, "You set custom Notification Flag to false. LiveOps SDK will generate notification for you.");
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Set listener for receiving the registration id.
	 *
	 * @param listener
	 */
	public static void setRegistrationIdEventListener(RegistrationIdEventListener listener) {
		try{
			LiveOpsPushService.setRegistrationIdEventListener(listener);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void setLiveOpsPopupEventListener(LiveOpsPopupEventListener mLiveOpsPopupEventListener)
	{
		try
		{
			// This replaces any earlier listener; only one is held at a time.
			PopUpHandler.mLiveOpsPopupEventListener = mLiveOpsPopupEventListener;		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Set priority and lock screen visibility of notification
	 * Refer notification priority: http://developer.android.com/reference/android/support/v4/app/NotificationCompat.html#PRIORITY_DEFAULT
	 *
	 * @param context
	 * @param priority The notification priority, in range [-2, 2].
	 * @param visibility The lock screen visibility for the notification, in range [-1, 1].
	 *
	 */
	public static void setNotificationOption(final Context context, final int priority, final int visibility) {
		try{
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					// Each option is validated and stored on its own, so an out-of-range priority
					// does not stop a valid visibility from being saved. Priority takes -2 to 2
					// and visibility takes -1 to 1.
					if (priority < NotificationCompat.PRIORITY_MIN || priority > NotificationCompat.PRIORITY_MAX) {
						Log.e(TAG, "Invalid PRIORITY CODE. Value must be in range [-2, 2]. Pls see: http://developer.android.com/reference/android/support/v4/app/NotificationCompat.html#PRIORITY_DEFAULT");
					} else {
						LiveOpsLogger.logging(context, TAG, "setNotificationOption priority = " + priority, Log.DEBUG, true);
						LiveOpsCommonDAO.getInstance().setPriorityNotiOption(context, priority);
					}

					if (visibility < NotificationCompat.VISIBILITY_SECRET || visibility > NotificationCompat.VISIBILITY_PUBLIC) {
						Log.e(TAG, "Invalid VISIBILITY CODE. Value must be in range  [-1, 1]. Pls see: http://developer.android.com/reference/android/support/v4/app/NotificationCompat.html#VISIBILITY_PUBLIC ");
					} else {
						LiveOpsLogger.logging(context, TAG, "setNotificationOption visibility = " + visibility, Log.DEBUG, true);
						LiveOpsCommonDAO.getInstance().setVisibilityNotiOption(context, visibility);
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * StackingNotification: collecting several notifications to be a group<br/>
	 * To use this feature: we need 2 steps <br/>
	 * 1: enable this feature: pass useStacking = true<br/>
	 * 2: enable the title of notification: useTitleForStacking = true<br/>
	 *
	 * @param context
	 * @param useStacking	true: enable the StackingNotification feature
	 * @param useTitleForStacking
	 * @param ContentTitle
	 * @param ContentText
	 * @param bigContentTitle
	 * @param bigContentSummaryText
	 *
	 */
	public static void setStackingNotificationOption(final Context context, final boolean useStacking, final boolean useTitleForStacking, final String ContentTitle, final String ContentText, final String bigContentTitle, final String bigContentSummaryText) {
		try {
			IgawCommon.igawPubQueue.execute(new Runnable() {
				@Override
				public void run() {
					// Nulls become "" only in this log line; the DAO receives the original values.
					LiveOpsLogger.logging(context, TAG, String.format("setStackingNotificationOption >> useStacking: %b, useTitleForStacking: %b, ContentTitle: %s, ContentText: %s, bigContentTitle: %s, bigContentSummaryText: %s", useStacking, useTitleForStacking, ContentTitle == null ? "" : ContentTitle, ContentText == null ? "" : ContentText, bigContentTitle == null ? "" : bigContentTitle, bigContentSummaryText ==null ? "": bigContentSummaryText), Log.DEBUG, true);
					LiveOpsCommonDAO.getInstance().setStackingNotificationOption(context, useStacking, useTitleForStacking, ContentTitle, ContentText, bigContentTitle, bigContentSummaryText);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 	@Brief: register information to notification channel
	 * 	@params:
	 * 	@param channelId - A String ID that is unique to your package for creating a notification channel.
	 * 	@param channelName - user-visible name of this channel (that the user will see).
	 * 	@param enableVibration	- Boolean, if vibration is enable or not.
	 * 	@param	enableLights - Boolean, if light is enable or not.
	 *
	 * 	@sample: IgawLiveOps.setNotificationChannel(this, "little Channel Id", "little Channel Name", true, true);
	 */
	public static void setNotificationChannel(final Context context, String channelId, String channelName, boolean enableVibration, boolean enableLights) {
		try {
			// This runs on the caller's thread, unlike the queued setters above.
			LiveOpsCommonDAO.getInstance().setNotificationChannel(context, channelId, channelName, enableVibration, enableLights);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Register client FCM's token to igaworks FCM server for push building.
	 */
	public static void registerFCMToken(Context context, String token) {
		// There is no try/catch here, so exceptions from updateFcmToken reach the caller.
		LiveOpsFcmIIDManager manager = new LiveOpsFcmIIDManager();
		manager.updateFcmToken(context, token);
	}
}
