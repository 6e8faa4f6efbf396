/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.galranex.wawa;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.galranex.wawa.permission.JPUSH_MESSAGE";
	}
}
