/*
 * Builds an HTML rendering and a plain-text rendering of a feature's annotations in one pass over
 * its key/value pairs. Each value either becomes one hyperlink, when a renderer recognizes the
 * pair, or is split into word and URL tokens and wrapped into rows of at most 39 columns. The HTML
 * and text results are stored in the inherited fields b and a. The static escapeHtml and obf
 * helpers are used by this formatting and by the string table.
 */
package com.zalvevio.progene.plugins.editors;

import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.util.HtmlTools;
import com.zalvevio.plugins.editors.structural.d;
import com.zalvevio.progene.AnnotationRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnnotationHtmlEditor extends d {

	/**
	 * Built once when the class loads; obf changes this array in place, and indices 0 to 4 supply
	 * the fixed pieces placed at the start, end and between annotations.
	 */
	private static final String[] strings = obf(new String[] { "", "", "", "", "" });

    /**
     * Fetched once and shared by every instance; the order of this array decides which renderer
     * wins when several recognize a pair.
     */
    private static AnnotationRenderer[] renderers = AnnotationRenderer.getRenderers();

    // Class constructor
	public AnnotationHtmlEditor(Feature feature) {
		super(feature);
	}

	/**
	 * Formats the annotations of the feature as html and as plain text.
	 */
	protected void a(Feature feature) {
		final StringBuffer htmlBuffer = new StringBuffer();
		final StringBuffer textBuffer = new StringBuffer();
        htmlBuffer.append(strings[2]);
		Iterator annotationIterator = feature.getAnnotationIterator();
		String html, text;
		while (annotationIterator.hasNext()) {
			ClcKeyValue keyVal = (ClcKeyValue)annotationIterator.next();
            Object value = keyVal.getValue();
            // A null value counts as empty text, so the pair takes the key-only branch below.
            if (value == null) {
                text = "";
            } else {
                text = value.toString();
            }
			if (text.length() > 0) {

                java.lang.String pattern = null;
				// The key length plus two is the width of the label in front of the value; the
				// first row's wrapping budget starts at this width.
				int labelWidth = keyVal.getKey().toString().length() + 2;
				String intenting = a(labelWidth);
				html = null;
                java.util.List tokens = new ArrayList();
				tokens.add(intenting);
				AnnotationRenderer renderer;
                renderer:
				for (int i=0; i<renderers.length; i++) {
					renderer = renderers[i];
					String url = renderer.getLinkId(keyVal);
					if (url != null) {
						html = HtmlTools.getHyperlink(renderer.getUrl(url), escapeHtml(text));
						break renderer;
					}
				}

				if (html == null) {
	                // Extract URL's from the text
					text = text.replaceAll(strings[3], " ");
					pattern = HtmlTools.getUrlRegExp();
					Pattern currentPattern = Pattern.compile(pattern);
					int startPos = 0;
					Matcher matcher = currentPattern.matcher(text);
					String url;
					int start;
					int end;
					while (matcher.find()) {
						url = matcher.group();
						start = matcher.start();
						end = matcher.end();
						if (start > startPos) {
							String str = text.substring(startPos, start);
							String[] words = StringTools.find(str, StringTools.NON_WHITE_SPACE, -1);
							// A gap with no words found in it is kept as a single token.
							if (words.length == 0) {
								tokens.add(new WordToken(str));
							}
							for (int k = 0; k < words.length; k++) {
								tokens.add(new WordToken(words[k]));
							}
						}

                        // Add the hyperlink
						tokens.add(new LinkToken(HtmlTools.getHyperlink(url, url), url.length()));
						startPos = end;
					}

	                // Add the rest of the text
					if (startPos < text.length()) {
						String str = text.substring(startPos);
						String[] words = StringTools.find(str, StringTools.NON_WHITE_SPACE, -1);
						if (words.length == 0) {
							tokens.add(new WordToken(str));
						}
						for (int k = 0; k < words.length; k++) {
							tokens.add(new WordToken(words[k]));
						}
					}

	                // Group text into rows
					StringBuffer buffer = new StringBuffer();
					int currentLineWidth = 0;
					StringBuffer rowBuffer = new StringBuffer();
					Iterator it = tokens.iterator();
					// The first token is always the indentation added above, so this next() call
					// cannot fail.
					intenting = (String)it.next();
					rowBuffer.append(intenting);
					currentLineWidth = intenting.length();
					while (  it.hasNext() ) {
						Object token = it.next();
						if (token instanceof WordToken) {
							String str = ((WordToken)token).text;
							// If the current row is too filled, move to next
							while (currentLineWidth + str.length() > 39) {
								if (str.length() > 39) {
									if (currentLineWidth < 37) {
										// Force wrap words that are too long. Wrap it so that the current
										// line is filled.
										String str1 = str.substring(0, 39 - currentLineWidth);
										str = str.substring(39 - currentLineWidth);
										rowBuffer.append(escapeHtml(str1));
										currentLineWidth += str1.length();
									}
								}
	                            // Move to next line
								buffer.append(rowBuffer);
								buffer.append(Platform.getLineSeparator());
								rowBuffer = new StringBuffer();
								currentLineWidth = 0;
							}
							rowBuffer.append(escapeHtml(str));
							rowBuffer.append(' ');
							currentLineWidth += str.length() + 1;
						} else {
							LinkToken link = (LinkToken)token;
							String lastTextBlock = link.text;
							// If the current row is too filled, move to next
							if (currentLineWidth > 0 && currentLineWidth + link.width > 39) {
								buffer.append(rowBuffer);
								buffer.append(Platform.getLineSeparator());
								rowBuffer = new StringBuffer();
								rowBuffer.append(lastTextBlock);
								rowBuffer.append(' ');
								currentLineWidth = link.width + 1;
							} else {
								rowBuffer.append(lastTextBlock);
								rowBuffer.append(' ');
								currentLineWidth += link.width + 1;
							}
						}

					}
					buffer.append(rowBuffer);
					html = buffer.toString();
	                int len = labelWidth;
	                int length = html.length();
					// The first labelWidth characters of the joined rows are cut off; the result
					// is shorter than the wrapped rows by that many characters.
					html = html.substring(len, length);
	                html = html.replaceAll("", "");
				}

				// The key is escaped for HTML but written raw to the text buffer.
				htmlBuffer.append("" + escapeHtml(String.valueOf(keyVal.getKey())) + "" + html);
				textBuffer.append("" + keyVal.getKey() + "" + text);
			} else {
				htmlBuffer.append("" + escapeHtml(String.valueOf(keyVal.getKey())));
				textBuffer.append("" + keyVal.getKey());
			}
            
			// Separators go only between annotations, never after the last one.
			if (annotationIterator.hasNext()) {
				textBuffer.append(strings[4]);
				htmlBuffer.append(strings[1]);

			}

		}

		htmlBuffer.append(strings[0]);
		b = htmlBuffer.toString();
		a = textBuffer.toString();
	}

    private class WordToken {
		public String text;
		public WordToken(String text) {
					this.text = text;
		}
		public String toString() {
					return text;
		}
	}

    private class LinkToken {
		public String text;
		public int width;
		public LinkToken(String text, int width) {
					this.text = text;
					this.width = width;
		}
		public String toString() {
					return text;
		}
	}


    /**
     * Replaces only &, <, > and the double quote with entities; every other character is copied
     * unchanged.
     */
    private static String escapeHtml(String s) {
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c); break;
            }
        }
        return out.toString();
    }

    // Decodes the XOR-encoded string constants
    private static String[] obf( String[] strings )
    {

        // Each character is XORed with one of five keys chosen by its index modulo 5, so running
        // this twice gives back the input; each result is interned.
        for (int i = 0; i < strings.length; i++)
        { 
            char[] c = strings[i].toCharArray();
            for (int j = 0; j < c.length; j++)
            { 
                int key = 0;
                switch (j % 5)
                {
                    case 0: key = 67;break;
                    case 1: key = 84;break;
                    case 2: key = 22;break;
                    case 3: key = 66;break;
                    default: key = 24;break;
                }
                c[j] = (char)(c[j]^key);
            }
            strings[i] = new String(c).intern();
        }
        return strings;
    }
}
