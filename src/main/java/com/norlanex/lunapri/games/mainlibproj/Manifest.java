/*
 * Provides a permission name string constant through a nested permission class.
 */
package com.norlanex.lunapri.games.mainlibproj;

public final class Manifest
{
	public static final class permission
	{
		public static final java.lang.String C2D_MESSAGE="com.norlanex.lunapri.permission.C2D_MESSAGE";
	}
}
