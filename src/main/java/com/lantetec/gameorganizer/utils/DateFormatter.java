/*
 * Turns timestamps, durations and byte counts into short display strings. The time formatters take
 * their unit suffixes and phrases from string resources. `formatFileSize` uses fixed B/KB/MB/GB
 * suffixes. Each formatter picks the largest unit that fits and truncates the count by integer
 * division.
 */
package com.lantetec.gameorganizer.utils;

import android.content.Context;
import android.content.res.Resources;

import com.lantetec.gameorganizer.R;

import java.util.Date;

public class DateFormatter {

	public static String formatLastUsage(Context ctx, Date lastUsage){
		Resources res = ctx.getResources();
		String lastUsageText;

		// A null date or a time of 0 ms both mean the app was never used.
		if(lastUsage == null || lastUsage.getTime() == 0){
			lastUsageText = res.getString(R.string.value_never);
		} else {
			// Elapsed time is measured from the current clock and checked in days, then hours,
			// then minutes, and the first unit with at least one whole count wins. For example, 90
			// minutes ago gives 0 days, then 1 hour, so the result is the time-ago phrase with "1"
			// and the hour suffix. A future date makes the difference negative and falls through
			// to "few seconds".
			if((int)((System.currentTimeMillis()-lastUsage.getTime()) / (1000*60*60*24)) > 0) {
				lastUsageText = res.getString(R.string.value_time_ago, 
						(int)((System.currentTimeMillis()-lastUsage.getTime()) / (1000*60*60*24)) + 
						res.getString(R.string.value_d)
						);
			} else { 
				if((int)((System.currentTimeMillis()-lastUsage.getTime()) / (1000*60*60)) > 0) {
					lastUsageText = res.getString(R.string.value_time_ago, 
							(int)((System.currentTimeMillis()-lastUsage.getTime()) / (1000*60*60)) + 
							res.getString(R.string.value_h)
							);
				} else {
					if((int)((System.currentTimeMillis()-lastUsage.getTime()) / (1000*60)) > 0) {
						lastUsageText = res.getString(R.string.value_time_ago, 
								(int)((System.currentTimeMillis()-lastUsage.getTime()) / (1000*60)) + 
								res.getString(R.string.value_m)
								);
					} else {
						lastUsageText = res.getString(R.string.value_few_seconds);
					}
				}
			}
		}

		return lastUsageText;
	}

	public static String formatMillis(Context ctx, long millis){	
		Resources res = ctx.getResources();
		long sec = millis / 1000;
		// The thresholds are strict. Exactly 3600000 ms (3600 s) is not over an hour, so it prints
		// as 60 minutes. 90000 ms gives 90 s and prints as 1 minute after truncation.
		if(sec > 60 * 60 * 24 ){
			return sec / (60 * 60 * 24) + res.getString(R.string.value_d);
		} else {
			if(sec > 60 * 60 ){
				return sec / (60 * 60) + res.getString(R.string.value_h);
			} else {
				if(sec > 60 ){
					return sec / 60 + res.getString(R.string.value_m);
				} else {
					return sec + res.getString(R.string.value_s);
				}
			}
		}
	}

	public static String formatFileSize(long size){
		if(size > 1024*1024*1024){
			// The division is integer division before `Math.round`, so it truncates. For example,
			// 1536 bytes gives "1KB", and exactly 1024 bytes stays "1024B".
			return "" + Math.round( size / (1024*1024*1024) ) + "GB";
		} else if(size > 1024*1024){
			return "" + Math.round( size / (1024*1024) ) + "MB";
		} else if(size > 1024){
			return "" + Math.round( size / 1024) + "KB";
		} else {
			return "" + size + "B";
		}
	}

}
