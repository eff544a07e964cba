/*
 * Reads a UTF-8 XML search reply into one WebSearchBean per result, returning null if anything
 * fails.
 */
package com.ixtanex.uhome.websearch;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class WebSearchPullParser
{

	public static ArrayList<WebSearchBean> parse(InputStream is)
			throws Exception
	{
		ArrayList<WebSearchBean> wsbs = new ArrayList<WebSearchBean>();
		WebSearchBean wsb = null;
		try
		{
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();
			// Buffers for the current result, filled tag by tag until a score tag closes it.
			String size = null, download = null, score = null, name = null, icon = null, versioncode = null, packagename = null, docid = null;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				// nextText leaves the parser on this element's end tag, whose name is the same, so
				// the later checks cannot match a different tag in this pass.
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("sname"))
					{
						name = parser.nextText();
					}
					if (parser.getName().equals("docid"))
					{
						docid = parser.nextText();
					}
					if (parser.getName().equals("size"))
					{
						size = parser.nextText();
					}
					if (parser.getName().equals("download_url"))
					{
						download = parser.nextText();
					}
					if (parser.getName().equals("icon"))
					{
						icon = parser.nextText();
					}
					if (parser.getName().equals("versioncode"))
					{
						versioncode = parser.nextText();
					}
					if (parser.getName().equals("package"))
					{
						packagename = parser.nextText();
					}
					// For example sname, package, score yields a bean with those three set and all
					// other fields null, description included; the buffers then reset.
					if (parser.getName().equals("score"))
					{
						score = parser.nextText();
						wsb = new WebSearchBean(name, icon, download, null,
								packagename, versioncode, size, score, docid);
						wsbs.add(wsb);
						size = download = name = icon = versioncode = packagename = docid = null;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e)
		{
			// Results read before the error are discarded, so callers get null.
			wsbs = null;
		}
		return wsbs;
	}
}
