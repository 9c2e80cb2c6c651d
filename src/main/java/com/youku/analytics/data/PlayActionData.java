/*
 * Collects the properties of one play report through a chained Builder and hands them out as a
 * read-only map. The map keys are the report's parameter names, and a value given as null is
 * stored as null. Setting the same property twice keeps the last value, and the key keeps the
 * position where it was first set.
 */
package com.youku.analytics.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Properties of a play event (start, heartbeat or end), keyed by the names of the play report's
 * parameters.
 */
public class PlayActionData {

	public static class Builder {
		/**
		 * LinkedHashMap keeps insertion order, and putting a key again replaces its value without
		 * moving it.
		 */
		private final Map<String, String> properties = new LinkedHashMap<String, String>();

		public Builder(String vid) {
			// The video id is put first, so it always leads the built map.
			properties.put("id", vid);
		}

		public Builder setPlaycode(String playCode) {
			properties.put("play_codes", playCode);
			return this;
		}

		public Builder setPlaytype(String playType) {
			properties.put("play_types", playType);
			return this;
		}

		public Builder setComplete(String complete) {
			properties.put("complete", complete);
			return this;
		}

		/**
		 * All twelve end-of-play values are written in one call, so every one of them must be
		 * given; passing null stores null under that key.
		 */
		public Builder setPlayEndInfo(String advBeforeDuration, String beforeDuration, String videoTime,
				String duration, String playLoadEvents, String playRates, String sdTimes, String sdDuration,
				String hdTimes, String hdDuration, String hd2Times, String hd2Duration) {
			properties.put("adv_before_duration", advBeforeDuration);
			properties.put("before_duration", beforeDuration);
			properties.put("video_time", videoTime);
			properties.put("duration", duration);
			properties.put("play_load_events", playLoadEvents);
			properties.put("play_rates", playRates);
			properties.put("play_sd_times", sdTimes);
			properties.put("play_sd_duration", sdDuration);
			properties.put("play_hd_times", hdTimes);
			properties.put("play_hd_duration", hdDuration);
			properties.put("play_hd2_times", hd2Times);
			properties.put("play_hd2_duration", hd2Duration);
			return this;
		}

		/**
		 * Writes all five keys on every call, even when some of the values are null.
		 */
		public Builder setAntiLink(String sid, String ctype, String ev, String token, String oip) {
			properties.put("sid", sid);
			properties.put("ctype", ctype);
			properties.put("ev", ev);
			properties.put("token", token);
			properties.put("oip", oip);
			return this;
		}

		public Builder setCurrentFormat(String currentFormat) {
			properties.put("video_format", currentFormat);
			return this;
		}

		public Builder setFull(String full) {
			properties.put("full", full);
			return this;
		}

		public Builder setContinuePlay(String continuePlay) {
			properties.put("continue_play", continuePlay);
			return this;
		}

		public Builder setStartPlaytime(String startPlaytime) {
			properties.put("start_playtime", startPlaytime);
			return this;
		}

		public Builder setCurrentPlaytime(String currentPlaytime) {
			properties.put("current_playtime", currentPlaytime);
			return this;
		}

		/**
		 * The properties set so far, in the order they were set.
		 */
		public Map<String, String> build() {
			// build copies the map, so Builder calls made later do not change a map already built.
			// The unmodifiable wrapper stops callers from changing the copy.
			return Collections.unmodifiableMap(new LinkedHashMap<String, String>(properties));
		}
	}
}
