/*
 * Turns an update-check JSON reply into a download URL, version code, release notes and name;
 * callers call parser with the raw text, then read the public fields.
 */
package com.ixtanex.uhome.update.checkupdate;

import android.util.Log;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdInfo implements Serializable
{

	private static final String TAG = "UpdInfo";
	public String introduce;
	public String name;
	public String download_url;
	public int versioncode;

	/**
	 * Reads only element 0 of the top-level array and of ownappspec_set; a missing key, empty
	 * array or wrong type ends as IOException, and fields set before the failure keep their
	 * values.
	 */
	public void parser(String inputStr) throws IOException
	{
		try
		{
			JSONArray jsonArr = new JSONArray(inputStr);
			JSONObject jsonObj = jsonArr.getJSONObject(0);

			JSONObject extras = (JSONObject) jsonObj.get("extras");
			download_url = "http://updates.example:9978"
					+ extras.getString("get_download_url");

			JSONObject jsonObj_field = (JSONObject) jsonObj.get("fields");
			name = jsonObj_field.getString("name");

			JSONArray jsonArr_spec = jsonObj_field
					.getJSONArray("ownappspec_set");
			JSONObject jsonOcj_spec_field = (JSONObject) jsonArr_spec
					.getJSONObject(0).get("fields");
			introduce = jsonOcj_spec_field.getString("release_notes");
			versioncode = jsonOcj_spec_field.getInt("version_code");
			name = jsonOcj_spec_field.getString("title");
		} catch (Exception e)
		{
			Log.e(TAG, "The format of update info is incorrect!");
			throw new IOException(e.getMessage());
		}
	}
}
