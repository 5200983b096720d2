/*
 * Builds and reads the flat XML form shown in the class comment, with one root element whose
 * children are key and value pairs.
 */
package com.ixvira.fftm.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付接口的XML: &lt;xml&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/xml&gt;
 */
public class XMLUtils {

	public static String getXmlString(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// Values are wrapped in CDATA so that '<' and '&' in them need no escaping. {"a": 1}
			// becomes "<xml><a><![CDATA[1]]></a></xml>". A null value is written as the text
			// "null", and pairs follow the map's iteration order.
			sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue())
					.append("]]></").append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	public static Map<String, String> parseXML(String xml) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			Map<String, String> map = new HashMap<String, String>();
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// Depth 2 selects the root's direct children only. A repeated name keeps its last
				// value.
				if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					String name = parser.getName();
					// nextText throws when a child holds further elements, and any such failure
					// makes the method return null.
					map.put(name, parser.nextText());
				}
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
