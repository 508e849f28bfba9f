/*
 * Exposes one permission name string as a constant in a nested class.
 */
package com.fenvinix.notification;

public final class Manifest
{
	public static final class permission
	{
		public static final java.lang.String C2D_MESSAGE="com.norlanex.lunapri.permission.C2D_MESSAGE";
	}
}
