/*
 * Writes info, warning and error messages to Android's log under one shared tag.
 */
package com.fenvinix.notification;

import android.util.Log;

public final class Debug {

	public static int log(String s) {
		return Log.i("Auer", s);
	}

	public static int warning(String s) {
		return Log.w("Auer", s);
	}

	public static int error(String s) {
		return Log.e("Auer", s);
	}

}
