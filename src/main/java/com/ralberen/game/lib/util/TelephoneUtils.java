/*
 * Reads facts about the device, network, display and package from Android system services and
 * settings. The string getters pass results through orEmpty, and most of them catch exceptions, so
 * a missing permission, SIM or service yields "" (0 for the version code) instead of an error.
 * getDeviceId combines two of them: the IMEI first, then the Android id.
 */
package com.ralberen.game.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * What the device tells about itself; what it will not tell (no permission, no SIM) gives an
 * empty value.
 */
public class TelephoneUtils
{
	/** The IMEI where the device gives it, else the Android id. */
	public static String getDeviceId(Context context)
	{
		String imei = getIMEI(context);
		// Falls back only when the IMEI is empty; if both are empty, the result is "".
		return imei.length() > 0 ? imei : getAId(context);
	}

	public static String getIMEI(Context context)
	{
		try
		{
			// getDeviceId throws SecurityException without the phone-state permission; the catch
			// turns that into "".
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return orEmpty(tm.getDeviceId());
		} catch (Exception e)
		{
			return "";
		}
	}

	public static String getIMSI(Context context)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return orEmpty(tm.getSubscriberId());
		} catch (Exception e)
		{
			return "";
		}
	}

	public static String getMacAddress(Context context)
	{
		try
		{
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// A null connection info and a null MAC both end as "".
			return info == null ? "" : orEmpty(info.getMacAddress());
		} catch (Exception e)
		{
			return "";
		}
	}

	/** The active network's type name (WIFI, MOBILE ...), or "" when offline. */
	public static String getNetWorkType(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is connected, which gives "".
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info == null ? "" : orEmpty(info.getTypeName());
		} catch (Exception e)
		{
			return "";
		}
	}

	public static int getScreenWidth(Context context)
	{
		// Taken from the current resources' display metrics, so the value follows the current
		// configuration.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	public static String getVersionName(Context context)
	{
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : orEmpty(info.versionName);
	}

	public static int getVersionCode(Context context)
	{
		PackageInfo info = getPackageInfo(context);
		// 0 stands for unknown when the package info cannot be read.
		return info == null ? 0 : info.versionCode;
	}

	/** The Android id. */
	public static String getAId(Context context)
	{
		try
		{
			return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e)
		{
			return "";
		}
	}

	/** The process id. */
	public static int getPId(Context context)
	{
		// The context is not used; this is the calling process's id.
		return android.os.Process.myPid();
	}

	/** The first IPv4 address of the device that is not a loopback address. */
	public static String getPhoneIp()
	{
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces returns null when the device has no interfaces, hence the null
			// check.
			while (interfaces != null && interfaces.hasMoreElements())
			{
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress address = addresses.nextElement();
					// Loopback and IPv6 addresses are skipped, and the first match in enumeration
					// order wins, so with several active interfaces the result depends on that
					// order.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
					{
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached when no interface has a matching address or the enumeration threw.
		return "";
	}

	public static String getMachineName()
	{
		return orEmpty(Build.MODEL);
	}

	public static int getApiLevel()
	{
		return Build.VERSION.SDK_INT;
	}

	private static PackageInfo getPackageInfo(Context context)
	{
		try
		{
			// Flags 0 fetch only the basic fields, such as versionName and versionCode;
			// NameNotFoundException gives null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e)
		{
			return null;
		}
	}

	private static String orEmpty(String value)
	{
		return value == null ? "" : value;
	}
}
