package com.zalvevio.progene.plugins.editors;

import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.HtmlTools;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.clc.datatypes.tabular.feature.PreHtml;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnnotationHtmlRenderer extends PreHtml {
	private static QualifierRecognizer[] recognizers = QualifierRecognizer.getAllQualifierRecognizers();

	public AnnotationHtmlRenderer(Feature feature) {
		super(feature);
	}
	
	protected void init(Feature feature) {
		StringBuffer allHtmBuf  = new StringBuffer();
		StringBuffer allTextBuf = new StringBuffer();
		allHtmBuf.append(lookup(4));
		for (Iterator iter = feature.getAnnotationIterator(); iter.hasNext();) {
			ClcKeyValue typ = (ClcKeyValue) iter.next();
			Object obj = typ.getValue();
			String str;
			if (obj == null) {
				str = "";
			} else {
				str = obj.toString();
			}
			int len = str.length();
			if (len > 0) {
				String link = null;
				String finalValStr;
				String linkHtm = "";
				String linkText = str;
				int prefLen = typ.getKey().toString().length() + 2;
				String pref = getPadding(prefLen);
				List itemList = new ArrayList();
				itemList.add(pref);
				for (int j = 0; j < recognizers.length; j++) {
					QualifierRecognizer recognizer = recognizers[j];
					String id = recognizer.getReference(typ);
					if (id != null) {
						String url = recognizer.getUrl(id);
						link = HtmlTools.getHyperlink(url, linkText);
						break;
					}
				} 
				if (link != null) {
					// a recognized qualifier is shown as a single hyperlink
					finalValStr = link;
				} else {
					linkText = linkText.replaceAll(lookup(3), " ");
					String regex = HtmlTools.getUrlRegExp();
					Matcher matcher = Pattern.compile(regex).matcher(linkText);
					int lastEnd = 0;
					while(matcher.find()) {
						String foundStr = matcher.group();
						int foundPos = matcher.start();
						if (foundPos > lastEnd) {
							// add text before link, if any.
							String plainStr = linkText.substring(lastEnd, foundPos);
							List words = StringTools.findAsList(plainStr, StringTools.NON_WHITE_SPACE, -1);
							if (words.size() == 0) itemList.add(new PlainTextToken(plainStr));
							else {
								for (int i = 0; i < words.size(); i++) {
									String word = (String) words.get(i);
									itemList.add(new PlainTextToken(word));
								}
							}
						}
						// add the link after the text, if any.
						itemList.add(new LinkToken(
							HtmlTools.getHyperlink(foundStr, foundStr),
							foundStr.length()));
						lastEnd = matcher.end();
					}
					if (lastEnd < linkText.length()) {
						// still some plain text, that wasn't a link
						String str2 = linkText.substring(lastEnd);
						String[] plainStrings = StringTools.find(str2, StringTools.NON_WHITE_SPACE, -1);
						if (plainStrings.length == 0) itemList.add(new PlainTextToken(str2));
						else for (int i = 0; i < plainStrings.length; i++) {
							String plainStr = plainStrings[i];
							itemList.add(new PlainTextToken(plainStr));
						}
					}
					// Buffer for whole annotation text, lines separated with nl.
					StringBuffer wholeAnnoBuf = new StringBuffer();
					// Buffer for a single line of the above.
					StringBuffer lineBuf = new StringBuffer();
					Iterator iter2 = itemList.iterator();
					// the first item is the padding for the key
					lineBuf.append(iter2.next());
					int lineLen = lineBuf.length();
					// Handle each 'token' in the 'itemList'
					while (iter2.hasNext()) {
						Object item = iter2.next();
						if (item instanceof PlainTextToken) {
							// non-linked text, just add it
							PlainTextToken token = (PlainTextToken) item;					
							String plainStr =  token.text;
							// handle long non-nl-separated lines of plain text.
							// (wrap long strings by splitting words!)
							while (lineLen + plainStr.length() > 39) {
								// string doesn't fit.
								if (plainStr.length() > 39) {
									// string is wider than a line
									if (lineLen < 37) {
										// can find some space on current line, but not much.
										// Split string and add as much as can fit.
										String str2 = plainStr.substring(0, 39 - lineLen);
										plainStr = plainStr.substring(39 - lineLen);
										lineBuf.append(str2);
										lineLen += str2.length();
									}
								}
								//  start a new line with the remainder
								wholeAnnoBuf.append(lineBuf);
								wholeAnnoBuf.append(Platform.getLineSeparator());
								lineBuf = new StringBuffer();
								lineLen = 0;
							}
							lineBuf.append(plainStr);
							lineBuf.append(' ');
							lineLen += plainStr.length();
							lineLen++;
							
						} else {
							// link, handle differently
							LinkToken token = (LinkToken) item;
							String json   = token.text;
							if (lineLen > 0 && lineLen + token.width > 39) {
								// not enough room for this token on current line
								// start a new line instead
								wholeAnnoBuf.append(lineBuf);
								wholeAnnoBuf.append(Platform.getLineSeparator());
								lineBuf = new StringBuffer();
								lineBuf.append(json);
								lineBuf.append(' ');
								lineLen = token.width + 1;
							} else {
								lineBuf.append(json);
								lineBuf.append(' ');
								lineLen += token.width + 1;
							}
						}
					}
					// add rest of the buffer as one line
					wholeAnnoBuf.append(lineBuf);
					linkHtm = wholeAnnoBuf.toString().substring(prefLen, wholeAnnoBuf.length());
					linkHtm = linkHtm.replaceAll("", "");
					finalValStr = linkHtm;
				}
				allHtmBuf.append(typ.getKey() + "" + finalValStr);
				allTextBuf.append(typ.getKey() + "" + linkText); 
			} else if (str.length() == 0) {
				allHtmBuf.append(typ.getKey());
				allTextBuf.append(typ.getKey()); 
			}
			if (iter.hasNext()) {
				allTextBuf.append(lookup(2));
				allHtmBuf.append(lookup(0));
			}
		}
		allHtmBuf.append(lookup(1));
		html   = allHtmBuf.toString();
		string = allTextBuf.toString();
	}

	private class LinkToken {
		public LinkToken(String text, int width) {
			this.text = text;
			this.width = width;
		}
		public int  width;
		public String text; 	// html or string
		public String toString() {
			return text;
		}
	}
	private class PlainTextToken {
		public PlainTextToken(String text) {
			this.text = text;
		}
		public String text;
		public String toString() {
			return text;
		}
	}
	private static final String[] decodeStrings(String[] str) {
		for (int i = 0; i < str.length; i++) {
			char[] arr = str[i].toCharArray();
			for (int j = 0; j < arr.length; j++) {
				arr[j] ^= (char) (((j % 5) == 0) ? 106 : (((j % 5) == 1) ? 61 : (((j % 5) == 2) ? 46 : (((j % 5) == 3) ? 18 : 18))));
			}
			str[i] = new String(arr).intern();
		}
		return str;
	}
	private final static String[] STRINGS = decodeStrings(new String[]{"", "", "", "", ""});
	private static String lookup(int i) {
		return STRINGS[i];
	}
}
