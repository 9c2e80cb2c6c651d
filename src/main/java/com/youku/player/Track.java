/*
 * Gathers playback timing statistics in static fields and reports them as begin and end view URLs,
 * analytics play actions and custom timing events. In the usual order, playRequest opens a session
 * and starts the load clock, and the fetch and ad callbacks record how long the playlist, ad info
 * and pre-roll ads took. Then onPlayStart sends the begin report and starts the play clock through
 * play, and onRealVideoFirstLoadEnd reports the first load and enables stall tracking.
 * onPlayLoadingStart/End and onVideoIndexUpdate collect stalls per slice, and onPlayEnd or
 * forceEnd sends the end report and resets the state through init. Because every field is static,
 * only one playback can be tracked at a time.
 */
package com.youku.player;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.youku.analytics.data.PlayActionData;
import com.youku.player.base.IMediaPlayerDelegate;
import com.youku.player.config.MediaPlayerConfiguration;
import com.youku.player.goplay.Profile;
import com.youku.player.module.VideoUrlInfo;
import com.youku.player.util.AnalyticsWrapper;
import com.youku.player.util.PlayerUtil;
import com.youku.player.util.SessionUnitil;
import com.youku.player.util.URLContainer;
import com.youku.statistics.IRVideoWrapper;
import com.youku.statistics.StatisticsTask;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class Track {
	public static String TAG = "com.adapt.youku.Track";
	
	/**
	 * Armed by playRequest or play and cleared by onRealVideoFirstLoadEnd, so the first-load
	 * report is sent at most once per play; the ad callbacks only record times while it is set.
	 */
	public static boolean trackLoadingToPlayStart = false;
	private static long loadingToPlayStartTime;//视频开始加载的时间点
	/**
	 * Three minutes in milliseconds; onPlayLoadingEnd drops any stall longer than this.
	 */
	private static final long MAX_LOADINGTIME = 3 * 60 * 1000;
	private static long playStartedTime = 0;//video run start
	private static boolean isCompleted = false;
	private static boolean stageStarted = false;//是否开始
	private static long playTime = 0;//play总时间
	/**
	 * When true, onPlayLoadingStart/End record stalls; it is switched off during a quality change
	 * so switch buffering is not counted as a stall.
	 */
	private static boolean trackPlayLoading = false;
	private static long playLoadingStartTime = 0;//loading start
	private static long playLoadingPosition = 0;
	/**
	 * Accumulates "positionSeconds,durationMs|" entries, one per accepted stall, sent as
	 * play_load_events.
	 */
	private static String playLoadingEvents = "";
	public static int height;
	private static long beforeDuration;//进入播放流程开始到真实视频开播的时间差
	public static int width;
	/**
	 * Pipe-separated epoch seconds of each stall start, sent as play_rates.
	 */
	private static String playLoadingStartLocalTime = "";
	private static int videoQualityToSDTimes = 0;
	private static long videoQualityToSDLoadingTime = 0;
	private static int videoQualityToHDTimes = 0;
	private static long videoQualityToHDLoadingTime = 0;
	private static int videoQualityToHD2Times = 0;
	private static long videoQualityToHD2LoadingTime = 0;
	public static boolean isRealVideoStarted = false;
	
	private static boolean trackChangeVideoQualtiy = false;
	private static long changeVideoQualityStartTime = 0L;
	
	public static boolean mIsChangingLanguage = false;
	//是否播放开始
	private static boolean mIsPlayStarted = false;
	
	//前贴广告开始 结束的时间
	private static long mAdStartTime = 0L;
	private static long mAdEndTime = 0L;
	private static long mADBeforeDuration = 0;
	private static long mADDuration = 0;
	public static boolean mIsOnSeek = false;
	
	/**
	 * Marks that playRequest (or play itself) has already reset the counters for this play, so
	 * play does not reset them again.
	 */
	private static boolean misRequestCalled = false;
	private static long mGetAdvTime=0L,mGetAdvDuration=0L;
	private static long mGetPlayListDuration=0L;
	private static String mCurrentPlaySlice="";
	/**
	 * Maps each slice key to "format,key," plus a trailing 1 once a stall happens in it; insertion
	 * order keeps play_experience in the order slices were first seen.
	 */
	private static LinkedHashMap<String, String> mVideoSlices = new LinkedHashMap<String, String>();
	//上次播放的视频清晰度，默认为标清
	private static int mLastPlayQuality = 2;
	/**
	 * Set by changeVideoQualityOnError so the end report uses mLastPlayQuality instead of the
	 * quality the failed switch left in videoInfo.
	 */
	private static boolean isChangeQualityError;
	//记录上次发送的clb
	private static long lastPlayClb = 0;

	/**
	 * Resets all per-play counters and timers. It leaves mIsPlayStarted, misRequestCalled,
	 * mIsChangingLanguage and lastPlayClb unchanged; clear and forceEnd reset the first two
	 * themselves.
	 */
	public static void init() {
		trackLoadingToPlayStart = false;
		loadingToPlayStartTime =0;
		playStartedTime = 0;
		isCompleted = false;
		trackPlayLoading = false;
		playLoadingStartTime = 0;
		playLoadingPosition = 0;
		playLoadingEvents = "";
		playLoadingStartLocalTime = "";
		beforeDuration = 0;
		stageStarted = false;
		videoQualityToSDTimes = 0;
		videoQualityToHDTimes = 0;
		videoQualityToHD2Times = 0;
		videoQualityToSDLoadingTime = 0;
		videoQualityToHDLoadingTime = 0;
		videoQualityToHD2LoadingTime = 0;
		trackChangeVideoQualtiy = false;
		changeVideoQualityStartTime = 0L;
		isRealVideoStarted = false;
		mAdStartTime = 0;
		mAdEndTime = 0;
		mADBeforeDuration = 0;
		mADDuration = 0;
		mGetAdvTime=0L;
		mGetPlayListDuration = 0L;
		mGetAdvDuration = 0L;
		
		mVideoSlices.clear();
		mCurrentPlaySlice = "";
		mLastPlayQuality = 2;
		isChangeQualityError = false;
		playTime = 0;
	}

	/**
	 * 真实视频第一次加载loading结束
	 */
	public static void onRealVideoFirstLoadEnd(Context context,String vid) {
		// When Profile.from is 2 or 3, no load timing is reported.
		if(Profile.from == 3 || Profile.from == 2){
			return;
		}
		if (trackLoadingToPlayStart) {
			trackLoadingToPlayStart = false;
			long videoload;
			
			// If a pre-roll ad ended, the load time is counted from the ad end. Otherwise it runs
			// from the request, minus the playlist and ad-info fetch times. Example: request at
			// 1000 ms, now 4000 ms, playlist 800 ms, ad info 500 ms gives beforeDuration 3000 and
			// videoload 1700.
			if(mAdEndTime != 0){
				videoload = beforeDuration = (System.nanoTime()/1000000)-mAdEndTime;
			}else{
				videoload = beforeDuration = (System.nanoTime()/1000000)-loadingToPlayStartTime;
				
				/*
				 * 视频加载时间中不包含播放地址获取的时间和广告地址获取的时间
				 */
				videoload -= mGetPlayListDuration;
				videoload -= mGetAdvDuration;
			}
			// The fetch durations are consumed here so they are not subtracted again on a later
			// play.
			mGetPlayListDuration = 0;
			mGetAdvDuration = 0;
			trackVideoLoadTime(context, videoload, vid);
			// From now on, buffering during playback is counted as a stall.
			trackPlayLoading = true;
		}

	}
	/**
	 * Sends one "videoload" event whose start time is derived backwards from the wall clock: st =
	 * now − duration, et = now.
	 */
	private static void trackVideoLoadTime(Context context,long videoloadTime,String vid ){
		long currentTime = System.currentTimeMillis();
		HashMap<String, String> mp = new HashMap<String, String>();
		mp.put("pltype", "videoload");
		mp.put("s", videoloadTime + "");
		mp.put("st", (currentTime - videoloadTime) + "");//video load start time
		mp.put("et", currentTime + "");
		mp.put("hd", getTrackFormat(Profile.videoQuality) + "");//video quality
		if (!TextUtils.isEmpty(vid)) {
			mp.put("vid", vid);
		}
		AnalyticsWrapper.trackExtendCustomEvent(context, "视频加载", "详情页", null,
				IMediaPlayerDelegate.getUserID(), mp);
	}

	/**
	 * Maps the player's quality codes to the reported codes: 0→2, 1→1, 2→0, 4→3, and any other
	 * value passes through unchanged. Callers that add 1 therefore report 2 as format 1.
	 */
	private static int getTrackFormat(int quality){
		switch (quality) {
		case 0:
			quality = 2;
			break;
		case 1:
			quality = 1;
			break;
		case 2:
			quality = 0;
			break;
		case 4:
			quality = 3;
			break;
		}
		return quality;
	}
	
	public static void setTrackPlayLoading(boolean isTrack){
		trackPlayLoading = isTrack;
	}
	
	public static void setLastPlayQuality(int quality) {
		mLastPlayQuality = quality;
	}
	
	/**
	 * Only counts stalls after the real video has started and first-load tracking has enabled
	 * trackPlayLoading; position is in milliseconds.
	 */
	public static void onPlayLoadingStart(long position) {
		if(!isRealVideoStarted)return;
		if(Profile.from == 3 || Profile.from == 2){
			return;
		}
		if (trackPlayLoading) {
			playLoadingStartTime = System.nanoTime()/1000000;
			playLoadingPosition = position;
			long time = System.currentTimeMillis()/1000;
			// Util.TIME_STAMP is added only when Util reports it valid, so the stall time can be
			// adjusted by that offset.
			if(Util.isTimeStampValid()){
				time += Util.TIME_STAMP;
			}
			playLoadingStartLocalTime += time + "|";
			
			addLoadingEventToSpilce();
		}
	}
	
	/**
	 * Marks the current slice as having stalled by turning "…," into "…,1". Later stalls in the
	 * same slice change nothing, because the value no longer ends with a comma.
	 */
	private static void addLoadingEventToSpilce () {
		String value = mVideoSlices.get(mCurrentPlaySlice);
		if (!TextUtils.isEmpty(value) && value.endsWith(",")) {
			//end with "," ,add loading flag 1
			value += 1;
			mVideoSlices.put(mCurrentPlaySlice, value);
		}
	}

	public static void onPlayLoadingEnd() {
		if(!isRealVideoStarted)return;
		if(Profile.from == 3 || Profile.from == 2){
			return;
		}
		if (trackPlayLoading) {
			// Stall length in milliseconds on the monotonic clock, with position converted to
			// seconds.
			float duration = (float) ((System.nanoTime()/1000000) - playLoadingStartTime);
			float position = (float) (playLoadingPosition / 1000.0f);
			// Stalls that have a non-positive or over-three-minute duration, or that sit at
			// position 0 or before, are discarded. Example: a stall at 12500 ms lasting 800 ms
			// appends "12.50,800.00|".
			if (duration <= 0 || duration > MAX_LOADINGTIME
					|| position <= 0) {
				playLoadingStartTime = 0;
				playLoadingPosition = 0;
			} else {
				playLoadingEvents += String.format(Locale.CHINA, "%.2f", position) + "," + String.format(Locale.CHINA, "%.2f", duration) + "|";
				playLoadingStartTime = 0;
				playLoadingPosition = 0;
			}
		}
	}
	
	/**
	 * Closes the current play segment by adding its length to playTime. stageStarted is cleared,
	 * so a second pause adds nothing.
	 */
	public static void pause() {//broadcast onPause();
		if(Profile.from == 3 || Profile.from == 2){
			return;
		}
		if (stageStarted) {
			playTime += Math.max((System.nanoTime()/1000000)-playStartedTime, 0);
			// An ad still running at pause has its elapsed time moved into mADDuration, which
			// forceEnd later subtracts from playTime.
			if (mAdStartTime != 0L) {
				mADDuration += (System.nanoTime()/1000000)-mAdStartTime;
				mAdStartTime = 0L;
			}
		}
		stageStarted = false;
	}

	/**
	 * For IR video track
	 */
	public static void pauseForIRVideo(Context context){
		if(Profile.PLANTFORM == 10004){
		}
	}
	
	public static void playad() {
		if(Profile.from == 3 || Profile.from == 2){
			return;
		}
	}

	/**
	 * Starts a play segment if none is open. If playRequest was not called for this play, it
	 * resets the counters and starts the load clock itself.
	 */
	public static void play(String vid, int duration) {
		if(Profile.from == 3 || Profile.from == 2){
			return;
		}
		if (!stageStarted) {
			stageStarted = true;
			playStartedTime = System.nanoTime()/1000000;
		}
		if(!misRequestCalled){
			if(mIsChangingLanguage){
				mIsChangingLanguage = false;
			}
			init();
			loadingToPlayStartTime = System.nanoTime()/1000000;
			trackLoadingToPlayStart = true;
			misRequestCalled = true;
		}
		/**
		 * for ir video track
		 */
		if(Profile.PLANTFORM != 10004){
			Logger.d("ir_track", "video play");
			IRVideoWrapper.videoPlay(com.baseproject.utils.Profile.mContext, vid, duration);
		}
	}

	/**
	 * The end report is skipped while a quality or language change is in progress, so the switch
	 * continues the same play session.
	 */
	public static void onPlayEnd(Context context,VideoUrlInfo videoInfo,boolean isFullScreen) {
		Logger.d("vv", "onPlayEnd");
		if (Profile.from != 3 && Profile.from != 2
				&& !trackChangeVideoQualtiy && !mIsChangingLanguage) {//视频处于切换画质阶段不发送end
			forceEnd( context, videoInfo, isFullScreen);
		}
	}

	/**
	 * Sends the end report only after onPlayStart has sent a begin report; otherwise it just
	 * clears the state.
	 */
	public static void forceEnd(Context context, VideoUrlInfo videoInfo,boolean isFullScreen) {
		if (!mIsPlayStarted) {
			clear();
		} else {
			mIsPlayStarted = false;
			// Closing the open segment first makes playTime include the time up to now.
			pause();
			if (mADDuration > 0) {
				playTime -= mADDuration;
			}
			//毫秒转成秒
			String playDuration = String.format(Locale.CHINA, "%.2f", Math.min(playTime / 1000f, 1000*60f)); // 单次播放时长不能大于1000分钟
			// With no vid, the method returns after closing the segment, without reporting and
			// without calling init.
			if(videoInfo==null||videoInfo.getVid()==null||TextUtils.getTrimmedLength(videoInfo.getVid())<=0){
				return;
			}
			String parameter = "&sessionid=" + SessionUnitil.playEvent_session;
			String videoId = videoInfo.getVid();
			// For sources other than YOUKU, the file extension, size and source ordinal are added,
			// and the id becomes the MD5 of the vid.
			if (videoInfo.mSource != VideoUrlInfo.Source.YOUKU) {
				parameter += "&source=" + videoInfo.mSource.ordinal()
						+ "&format=" + getVideoFormat(videoId) + "&width="
						+ width + "&height=" + height;
				videoId = Util.md5(videoId);
			}
			if(videoInfo.mSource ==  VideoUrlInfo.Source.BAIDU || videoInfo.mSource ==  VideoUrlInfo.Source.KUAIBO){
				parameter += "&format="+ Profile.baiduFormat;
			}
			parameter += "&id=" + videoId;
			String deviceId = null;
			if (IMediaPlayerDelegate.mIUserInfo != null) {
				deviceId = IMediaPlayerDelegate.mIUserInfo.getUserID();
			}
			if (deviceId != null && !deviceId.equals("")) {
				parameter += "&user_id=" + deviceId;
			}

			String b_d = String.format(Locale.CHINA, "%.2f", (float) beforeDuration);
			String ab_d = String.format(Locale.CHINA, "%.2f", (float) mADBeforeDuration);
			parameter += "&type=end&duration=" + playDuration + "&complete="
					+ (isCompleted ? 1 : 0) + "&before_duration=" + b_d
					+ "&adv_before_duration=" + ab_d;
			//播放loading事件
			playLoadingEvents = playLoadingEvents.trim();
			if (!playLoadingEvents.equals("")) {
				if (playLoadingEvents.endsWith("|")) {
					playLoadingEvents = playLoadingEvents.substring(0,
							playLoadingEvents.length() - 1);
				}
			} else {
				playLoadingEvents = "0,0";
			}
			
			//播放loading时间点
			if (!TextUtils.isEmpty(playLoadingStartLocalTime)) {
				if (playLoadingStartLocalTime.endsWith("|")) {
					playLoadingStartLocalTime = playLoadingStartLocalTime
							.substring(0, playLoadingStartLocalTime.length() - 1);
				}
			} else {
				playLoadingStartLocalTime = "0";
			}
			
			parameter += "&play_load_events=" + playLoadingEvents
					+ "&play_rates=" + playLoadingStartLocalTime;
			parameter += "&play_sd_times=" + videoQualityToSDTimes
					+ "&play_sd_duration=" + videoQualityToSDLoadingTime
					+ ".00";
			parameter += "&play_hd_times=" + videoQualityToHDTimes
					+ "&play_hd_duration=" + videoQualityToHDLoadingTime
					+ ".00";
			parameter += "&play_hd2_times=" + videoQualityToHD2Times
					+ "&play_hd2_duration=" + videoQualityToHD2LoadingTime
					+ ".00";
			// The video length in minutes with two decimals, for example 90000 ms gives "1.50".
			String videoTime = String.format(Locale.CHINA, "%.2f", videoInfo.getDurationMills() / 1000f /60);
			//百度、快播来源的视频
			if(videoInfo.mSource == VideoUrlInfo.Source.BAIDU || videoInfo.mSource == VideoUrlInfo.Source.KUAIBO){
				parameter +="&play_types=net&os=Android" + "&video_time=" + videoTime;
			}else{
				parameter += "&play_types=" + videoInfo.playType
						+ "&os=Android";
				// The same +1 scheme as the begin report. After a failed switch, the last good
				// quality is reported.
				parameter += "&video_format="
						+ (getTrackFormat(isChangeQualityError ? mLastPlayQuality : videoInfo.getCurrentQuality()) + 1);
				// video_time is only added for non-HLS streams.
				if (!videoInfo.isHLS) {
					parameter += "&video_time=" + videoTime;
				}
			}
			
			//播放体验
			String playExperience = generatePlayExperience();
			// Slice details are sent for uncached plays. A "net" play with no slice data still
			// gets an empty play_experience key.
			if (!TextUtils.isEmpty(playExperience) && !videoInfo.isCached()) {
				parameter += "&play_experience=" + playExperience;
			}else if ("net".equals(videoInfo.playType)) {
				parameter += "&play_experience=";
			}
			PlayActionData.Builder playActionData = new PlayActionData.Builder(videoId)
					.setComplete(isCompleted ? "1" : "0")
					.setPlayEndInfo(ab_d, b_d, videoTime,playDuration, playLoadingEvents, playLoadingStartLocalTime,
							videoQualityToSDTimes + "", videoQualityToSDLoadingTime + ".00",
							videoQualityToHDTimes + "",videoQualityToHDLoadingTime + ".00",
							videoQualityToHD2Times + "",videoQualityToHD2LoadingTime + ".00");
			if (!TextUtils.isEmpty(videoInfo.token)) {
				parameter += "&ev=" + Profile.ev 
						+ "&ctype=" + Profile.ctype 
						+ "&token="+ videoInfo.token 
						+ "&oip=" + videoInfo.oip 
						+ "&sid=" + videoInfo.sid;
				playActionData.setAntiLink(videoInfo.sid, Profile.ctype + "", Profile.ev, videoInfo.token, videoInfo.oip);
			}
			playActionData.setCurrentFormat((getTrackFormat(videoInfo.getCurrentQuality()) + 1) + "")
					.setFull(isFullScreen ? "1" : "0")
					.setCurrentPlaytime((videoInfo.getProgress() / 1000) + ".00");
			
			AnalyticsWrapper.playEnd(context, playActionData, deviceId);
			// Passing true sends the remaining cloud-length delta and resets the baseline for the
			// next play.
			trackPlayClb(YoukuPlayerApplication.context, videoInfo.getClb(), true);
			// The intent is never broadcast; it only carries the URL parameters into playerEnd.
			Intent intent = new Intent();
			intent.setAction("PLAYER_END");
			intent.putExtra("VVEndUrl", parameter);
			playerEnd(intent, context,videoInfo.mSource != VideoUrlInfo.Source.YOUKU);
			// Both flags are reset, so the next play needs a new playRequest or play to start
			// timing.
			misRequestCalled = false;
			init();
			
			/**
			 * for IR video track
			 */
			if(Profile.PLANTFORM != 10004){
				IRVideoWrapper.videoEnd(context, videoInfo.getVid(), videoInfo.getDurationMills(), videoInfo.getProgress());
			}
		}
	}

	/**
	 * 生成播放体验的参数
	 */
	private static String generatePlayExperience() {
		// Joins the slice values with "|", and slices with no stall get a 0 flag. Example: "1,X,"
		// becomes "1,X,0".
		StringBuilder sb = new StringBuilder();
		for (String str : mVideoSlices.values()) {
			if (str.endsWith(",")) {
				str += 0;
			}
			sb.append(str).append("|");
		}
		String param = sb.toString();
		if (param.endsWith("|")) {
            param = sb.substring(0, sb.length() - 1);
        }
		return param;
	}
	
	public static void setplayCompleted(boolean complete) {
		isCompleted = complete;
	}

	/**
	 * Counts a switch by the quality active when it starts, and suspends stall tracking until the
	 * switch ends or fails.
	 */
	public static void onChangeVideoQualityStart(Context context) {
		if (Profile.videoQuality == 2) {
			videoQualityToSDTimes++;
		} else if (Profile.videoQuality == 1) {
			videoQualityToHDTimes++;
		} else if (Profile.videoQuality == 0) {
			videoQualityToHD2Times++;
		}
		trackChangeVideoQualtiy = true;
		changeVideoQualityStartTime = (System.nanoTime()/1000000);
		trackPlayLoading = false;
	}

	/**
	 * The switch time is added to the counter of whatever Profile.videoQuality holds at this
	 * moment. A zero start time means an error already cancelled the timing.
	 */
	public static void onChangVideoQualityEnd(Context context) {
		if(trackChangeVideoQualtiy){
			trackChangeVideoQualtiy = false;
			trackPlayLoading = true;
			if (changeVideoQualityStartTime != 0) {
				long duration = (System.nanoTime()/1000000) - changeVideoQualityStartTime;
				if (duration >= 0) {
					if (Profile.videoQuality == 2) {
						videoQualityToSDLoadingTime += duration;
					} else if (Profile.videoQuality == 1) {
						videoQualityToHDLoadingTime += duration;
					} else if (Profile.videoQuality == 0) {
						videoQualityToHD2LoadingTime += duration;
					}
					
				}
			}
		}
	}

	/**
	 * 在切换清晰度时出现了错误，要将统计时间清除
	 */
	public static void changeVideoQualityOnError(Context context) {
		// Undoes the count added by onChangeVideoQualityStart for the same quality, and resumes
		// stall tracking.
		if (trackChangeVideoQualtiy) {
			if (Profile.videoQuality == 2) {
				videoQualityToSDTimes--;
			} else if (Profile.videoQuality == 1) {
				videoQualityToHDTimes--;
			} else if (Profile.videoQuality == 0) {
				videoQualityToHD2Times--;
			}
			changeVideoQualityStartTime = 0L;
			trackChangeVideoQualtiy = false;
			trackPlayLoading = true;
			isChangeQualityError = true;
		}
	}

	/**
	 * Sends the begin report once per play, because mIsPlayStarted blocks repeats until forceEnd
	 * or clear. An empty vid sends nothing.
	 */
	public static void onPlayStart(Context context, String vid, String guid,String playType,
			String playCode, VideoUrlInfo.Source source, String sid, String token, String oip,
			int quality, int progress, boolean isFullScreen,int duration) {
		
		if(!TextUtils.isEmpty(vid)){
			if(!mIsPlayStarted){
				String parameter;
				if(source ==  VideoUrlInfo.Source.BAIDU || source ==  VideoUrlInfo.Source.KUAIBO){
					parameter = "&sessionid=" + SessionUnitil.getPlayVVBeginSession()+"&play_types=net&play_codes="+ playCode + "&format=" + Profile.baiduFormat + "&type=begin&os=Android";
				}else {
					parameter = "&sessionid=" + SessionUnitil.getPlayVVBeginSession() + "&play_types="	+ playType	+ "&play_codes=" + playCode+ "&type=begin&os=Android";
				}
				String userId;
				if (IMediaPlayerDelegate.mIUserInfo == null) {
					userId = "";
				} else {
					userId = IMediaPlayerDelegate.mIUserInfo.getUserID();
				}
				Logger.d("Track", "userID = " + userId);
				if (!TextUtils.isEmpty(userId) ) {
					parameter += "&user_id=" + userId;
				}
				if (source != VideoUrlInfo.Source.YOUKU) {
					parameter += "&source=" + source.ordinal()
							+ "&format=" + getVideoFormat(vid) + "&width="
							+ width + "&height=" + height;
					// For sources other than YOUKU, the raw vid is used for the file extension
					// before being replaced by its MD5, which is also what play receives.
					vid = Util.md5(vid);
				}else{
					// For YOUKU sources, the reported format is the mapped quality plus 1, for
					// example quality 0 gives 3.
					parameter += "&video_format="+ (getTrackFormat(quality) + 1);//带上视频格式
				}

				parameter += "&id=" + vid;
				
				PlayActionData.Builder playActionData = new PlayActionData.Builder(vid)
						.setPlaycode(playCode).setPlaytype(playType);
				
				if (!TextUtils.isEmpty(token)) {
					parameter += "&ev=" + Profile.ev 
							+ "&ctype=" + Profile.ctype 
							+ "&token="+ token 
							+ "&oip=" + oip 
							+ "&sid=" + sid;
					playActionData.setAntiLink(sid, Profile.ctype + "", Profile.ev, token, oip);
				}
				
				playActionData.setCurrentFormat((getTrackFormat(quality) + 1) + "")
						.setFull(isFullScreen ? "1" : "0")
						.setContinuePlay((Profile.getPlayMode(context) == 1) ? "1" : "0")
						.setStartPlaytime((progress / 1000) + ".00");
				AnalyticsWrapper.playStart(context, playActionData, playType, userId);
				
				Intent intent = new Intent();
				intent.setAction("PLAYER_BEGIN");
				intent.putExtra("VVBeginUrl", parameter);
				playerBegin(intent, context,source);
				
				mIsPlayStarted = true;
				
				// Starts the play-time clock, and resets counters first if no request was
				// recorded.
				Track.play(vid,duration);
				if (mAdStartTime == 0L ) {
					if(Profile.PLANTFORM == 10004){
					}
				}
			}
		}
	}

	/**
	 * 错误时中断统计
	 */
	public static void clear() {
		// Aborts tracking for the current play without sending an end report.
		changeVideoQualityStartTime = 0L;
		trackChangeVideoQualtiy = false;
		mIsPlayStarted = false;
		misRequestCalled = false;
		isRealVideoStarted = false;
		init();
	}

	/**
	 * Sends a begin-type report for a play that failed, so it is counted even though no end report
	 * follows. It does not set mIsPlayStarted.
	 */
	public static void onError(Context context, String vid, String guid,
			String playType, String playCode, VideoUrlInfo.Source source, int quality, int duration,
			int progress,boolean isFullScreen) {
		String tempSessionID = SessionUnitil.getPlayVVBeginSession();
		String parameter;
		if(source ==  VideoUrlInfo.Source.BAIDU || source ==  VideoUrlInfo.Source.KUAIBO){
			parameter = "&sessionid=" + tempSessionID+"&play_types=net&play_codes="+ playCode + "&type=begin&os=Android";
		}else {
			parameter = "&sessionid=" + tempSessionID + "&play_types="	+ playType	+ "&play_codes=" + playCode+ "&type=begin&os=Android";
		}
		String userId;
		if (IMediaPlayerDelegate.mIUserInfo == null) {
			userId = "";
		} else {
			userId = IMediaPlayerDelegate.mIUserInfo.getUserID();
		}
		Logger.d("Track", "userID = " + userId);
		if (!TextUtils.isEmpty(userId)) {
			parameter += "&user_id=" + userId;
		}
		if (source != VideoUrlInfo.Source.YOUKU) {
			// If building the extra fields or the MD5 throws, the error is only logged and the raw
			// vid is sent as the id.
			try {
				parameter += "&source=" + source.ordinal()
						+ "&format=" + getVideoFormat(vid)
						+ "&width=" + width + "&height=" + height;
				vid = Util.md5(vid);
			} catch (Exception e) {
				Logger.d("PlayFlow", "npt:" + e.getMessage());
			}

		}else{
			parameter += "&video_format="+ (getTrackFormat(quality) + 1);//带上视频格式
		}
		parameter += "&id=" + vid;
		
		PlayActionData.Builder playActionData = new PlayActionData.Builder(vid)
				.setPlaycode(playCode).setPlaytype(playType);
		playActionData.setCurrentFormat((getTrackFormat(quality) + 1) + "")
				.setFull(isFullScreen ? "1" : "0")
				.setContinuePlay((Profile.getPlayMode(context) == 1) ? "1" : "0")
				.setStartPlaytime((progress / 1000) + ".00");
		AnalyticsWrapper.playStart(context, playActionData, playType, userId);
		
		String url = URLContainer.getStatVVBegin(parameter,source != VideoUrlInfo.Source.YOUKU);
		StatisticsTask task = new StatisticsTask(url,context);
		task.execute();
		Logger.e("vv", "url:" + url);
		// Only misRequestCalled is cleared, so the next play call resets the counters and restarts
		// the load clock.
		misRequestCalled = false;
		if(Profile.PLANTFORM != 10004){
			IRVideoWrapper.videoEnd(context, vid, duration, progress);
		}
	}

	public static boolean isTrackChangeVideoQualtiy() {
		return trackChangeVideoQualtiy;
	}

	/**
	 * Reads the parameters back from the intent and sends the begin URL asynchronously through
	 * StatisticsTask.
	 */
	public static void playerBegin(Intent i, Context context,VideoUrlInfo.Source source) {
		String url = URLContainer.getStatVVBegin(i
				.getStringExtra("VVBeginUrl"),source != VideoUrlInfo.Source.YOUKU);
		Logger.e("vv", "url:" + url);
		StatisticsTask task = new StatisticsTask(url, context); 
		task.execute();
	}

	/**
	 * isLocal picks the end-URL form for sources other than YOUKU.
	 */
	public static void playerEnd(Intent i, Context context,boolean isLocal) {
		String url = URLContainer
				.getStatVVEnd(i.getStringExtra("VVEndUrl"),isLocal);
		Logger.e("vv", "url:" + url);
		StatisticsTask task = new StatisticsTask(url,context);
		task.execute();
	}
	
	public static void setChangingLanguage(boolean isChangingLanguage){
		mIsChangingLanguage = isChangingLanguage;
	}

	/**
	 * Opens a new session and starts the load clock for a new play. During a quality switch
	 * nothing happens, and a pending language change only clears its flag so the session
	 * continues.
	 */
	public static void playRequest(Context context, String vid, String playType,
			Boolean isLogin) {
		if (!trackChangeVideoQualtiy) {
			if(mIsChangingLanguage){
				mIsChangingLanguage = false;
			}else{
				SessionUnitil.playEvent_session = SessionUnitil.creatSession();
				AnalyticsWrapper.playRequest(context, vid, playType, IMediaPlayerDelegate.mIUserInfo == null ? null
						: IMediaPlayerDelegate.mIUserInfo.getUserID());
				
				init();
				loadingToPlayStartTime = System.nanoTime()/1000000;
				trackLoadingToPlayStart = true;
				misRequestCalled = true;
			}
		}
	}
	/**
	 * 前贴广告开始
	 */
	public static void onAdStart(Context context,IMediaPlayerDelegate mediaPlayer) {
		// This block has no effect on the recorded times.
		if( mADBeforeDuration == 0 && mediaPlayer != null &&  mediaPlayer.videoInfo != null){
			if(Profile.PLANTFORM == 10004){
			}
		}
		// Ads are only timed during the pre-play loading phase. mADBeforeDuration keeps the gap
		// from request to the first ad only.
		if (trackLoadingToPlayStart) {
			mAdStartTime = System.nanoTime()/1000000;
			if (mADBeforeDuration == 0) {
				mADBeforeDuration = mAdStartTime - loadingToPlayStartTime;
			}
		}
	}
	/*
	 * 前贴广告加载时间
	 */
	public static void trackAdLoad(Context context,String vid) {
		// Reports only when ad tracking is on and trackValfLoad set a start time. The start is
		// cleared after use, so each one is reported once.
		if (!MediaPlayerConfiguration.getInstance().trackAd() || mGetAdvTime == 0) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		// Elapsed time is measured on the monotonic elapsedRealtime clock, and the start time
		// shown is wall-clock now minus that.
		long adloadTime = SystemClock.elapsedRealtime() - mGetAdvTime;
		mGetAdvTime = 0;
		HashMap<String, String> mp = new HashMap<String, String>();
		mp.put("pltype", "adload");
		mp.put("st", (currentTime - adloadTime) + "");//adinfo start time ，
		mp.put("et", currentTime + "");
		mp.put("s", adloadTime + "");
		if (!TextUtils.isEmpty(vid)) {
			mp.put("vid", vid);
		}
		AnalyticsWrapper.trackExtendCustomEvent(context, "前贴广告加载", "详情页", null,
				IMediaPlayerDelegate.getUserID(), mp);
		
	}
	/**
	 * Adds this ad's run time to mADDuration and records the ad end, which onRealVideoFirstLoadEnd
	 * uses as the load-time start.
	 */
	public static void onAdEnd() {
		if (trackLoadingToPlayStart) {
			mAdEndTime = System.nanoTime()/1000000;
			if (mAdStartTime != 0L) {
				mADDuration += mAdEndTime - mAdStartTime;
			}
			mAdStartTime = 0;
		}
	}

	/**
	 * 图片广告开始播放时判断条件
	 */
	public static void onImageAdStart(Context context, IMediaPlayerDelegate mediaPlayer) {
		// Only the first image ad of a play sets the ad start and the request-to-ad gap.
		if (trackLoadingToPlayStart
				&& mADBeforeDuration == 0) {
			mAdStartTime = System.nanoTime()/1000000;
			mADBeforeDuration = mAdStartTime - loadingToPlayStartTime;
		}
		if(mediaPlayer != null &&  mediaPlayer.videoInfo != null){
			if(Profile.PLANTFORM == 10004){
			}
		}
	}

	/**
	 * 图片广告结束时判断条件
	 */
	public static void onImageAdEnd() {
		// mADDuration is zeroed instead of accumulated, so after an image ad forceEnd subtracts
		// nothing for ad time.
		if (trackLoadingToPlayStart) {
			mAdEndTime = System.nanoTime()/1000000;
			mADDuration = 0;
			mAdStartTime = 0;
		}
	}
	
	/**
	 * Returns the text after the last dot, for example "a/b.MP4" gives "MP4". A missing dot or an
	 * empty input gives "".
	 */
	private static String getVideoFormat(String url){
		String format = "";
		if(!TextUtils.isEmpty(url)){
			int pos = url.toLowerCase().lastIndexOf(".");
			if(pos != -1){
				format = url.substring(pos+1);
			}
		}
		return format;
	}

	public static void trackValfLoad(Context context, long getValfTime,
			String vid) {
		// Even when getValfTime is 0, this call sets the ad load start that trackAdLoad later
		// measures from.
		if(!MediaPlayerConfiguration.getInstance().trackAd()){
			return;
		}
		mGetAdvTime = SystemClock.elapsedRealtime();
		//getValfTime为0时不进行统计
		if(getValfTime > 0){
			long currentTime = System.currentTimeMillis();
			// getValfTime is an elapsedRealtime stamp. The result is subtracted from the
			// first-load time in onRealVideoFirstLoadEnd.
			long consumeTime = SystemClock.elapsedRealtime() - getValfTime;
			mGetAdvDuration = consumeTime;
			HashMap<String, String> mp = new HashMap<String, String>();
			mp.put("pltype", "valfload");
			mp.put("s", consumeTime + "");
			mp.put("st", (currentTime - consumeTime) + "");//adinfo start time ，
			mp.put("et", currentTime + "");
			mp.put("hd", getTrackFormat(Profile.videoQuality) + "");//video quality
			if (!TextUtils.isEmpty(vid)) {
				mp.put("vid", vid);
			}
			AnalyticsWrapper.trackExtendCustomEvent(context, "请求前贴广告", "详情页", null,
					IMediaPlayerDelegate.getUserID(), mp);
		}
		
	}

	public static void trackGetPlayList(Context context, long getPlayListTime,
			String vid) {
		// A zero or negative start stamp sends nothing and leaves the previous playlist duration
		// in place.
		if (getPlayListTime > 0) {
			long currentTime = System.currentTimeMillis();
			long consumeTime = SystemClock.elapsedRealtime() - getPlayListTime;
			// This duration is later subtracted from the first-load time.
			mGetPlayListDuration = consumeTime;
			HashMap<String, String> mp = new HashMap<String, String>();
			mp.put("pltype", "getplaylist");
			mp.put("st", (currentTime - consumeTime) + "");// playlist request start time
			mp.put("et", currentTime + "");
			mp.put("s", consumeTime + "");
			if (!TextUtils.isEmpty(vid)) {
				mp.put("vid", vid);
			}

			AnalyticsWrapper.trackExtendCustomEvent(context, "请求视频信息", "详情页",
					null, IMediaPlayerDelegate.getUserID(), mp);
		}
	}
	
	/**
	 * Sends a periodic heartbeat with the current format, screen mode and position in whole
	 * seconds, plus the cloud-length delta since the last report.
	 */
	public static void trackPlayHeart(Context context, VideoUrlInfo videoInfo, boolean isFullScreen) {
		if(context == null || videoInfo == null){
			return;
		}
		String userId =  null;
		if (IMediaPlayerDelegate.mIUserInfo != null) {
			userId = IMediaPlayerDelegate.mIUserInfo.getUserID();
		}
		int quality = getTrackFormat(videoInfo.getCurrentQuality());
		PlayActionData.Builder playActionData = new PlayActionData.Builder(videoInfo.getVid());
		playActionData.setCurrentFormat((quality + 1) + "")
				.setFull(isFullScreen ? "1" : "0")
				.setCurrentPlaytime((videoInfo.getProgress() / 1000) + ".00");
		if(!TextUtils.isEmpty(videoInfo.token)){
			playActionData.setAntiLink(videoInfo.sid, Profile.ctype + "", Profile.ev, videoInfo.token, videoInfo.oip);
		}
		AnalyticsWrapper.playHeart(context, playActionData, userId);
		trackPlayClb(YoukuPlayerApplication.context, videoInfo.getClb(), false);
	}

	/**
	 * Makes the slice key from videoIP the current slice, and registers it the first time with its
	 * reported format. For example, quality 2 and key X give "1,X,".
	 */
	public static void onVideoIndexUpdate(Context context, int currentIndex, int videoIP, int quality) {
		String videoSlice = PlayerUtil.intToIP(videoIP);
		mCurrentPlaySlice = videoSlice;
		if (!mVideoSlices.containsKey(videoSlice)) {
			mVideoSlices.put(videoSlice, (getTrackFormat(quality)+ 1) + "," + videoSlice+ ",");
		}
	}
	
	/**
	 * Reports cloud length as a delta from the last heartbeat. Example: heartbeats at 500 and 800
	 * send 500 and 300, then an end call at 1000 sends 200 and resets the baseline to 0. This
	 * happens only when Profile.PLANTFORM is 10004.
	 */
	public static void trackPlayClb(Context context, long clb, boolean begin) {
		if (Profile.PLANTFORM == 10004) {
			long clbReal = clb - lastPlayClb;
			Logger.d("CLB", "trackPlayClb, cloud length = " + clb + ", send CLB = " + clbReal);
			HashMap<String, String> mp = new HashMap<String, String>();
			mp.put("clb", clbReal + "");
			AnalyticsWrapper.trackExtendCustomEvent(context, "cloudFlow", null,
					"play", IMediaPlayerDelegate.getUserID(), mp);
			if (begin) {
				lastPlayClb = 0;
				Logger.d("CLB", "trackPlayClb, reset last clb to 0.");
			} else {
				lastPlayClb = clb;
			}
		}
	}

}
