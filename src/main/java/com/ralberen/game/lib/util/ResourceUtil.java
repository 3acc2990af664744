/*
 * Looks up resource ids by name and type at runtime in the calling app's own package; Android
 * returns 0 when no resource matches.
 */
package com.ralberen.game.lib.util;

import android.content.Context;

public class ResourceUtil
{
	public static int getStyleId(Context context, String name)
	{
		return getIdentifier(context, name, "style");
	}

	public static int getLayoutId(Context context, String name)
	{
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name)
	{
		return getIdentifier(context, name, "id");
	}

	private static int getIdentifier(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
