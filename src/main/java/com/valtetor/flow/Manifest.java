/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.valtetor.flow;

public final class Manifest {

	public static final class permission {
		
		public static final String JPUSH_MESSAGE = "com.valtetor.flow.permission.JPUSH_MESSAGE";
    }
}
