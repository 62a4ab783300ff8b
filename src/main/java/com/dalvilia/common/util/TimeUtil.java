/*
 * Holds this build's expiry date as yyyyMMdd; an empty date means no limit, and this build sets
 * none.
 */
package com.dalvilia.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	private static final String TIME_OUT_DATE = "";

	private Context context;

	public TimeUtil(Context context) {
		this.context = context;
	}

	public String getTimeOutDate() {
		return TIME_OUT_DATE;
	}

	/**
	 * True once today is past the expiry date; never true while no date is set.
	 */
	public boolean isTimeOut() {
		if (TextUtils.isEmpty(TIME_OUT_DATE))
			return false;
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		return today.compareTo(TIME_OUT_DATE) > 0;
	}
}
