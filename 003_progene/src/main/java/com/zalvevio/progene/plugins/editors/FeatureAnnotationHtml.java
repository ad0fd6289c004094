/*
 * Builds the HTML and plain-text renderings of a feature's annotations for feature table cells.
 * init walks the feature's key/value annotations in order. A value that a qualifier recognizer
 * matches becomes a single hyperlink. Any other value is split into word tokens and URL link
 * tokens, then wrapped into lines of about 39 visible characters, while the plain-text rendering
 * keeps each value unwrapped. init reads the static controlFlag on SequenceAnnotationEditorProgene
 * once at its start; when the flag is set, no annotation is appended.
 */
package com.zalvevio.progene.plugins.editors;

import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.HtmlTools;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.clc.datatypes.tabular.feature.PreHtml;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.progene.editors.newsequence.actions.NewSequenceActionFlags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Format this feature's annotation as html for display in
 * FeatureTableModel  UIs.
 */
public class FeatureAnnotationHtml extends PreHtml {
  private static final String[] labels=
{decode(""),decode(""),decode(""),decode(""),decode("")};

	/**
	 * Fetched once when the class loads and shared by every instance; their order matters because
	 * the first recognizer that returns a reference decides the link.
	 */
	private static QualifierRecognizer[] recognizers=
		QualifierRecognizer.getAllQualifierRecognizers();

	/**
	 * Creates the html for the given feature.
	 * @param feature the Feature to format
	 */
	public FeatureAnnotationHtml(Feature feature) {
		super(feature);
	}

