/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.valmefen.app.stay;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.valmefen.app.stay.permission.C2D_MESSAGE";
	}
}
