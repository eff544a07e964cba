package com.ixtanex.uhome.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixtanex.uhome.barui.http.Download;

public class NetUtil
{
	/**
	 * Don't find the device
	 */
	public static final int DIALOG_DEVICE_ERROR = 0x102;

	/**
	 * Only 3g network
	 */
	public static final int DIALOG_ONLY_3G_AVAILABLE = 0x120;

	/**
	 * Don't find available network
	 */
	public static final int DIALOG_NO_AVAILABLE_NETWORK = 0x122;

	/**
	 * If there isn't network, network type will be set to
	 * NETWORK_UNAVAILABLE(0xffffffff)
	 */
	public static final int NETWORK_UNAVAILABLE = -1;
	/**
	 * Present the network is a wifi network.
	 */
	public static final int NETWORK_TYPE_WIFI = 0x01;

	/**
	 * Present the network is a 3G network.
	 */
	public static final int NETWORK_TYPE_MOBILE = NETWORK_TYPE_WIFI << 1;

	/**
	 * Those 3G and WiFi not included
	 */
	public static final int NETWORK_TYPE_OTHER = 3;

	private static final String TAG = "NetUtil";

	/**
	 * Get the network type when there is available network
	 * 
	 * @param ctx
	 *            context to get conn service
	 * @return NetWorkType
	 */
	public static int getNetworkType(Context ctx)
	{
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null)
		{
			NetworkInfo activeNet = conn.getActiveNetworkInfo();

			if ((activeNet != null)
					&& (activeNet.getState() == NetworkInfo.State.CONNECTED))
			{
				if (activeNet.getType() == ConnectivityManager.TYPE_WIFI)
				{
					return NETWORK_TYPE_WIFI;
				} else if (activeNet.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					return NETWORK_TYPE_MOBILE;
				} else
				{
					return NETWORK_TYPE_OTHER;
				}
			}
		}
		return NETWORK_UNAVAILABLE;
	}

	/**
	 * Start the download if a network is connected.
	 * 
	 * @param context
	 *            Application Context
	 * @return if start download success, return true, or fail return false
	 */
	public static boolean doDownload(Context context, Download download)
	{
		// Check the network state
		int networkConnectionType = NetUtil.getNetworkType(context);
		boolean rtn = false;
		if (networkConnectionType == NetUtil.NETWORK_TYPE_WIFI)
		{
			download.download();
			rtn = true;
		} else if (networkConnectionType == NetUtil.NETWORK_TYPE_MOBILE
				|| networkConnectionType == NetUtil.NETWORK_TYPE_OTHER)
		{
			download.download();
			rtn = true;
		} else
		{
			Log.v("Test", "No avaliable network was found.");
		}
		return rtn;
	}
}
