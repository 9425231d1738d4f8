/*
 * Reports a user's click on a popup campaign to a tracking endpoint, at most once per conversion
 * key in each process, and does the work off the caller's thread. trackPopupClick first checks the
 * in-memory key list. Then, on the shared network executor, it reads the campaign's saved history
 * to set the doConversion flag, reads a stored user id, waits for the advertising id, and posts
 * the request on a thread of its own. A non-empty response marks the campaign's history row as
 * converted. A null or empty response, or an exception in the callback, stores the click's keys
 * through restoreConversion instead.
 */
package com.igaworks.liveops.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;
import com.igaworks.core.IgawLogger;
import com.igaworks.core.RequestParameter;
import com.igaworks.impl.InternalAction;
import com.igaworks.interfaces.HttpCallbackListener;
import com.igaworks.liveops.dao.PopupClickRestoreDAO;
import com.igaworks.liveops.dao.PopupHistoryDAO;
import com.igaworks.liveops.model.PopupHistoryModel;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.net.CommonHttpManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupTrackingHttpManager extends CommonHttpManager {

	/**
	 * Holds the conversion keys already handed to trackPopupClick in this process. A key is added
	 * before any network work and nothing here removes it, so a second click with the same key is
	 * skipped even if the first send failed.
	 */
	public static List<String> TempProcessedConversionList = new ArrayList<String>();

	/**
	 * ck is both the dedupe key and the "ck" request field, while spaceId and campaignId select
	 * the history row that is read before the send and updated after it.
	 */
	public void trackPopupClick(final Context context, final String ck, final String spaceId, final String campaignId){

		if(!(TempProcessedConversionList.contains(ck))) {
			// The key is added on the caller's thread before the task is queued, so a repeat call
			// made while the first task is still running is already skipped.
			TempProcessedConversionList.add(ck);

			InternalAction.NETWORK_EXECUTOR.execute(new Runnable(){
				@Override
				public void run() {
					try {
						LiveOpsLogger.logging(context, "LiveOps", String.format("TrackPopupClick at space key = %s campaign key = %s", spaceId, campaignId), Log.DEBUG, true);

						PopupHistoryDAO dao = PopupHistoryDAO.getDAO(context);
						PopupHistoryModel model = dao.getSingleCampaignHistory(spaceId, campaignId);
						// Starts as true, so a campaign with no history row, or one whose flag is
						// not 1, is sent with doConversion=true; a stored flag of 1 sends
						// doConversion=false.
						boolean doConversion = true;

						if(model != null){
							if(model.getIsDoConversionTrue() == 1){
								doConversion = false;
							}
						}

						if(doConversion) {
							LiveOpsLogger.logging(context, "LiveOps", String.format("TrackPopupClick for the first time at space key = %s campaign key = %s doConversion = true", spaceId, campaignId), Log.VERBOSE, true);
						}else{
							LiveOpsLogger.logging(context, "LiveOps", String.format("TrackPopupClick at space key = %s campaign key = %s doConversion = false", spaceId, campaignId), Log.VERBOSE, true);
						}

						// Falls back to an empty string when the preference file has no userId, so
						// the usn field is present in every request.
						String _usn = "";
						SharedPreferences sharedPref = context.getSharedPreferences("persistantDemoForTracking", Context.MODE_PRIVATE);
						if(sharedPref != null) {
							String userId = sharedPref.getString("userId", null);
							if (userId != null){
								_usn = userId;
							}
						}

						final String _usn_ = _usn;
						final boolean _doConversion = doConversion;
						// The advertising id arrives through a callback, so the request is built
						// inside it; the final copies carry the flag and the user id into the
						// callback.
						DeviceIDManger.getInstance(context).getAndroidADID(context, new AdvertisingIdClient.ADIDCallbackListener() {
							@Override
							public void onResult(AdvertisingIdClient.AdInfo idInfo) {
								// Without an advertising id nothing is sent and nothing is
								// restored, and the key stays in the processed list.
								if (idInfo != null) {
									RequestParameter rhp = RequestParameter.getATRequestParameter(context);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("ak", rhp.getAppkey());
									map.put("ck", ck);
									map.put("agreement_key", idInfo.getId());
									map.put("usn", _usn_);
									map.put("doConversion", String.valueOf(_doConversion));

									// The POST runs on a dedicated daemon thread, so the
									// advertising id callback returns without waiting for the
									// network.
									Thread sendThread = new HttpsUrlConnectionThreadForLiveOps(
											context,
											HttpsUrlConnectionThreadForLiveOps.POST,
											"https://api.service.example/v1/referrallink/noticelink",
											map,
											new HttpCallbackListener() {
										@Override
										public void callback(final String response) {
											try {

												// A "302" response and any other non-empty response
												// both mark the campaign converted, so the next
												// click on it is sent with doConversion=false.
												if(response != null && response.equals("302")){
													IgawLogger.Logging(context, "LiveOps", "Popupup click tracking: "+response, Log.VERBOSE, true);
													PopupHistoryDAO dao = PopupHistoryDAO.getDAO(context);
													dao.updateDoConversionTrueCol(spaceId, campaignId);
												}else if(response != null && !response.equals("")) {
													IgawLogger.Logging(context, "LiveOps", "Popupup click tracking: "+response, Log.VERBOSE, true);
													PopupHistoryDAO dao = PopupHistoryDAO.getDAO(context);
													dao.updateDoConversionTrueCol(spaceId, campaignId);
												}else{
													// A null or empty response counts as no answer, so
													// the row is left unmarked and the click is handed
													// to restoreConversion.
													IgawLogger.Logging(context, "LiveOps", "Popupup click tracking: no response", Log.DEBUG, true);
													restoreConversion(context, ck, spaceId, campaignId);
												}

											}catch(Exception e){
												e.printStackTrace();
												IgawLogger.Logging(context, "IGAW_QA", "trackPopupClick Error : "+e.getMessage(), 0);
												restoreConversion(context, ck, spaceId, campaignId);
											}
										}
									},
											false,
											false);

									sendThread.setDaemon(true);
									sendThread.start();
								} else {
									Log.e("LiveOps", "@trackPopupClick: google_ad_id is null");
								}
							}
						});

					} catch(Exception e){
						Log.e("LiveOps", "trackPopupClick Error: "+e.getMessage());
						e.printStackTrace();
					}
				}
			});
		} else {
			Log.d("LiveOps", "PopupTrackingHttpManager >> conversionKey " + ck + " exists in cache >> Skip");
		}
	}

	/**
	 * Stores the click as a JSON object holding ck, spaceId and campaignId, keyed by the current
	 * time in milliseconds as a decimal string. If a put fails, the object is still stored with
	 * whichever keys were set before the failure.
	 */
	private void restoreConversion(Context context, String ck, String spaceId, String campaignId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("ck", ck);
			obj.put("spaceId", spaceId);
			obj.put("campaignId", campaignId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PopupClickRestoreDAO.addRestoreConversion(context, ""+new Date().getTime(), obj.toString());
	}
}
