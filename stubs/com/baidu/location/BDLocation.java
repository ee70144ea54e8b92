/*
 * Stand-in for the Baidu location SDK, which no registry serves: a location fix taken from
 * Android's own LocationManager (see LocationClient). Only the members that onekm calls.
 */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String time;

	public BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The fix's time, as "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return time;
	}
}
