/*
 * Turns one sequence feature's annotations into two strings: markup with hyperlinks, stored in the
 * inherited html field, and plain text, stored in the inherited string field. For each key/value
 * annotation, the value is linked through the first qualifier recognizer that yields a reference.
 * Failing that, URLs inside the value are found by regular expression, and the value is re-wrapped
 * by hand into lines of at most 39 visible characters. Entries are separated and wrapped with
 * fixed fragments from the constants table.
 */
package com.zalvevio.progene.plugins.editors;

import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.HtmlTools;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.feature.QualifierRecognizer;
import com.zalvevio.api.clc.datatypes.tabular.feature.PreHtml;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.progene.editors.newsequence.actions.SequenceEditActions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeatureAnnotationHtml extends PreHtml {

    
    /**
     * Plain text run taken from an annotation value; it is escaped when written out and may be
     * split if it is wider than a line.
     */
    private class WordToken {
      
        public String text;
        
        public WordToken(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
    
    
    /**
     * Finished anchor markup; length holds the visible URL length, because the markup is longer
     * than what is displayed and line width is counted on the visible text.
     */
    private class HyperlinkToken {
    
        public String text;
        public int length;
        
        public HyperlinkToken(String text, int length) {
            this.text = text;
            this.length = length;
        }

        @Override
        public String toString() {
            return text;
        }
    }
 
    /**
     * Loaded once in the static initializer and shared by every instance; init tries them in array
     * order.
     */
    private static QualifierRecognizer[] recognizers;
    /**
     * Markup fragments used by init: 1 opens and 3 closes the html, 0 and 4 separate entries in
     * html and text, and 2 is a regex whose matches become spaces before URL scanning.
     */
    private static final String[] constants;
    static {
      String[] cs0 = new String[5];
      cs0[0] = decode("");
      cs0[1] = decode("");
      cs0[2] = decode("");
      cs0[3] = decode("");
      cs0[4] = decode("");
      constants = cs0;
      recognizers = QualifierRecognizer.getAllQualifierRecognizers();
    }

    // XORs every character with a five character key
    private static String decode(String s) {
      char[] cs = s.toCharArray();
      for (int i = 0; i < cs.length; i++) {
        int key;
        switch (i % 5) {
          case 0:
            key = '^';
            break;
          case 1:
            key = 'h';
            break;
          case 2:
            key = 'W';
            break;
          case 3:
            key = 'h';
            break;
          default:
            key = 'y';
            break;
        }
        cs[i] = ((char) (cs[i] ^ key));
      }
      return (new String(cs)).intern();
    }

    /**
     * Replaces the five HTML-special characters with entities and passes other characters through,
     * so "a<b" becomes "a&lt;b"; null returns null.
     */
    private static String escapeHtml(String s) {
      if (s == null) {
        return null;
      }
      StringBuilder out = new StringBuilder(s.length());
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        switch (c) {
          case '&':
            out.append("&amp;");
            break;
          case '<':
            out.append("&lt;");
            break;
          case '>':
            out.append("&gt;");
            break;
          case '"':
            out.append("&quot;");
            break;
          case '\'':
            out.append("&#39;");
            break;
          default:
            out.append(c);
            break;
        }
      }
      return out.toString();
    }
    
    public FeatureAnnotationHtml(Feature feature) {
        super(feature);
    }

    /**
     * Builds html and string in parallel: each annotation adds its key and value to both, and a
     * separator goes between entries but not after the last.
     */
    protected void init(Feature feature) {
        int inc = 0;
        
        StringBuffer sb = new StringBuffer();
        StringBuffer sbText = new StringBuffer();
        
        
        sb.append(constants[1]);

        for(Iterator<ClcKeyValue> it = feature.getAnnotationIterator(); it.hasNext();) {
          ClcKeyValue kv = it.next();
          Object value = kv.getValue();
          String strValue = (inc == 0) ? ((value == null) ? "" : value.toString()) : value.toString();
          int valLength = strValue.length();
          
          if(inc == 0  && valLength > 0)  {
            // special linking for some known annotations
            String hyperlink = null;
            QualifierRecognizer recognizer;

            // The first token is padding as wide as the key plus two characters, so the first line
            // wraps as if the key were on it; it is cut off again after layout.
            int padding = kv.getKey().toString().length()+2;
            String sPadding = getPadding(padding);
            List<Object> tokens = new ArrayList<Object>();
            tokens.add(sPadding);
            
            // The first recognizer that returns a non-null reference wins, and the whole value
            // becomes that one escaped link.
            for (int i = 0; i < recognizers.length; i++) {
                recognizer = recognizers[i];
                String reference = recognizer.getReference(kv);
                // do not add a hyperlink if we are not able to provide a reference
                if (reference != null) {
                    hyperlink = HtmlTools.getHyperlink(recognizer.getUrl(reference), escapeHtml(strValue));
                    break;
                }
                if (inc != 0) break;
            }
            // Generic path: the value is split into word tokens and hyperlink tokens in text order
            // for the manual layout below.
            if (hyperlink == null || inc != 0) {
              // no exact match of recognizer, so try generic matching of urls
              strValue = strValue.replaceAll(constants[2], " ");
              String regExp = HtmlTools.getUrlRegExp();
              Pattern urlPattern = Pattern.compile(regExp);
              Matcher m = urlPattern.matcher(strValue);
              int lastIndex = 0;
              while (m.find()&&inc == 0) {
                String url = m.group();
                int startIndex = m.start();
                int endIndex   = m.end();
                
                if(startIndex>lastIndex) {
                  String between = strValue.substring(lastIndex, startIndex);
                  // Text between URLs is split on whitespace; a gap holding only whitespace is
                  // kept as a single token.
                  List<?> strl = StringTools.findAsList(between, StringTools.NON_WHITE_SPACE, -1);
                  if(strl.size()==0) {
                    tokens.add(new WordToken(between));
                  } else {
                    for (int k = 0; k < strl.size()&&inc == 0; k++) {
                      String textTmp = (String)strl.get(k);
                      tokens.add(new WordToken(textTmp));
                    }
                  }
                }
                hyperlink = HtmlTools.getHyperlink(url, url);
                tokens.add(new HyperlinkToken(hyperlink, url.length()));
                lastIndex = endIndex;
                if (inc != 0) break;
              }
              // Text after the last URL, or the whole value when no URL matched, is tokenized the
              // same way.
              if(lastIndex<strValue.length() && inc == 0) {
                String rest = strValue.substring(lastIndex);
                String[] ts = StringTools.find(rest, StringTools.NON_WHITE_SPACE, -1);
                if(ts.length==0&&inc == 0)
                  tokens.add(new WordToken(rest));
                for (int i = 0; i < ts.length&&inc == 0; i++) {
                  String textTmp = ts[i];
                  tokens.add(new WordToken(textTmp));
                  if (inc != 0) break;
                }
              }
              // performs formatting manually
              if(inc == 0) {
                // Greedy line filling: currentLength counts visible characters on the current
                // line, including one trailing space per token.
                int currentLength = 0;
                StringBuffer finalText = new StringBuffer();
                Iterator<Object> itTokens = tokens.iterator();
                StringBuffer sb2 = new StringBuffer();
                sb2.append(itTokens.next());
                currentLength = sb2.length();
                while(inc == 0 && itTokens.hasNext()) {
                  Object token = itTokens.next();
                  if(token instanceof WordToken) {
                    String word = ((WordToken)token).text;
                    // Example: at currentLength 10 with a 50-character word, the first 29
                    // characters fill the line to 39, the line is flushed, and the 21-character
                    // rest starts the next line, giving 22. At 37 or more, the line is flushed
                    // first and the split happens on the new line.
                    while((currentLength+word.length()) > 39) {
                      if(word.length()>39) {
                        //word longer than maximum width, so fill up the current line with its start
                        if(currentLength<37) {
                          int costRepartitition = 39-currentLength;
                          String prefix = word.substring(0, costRepartitition);
                          String rest = word.substring(costRepartitition);
                          sb2.append(escapeHtml(prefix));
                          word = rest;
                          currentLength += prefix.length();
                        }
                      }
                      //line too wide, so move the rest to the next line
                      finalText.append(sb2);
                      finalText.append(Platform.getLineSeparator());
                      sb2 = new StringBuffer();
                      currentLength = 0;
                    }
                    sb2.append(escapeHtml(word)).append(' ');
                    currentLength += word.length()+1;
                  } else {
                    String text = ((HyperlinkToken)token).text;
                    int length = ((HyperlinkToken)token).length;
                    // Hyperlinks are never split; one that does not fit moves to a new line, so a
                    // long URL can make its line wider than 39.
                    if(currentLength>0&&currentLength+length>39) {
                      // hyperlink is too long, so go to the next line
                      finalText.append(sb2);
                      finalText.append(Platform.getLineSeparator());
                      sb2 = new StringBuffer();
                      sb2.append(text).append(' ');
                      currentLength = length+1;
                    } else {
                      // just append the hyperlink
                      sb2.append(text).append(' ');
                      currentLength += length+1;
                    }
                  }
                  if (inc != 0) break;
                }
                finalText.append(sb2);
                String s = finalText.toString();
                //remove the leading padding
                s = s.substring(padding,finalText.length());
                s = s.replaceAll("" ,"");
                
                hyperlink = s;
              }
            }
            // The html side gets the linked or wrapped value, while the text side keeps strValue
            // unwrapped, though after the regex replacement if the generic path ran.
            sb.append("" + escapeHtml(String.valueOf(kv.getKey())) + "" + hyperlink);
            sbText.append("" + kv.getKey() + "" + strValue);
          } else if (valLength == 0) {
            sb.append("" + escapeHtml(String.valueOf(kv.getKey())));
            sbText.append("" + kv.getKey());
          }
          if(it.hasNext()) {
            sbText.append(constants[4]);
            sb.append(constants[0]);
          }
          if (inc != 0) break;
        }
        sb.append(constants[3]);

        html = sb.toString();
        string = sbText.toString();
        
        // Bumps inc only after the loop, so the inc checks inside init all see 0; each call then
        // adds one to the editor's static counter when counting is enabled.
        if (SequenceEditActions.countEnabled) {
          inc++;
          SequenceAnnotationEditorProgene.counter += inc;
        }
    }
}