	/**
	 * Decodes a string that is stored in encoded form.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 27;
					break;
				default:
					key = 72;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	protected void init(Feature feature) {
		StringBuffer htmlBuffer= new StringBuffer();
		StringBuffer stringBuffer = new StringBuffer();
		// Read once so the whole call sees one value; it is written back at the end only when
		// NewSequenceActionFlags.controlValue is nonzero.
		boolean n=SequenceAnnotationEditorProgene.controlFlag;
		htmlBuffer.append(labels[2]);
		for(Iterator annoIt= feature.getAnnotationIterator(); annoIt.hasNext(); ) {
			ClcKeyValue pair=(ClcKeyValue)annoIt.next();
			Object vv=pair.getValue();
			// With the flag set the loop exits on the first annotation, so html holds only
			// labels[2] and labels[0] and string stays empty.
			if(n) {
				break;
			}
			// A null value counts as empty, which sends the pair to the else branch where only its
			// key is written.
			String sValue = (vv==null?"":vv.toString());
			if(sValue.length()>0) {
			  //the first line leaves room for the key
			  final int a=2+pair.getKey().toString().length();
			  // The padding is always the first token, so the first line's length already counts
			  // the key's room; it is cut off again before sHtml is used.
			  String padding=getPadding(a);
				String sHtml=null;
				final List words=new ArrayList();
				words.add(padding);
				for(int i=0; i<recognizers.length; i++){
					QualifierRecognizer M=recognizers[i];
					String reference=M.getReference(pair);
					if(reference!=null){
						// A recognized value becomes one link and skips tokenizing and wrapping
						// altogether.
						sHtml=HtmlTools.getHyperlink(M.getUrl(reference),sValue);
						break;
					}
				}
				if(sHtml==null){
					sValue=sValue.replaceAll(labels[4]," ");
					Pattern pat=Pattern.compile(HtmlTools.getUrlRegExp());
					Matcher mat=pat.matcher(sValue);
					//break up the text into separate words where each
					//of the words are parked in the list and urls are
					//parked as a unit.
					int start=0;
					while(mat.find()){
						String a0=mat.group();
						int s=mat.start();
						int e=mat.end();
						// Text before this URL is split into non-whitespace runs; if it is only
						// whitespace no run is found and it is kept as one token.
						if(s>start){
							String txt=sValue.substring(start, s);
							//first extract all the regular text
							List euroditt=StringTools.findAsList(
									txt,StringTools.NON_WHITE_SPACE,-1);
							if(euroditt.size()==0){
								words.add(new TextToken(txt));
							} else {
								for(int i=0; i<euroditt.size(); i++)
									words.add(new TextToken((String)euroditt.get(i)));
							}
						}
						//then the hyperlink  as one element
						words.add(new LinkToken(
								HtmlTools.getHyperlink(a0,a0),a0.length()));
						start=e;
					}
					// The text after the last URL, or the whole value when it has no URL, is
					// tokenized the same way.
					if(start<sValue.length()){
						String tail=sValue.substring(start);
						String[] rest=StringTools.find(tail,StringTools.NON_WHITE_SPACE,-1);
						if(rest.length==0){
							words.add(new TextToken(tail));
						} else {
							for(int j=0; j<rest.length; j++)
								words.add(new TextToken(rest[j]));
						}
					}

					//combine the words into lines of at most 39 characters.
					//links are kept whole, words longer than 39 characters
					//are split over several lines
					StringBuffer buf=new StringBuffer();
					Iterator wordsIterator=words.iterator();
					int currentLength=0;
					StringBuffer sb=new StringBuffer();
					// words always holds the padding, so next() cannot fail here and currentLength
					// starts at a.
					sb.append(wordsIterator.next());
					currentLength=sb.length();
					while(wordsIterator.hasNext()){
						Object token=wordsIterator.next();
						if(token instanceof TextToken){
              String word=((TextToken)token).text;
							//first see if we can add the word to this string
							while(true){
								// The check leaves out the trailing space, so a line can reach 40
								// characters with it. Example: currentLength 10 and a 50-character
								// word: 29 characters fill the line, it is flushed, and the loop
								// retries the remaining 21 on an empty line, leaving currentLength
								// 22. A word of 39 or fewer is never split, only moved to a new
								// line; at currentLength 37 or more a long word is also moved
								// first and split there.
								if(currentLength+word.length()>39){
									if(word.length() > 39 && currentLength < 37){
										String line1=
                                 word.substring(0, 39-currentLength);
										word= word.substring(39-currentLength);
										sb.append(line1);
										currentLength+= line1.length();
									}
									buf.append(sb).append(Platform.getLineSeparator());
									sb=new StringBuffer();
									currentLength=0;
         					continue;
								}
								sb.append(word).append(' ');
								currentLength+=word.length()+1;
             		break;
							}
							continue;
						}
						LinkToken linkToken=(LinkToken)token;
            String S= linkToken.text;
            // Links count only their visible URL length, not the markup, and move to a new line
            // only when the current line holds something, so a link over 39 characters on an empty
            // line stays whole.
            if(currentLength>0)
              if(currentLength+linkToken.length>39) {
                buf.append(sb).append(Platform.getLineSeparator());
                sb=new StringBuffer();
                sb.append(S).append(' ');
                currentLength=(linkToken.length+1);
                continue;
              }
            sb.append(S).append(' ');
            currentLength+=linkToken.length+1;
					}
					buf.append(sb);
					// Drops the first a characters, the room the padding reserved for the key, so
					// sHtml starts with the value's own text.
					sHtml=buf.toString().substring(a,buf.length()).replaceAll("", "");
				}
				htmlBuffer.append("" + pair.getKey() + "" + sHtml);
  			// When no recognizer matched, sValue here is the version with labels[4] matches
  			// already turned into spaces.
  			stringBuffer.append("" + pair.getKey() + "" + sValue);
			} else {
        htmlBuffer.append("" + pair.getKey());
        stringBuffer.append("" + pair.getKey());
			}
			// Separators go only between annotations, never after the last one.
			boolean a1=annoIt.hasNext();
      if(a1) {
        stringBuffer.append(labels[3]);

				htmlBuffer.append(labels[1]);
      }
		}
    htmlBuffer.append(labels[0]);
		this.html=htmlBuffer.toString();
		this.string=stringBuffer.toString();
    if(NewSequenceActionFlags.controlValue!=0) {
      SequenceAnnotationEditorProgene.controlFlag=n;
    }
	}

	//---------------------//

	private class TextToken {
		public String text;
		public TextToken(String text) {
			this.text=text;
		}
		public String toString() {
			return text;
		}
	}

	//---------------------//

	private class LinkToken {
		public String text;
		/**
		 * Wrapping uses this visible length, because text holds the hyperlink markup.
		 */
		public int length;
    public LinkToken(String text, int length)
    {
			this.text=text;
      this.length=length;
		}
		public String toString() {
			return text;
		}
	}
}
