/*
 * Sends SDK messages to Android's info log, always under the fixed tag FNSDK.
 */
package com.lanvelor.fnsdk.core;

import android.util.Log;

/**
 * The SDK's log: messages go to Android's log under one tag.
 */
public class LogUtil {

	private static final String TAG = "FNSDK";

	public static void i(String msg){
		Log.i(TAG, msg);
	}
}
