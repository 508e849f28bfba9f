/*
 * Declares one permission name as a constant under a nested class.
 */
package com.norlanex.lunapri;

public final class Manifest
{
	public static final class permission
	{
		public static final java.lang.String C2D_MESSAGE="com.norlanex.lunapri.permission.C2D_MESSAGE";
	}
}
