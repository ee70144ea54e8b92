/*
 * Stand-in for the Baidu location SDK, which no registry serves: receives each fix of a
 * LocationClient. Only the members that onekm calls.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
