// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringTools {
    /** Regular expression for a run of non-white-space characters. */
    public static final String NON_WHITE_SPACE = "\\S+";

    private static final String[] NUMBER_WORDS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight",
        "nine", "ten", "eleven", "twelve"};

    private StringTools() {
    }

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static String capitalizeFirstLetter(String s) {
        return isEmptyOrNull(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String concatenateWithSeparator(String separator, String... parts) {
        return String.join(separator, parts);
    }

    public static String concatenateWithSeparator(String separator, Iterator<String> parts) {
        StringBuilder sb = new StringBuilder();
        while (parts.hasNext()) {
            sb.append(parts.next());
            if (parts.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /** The first match of the regular expression in the text, or null. */
    public static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group() : null;
    }

    /** Up to max matches (all if max is negative). */
    public static String[] find(String text, String regex, int max) {
        return findAsList(text, regex, max).toArray(new String[0]);
    }

    public static List<String> findAsList(String text, String regex, int max) {
        List<String> result = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while ((max < 0 || result.size() < max) && m.find()) {
            result.add(m.group());
        }
        return result;
    }

    public static List<String> splitAsList(String text, char separator) {
        List<String> result = new ArrayList<>();
        if (text == null) {
            return result;
        }
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                result.add(text.substring(start, i));
                start = i + 1;
            }
        }
        result.add(text.substring(start));
        return result;
    }

    public static List<String> splitAsList(String text, String separator) {
        List<String> result = new ArrayList<>();
        if (text == null) {
            return result;
        }
        int start = 0;
        int i;
        while ((i = text.indexOf(separator, start)) >= 0) {
            result.add(text.substring(start, i));
            start = i + separator.length();
        }
        result.add(text.substring(start));
        return result;
    }

    /** "1 row", "3 rows". */
    public static String getCountString(long count, String singular) {
        return count + " " + (count == 1 ? singular : singular + "s");
    }

    public static String getCountString(long count, String singular, String plural) {
        return count + " " + (count == 1 ? singular : plural);
    }

    public static String getCountedForm(long count, String singular) {
        return count == 1 ? singular : singular + "s";
    }

    /** The number in words up to twelve, in digits above. */
    public static String getNumberAsString(int n) {
        return n >= 0 && n < NUMBER_WORDS.length ? NUMBER_WORDS[n] : String.valueOf(n);
    }

    /** Lists the items, "a, b and c"; beyond four items, the first three and a count of the others. */
    public static <T> String enumerateExamples(Collection<? extends T> items, Function<? super T, String> mapper) {
        List<String> names = new ArrayList<>();
        for (T t : items) {
            names.add(mapper.apply(t));
        }
        int shown = names.size() > 4 ? 3 : names.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < shown; i++) {
            if (i > 0) {
                sb.append(i == shown - 1 && shown == names.size() ? " and " : ", ");
            }
            sb.append(names.get(i));
        }
        if (shown < names.size()) {
            sb.append(" and ").append(names.size() - shown).append(" more");
        }
        return sb.toString();
    }

    public static String enumerateExamples(Collection<?> items) {
        return enumerateExamples(items, String::valueOf);
    }

    /** Joins the items; when there are more than maxItems, only the first shownItems and a count of the rest. */
    public static String asString(List<String> items, String separator, int shownItems, int maxItems) {
        if (items.size() <= maxItems) {
            return String.join(separator, items);
        }
        return String.join(separator, items.subList(0, shownItems)) + separator + "... (" + (items.size() - shownItems) + " more)";
    }

    public static String getDateAndTimeAsStringWithoutSeconds(LocalDateTime time) {
        return time == null ? "" : time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** The text as html for a tool tip, wrapped at 80 characters. */
    public static String getTooltipText(Object text) {
        if (text == null) {
            return null;
        }
        String s = String.valueOf(text);
        if (s.startsWith("<html>")) {
            return s;
        }
        return "<html>" + wrapWholeWord(escapeHtml(s), 80, "<br>").replace("\n", "<br>") + "</html>";
    }

    public static String getTooltipText(String text) {
        return getTooltipText((Object) text);
    }

    /** The text as html wrapped at the given width. */
    public static String getLabelText(String text, int width) {
        return text == null ? null : "<html>" + wrapWholeWord(escapeHtml(text), width, "<br>") + "</html>";
    }

    /** Each line as its own html line, wrapped at the given width. */
    public static String getMultiLineHtmlText(Collection<String> lines, int width) {
        StringBuilder sb = new StringBuilder("<html>");
        Iterator<String> it = lines.iterator();
        while (it.hasNext()) {
            sb.append(wrapWholeWord(escapeHtml(it.next()), width, "<br>"));
            if (it.hasNext()) {
                sb.append("<br>");
            }
        }
        return sb.append("</html>").toString();
    }

    /** Breaks lines with the separator between whole words so no line exceeds the width (where words allow). */
    public static String wrapWholeWord(String text, int width, String separator) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int lineLength = 0;
        for (String word : text.split(" ", -1)) {
            if (lineLength > 0 && lineLength + 1 + word.length() > width) {
                sb.append(separator);
                lineLength = 0;
            } else if (sb.length() > 0) {
                sb.append(' ');
                lineLength++;
            }
            sb.append(word);
            lineLength += word.length();
        }
        return sb.toString();
    }

    /** Cuts the text to at most the given length, ending in "..." when cut. */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return maxLength <= 3 ? text.substring(0, maxLength) : text.substring(0, maxLength - 3) + "...";
    }

    public static String removeHtmlTag(String text) {
        return text == null ? null : text.replaceAll("<[^>]*>", "");
    }

    /** Drops surrounding double or single quotes. */
    public static String removeQuotes(String text) {
        if (text != null && text.length() >= 2) {
            char a = text.charAt(0);
            char b = text.charAt(text.length() - 1);
            if ((a == '"' && b == '"') || (a == '\'' && b == '\'')) {
                return text.substring(1, text.length() - 1);
            }
        }
        return text;
    }

    public static String humanReadableSizeFromBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB", "PB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format("%.1f %s", value, units[unit]);
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
