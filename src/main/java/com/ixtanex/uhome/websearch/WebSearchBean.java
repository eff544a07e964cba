/*
 * Plain holder for one app search result, every field a String that stays null when the source
 * gave no value.
 */
package com.ixtanex.uhome.websearch;

public class WebSearchBean
{
	public String mName = null;
	public String mIcon = null;
	public String mDownload = null;
	public String mDescription = null;
	public String mPackagename = null;
	public String mVersioncode = null;
	public String mSize = null;
	public String mScore = null;
	public String mDocid = null;

	/**
	 * Both constructors are package-private, so beans are built only by code in the websearch
	 * package, such as the pull parser.
	 */
	WebSearchBean()
	{
		mName = null;
		mIcon = null;
		mDownload = null;
		mDescription = null;
		mPackagename = null;
		mVersioncode = null;
		mSize = null;
		mScore = null;
		mDocid = null;
	}

	WebSearchBean(String _Name, String _Icon, String _Download,
			String _Description, String _Packagename, String _Versioncode,
			String _Size, String _Score, String _Docid)
	{
		mName = _Name;
		mIcon = _Icon;
		mDownload = _Download;
		mDescription = _Description;
		mPackagename = _Packagename;
		mVersioncode = _Versioncode;
		mSize = _Size;
		mScore = _Score;
		mDocid = _Docid;
	}

	/**
	 * Resets all nine fields to null, the same state the no-argument constructor leaves.
	 */
	public void clear()
	{
		mName = null;
		mIcon = null;
		mDownload = null;
		mDescription = null;
		mPackagename = null;
		mVersioncode = null;
		mSize = null;
		mScore = null;
		mDocid = null;
	}
}
