/*
 * Loads an mxGraph stylesheet from an XML classpath resource and serves its named styles both as
 * live maps and as cached mxGraph style strings. The constructor loads the sheet and then caches
 * one string per style name. change edits a style map in place and re-caches only that name, or
 * reloads everything. The typed getters read a single value and fall back to a caller default when
 * the style or key is absent, or when a number or color can't be parsed. The string cache is
 * refreshed only through change, so direct edits to maps returned by values leave asString out of
 * step.
 */
package com.zalvevio.progene.workflow.editor.graph.design;

import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.StringTools;
import com.mxgraph.io.mxCodec;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxStylesheet;

import java.awt.Color;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

final class ClcWorkflowGraphStyles {
	
	private static final String HEX_FORMATTER = "#%02x%02x%02x";
	private static final String KEY_VALUE_SEPARATOR = "=";
	private static final char VALUE_SEPARATOR = ';';
	private mxStylesheet stylesheet;
	private Map<String, String> namesToStyle;
	
	/**
	 * Style names that change edits one by one when given ALL_ELEMENTS.
	 */
	private static final String[] ALL_ELEMENTS_CATEGORIES = {
        WorkflowGraphConstants.ELEMENT,
        WorkflowGraphConstants.CONTROL_ELEMENT,
        WorkflowGraphConstants.CHANGED_OUTPUT_ELEMENT,
        WorkflowGraphConstants.CONFIGURED_ELEMENT,
        WorkflowGraphConstants.CONFIGURED_CONTROL_ELEMENT,
        WorkflowGraphConstants.INPUT_ELEMENT,
        WorkflowGraphConstants.INPUT_PORT,
        WorkflowGraphConstants.OUTPUT_ELEMENT,
        WorkflowGraphConstants.OUTPUT_PORT,
        WorkflowGraphConstants.GROUP_ELEMENT,
        WorkflowGraphConstants.PARAMETER_PORT,
        WorkflowGraphConstants.CONFIGURED_INPUT_ELEMENT
    };
	
	/**
	 * Style names that change edits one by one when given ALL_EDGES.
	 */
	private static final String[] ALL_EDGES_CATEGORIES = {
        WorkflowGraphConstants.EDGE,
        WorkflowGraphConstants.COPY_EDGE,
        WorkflowGraphConstants.ELBOW_EDGE,
        WorkflowGraphConstants.COPY_ELBOW_EDGE, 

    };
	
	private final String resource;

	/**
	 * Order matters: initNamesToStyle walks the stylesheet that initStyles has just built.
	 */
	ClcWorkflowGraphStyles(String resource) {
		this.resource = resource;
		initStyles();
		initNamesToStyle();
	}
	

	/**
	 * If the resource is absent or loadDocument yields no document, the stylesheet keeps only what
	 * a new mxStylesheet starts with and no error is raised.
	 */
	private void initStyles() {
		stylesheet = new mxStylesheet();
		mxCodec codec = new mxCodec();
		URL res = ClcWorkflowGraphStyles.class.getResource(resource);

		if (res != null) {
			Document doc = mxUtils.loadDocument(res.toString());

			if (doc != null) {
				codec.decode(doc.getDocumentElement(), stylesheet);
			}
		}
	}
	
	private void initNamesToStyle(String cat) {
		Map<String, Object>  values = values(cat);
		namesToStyle.put(cat, buildAsString(values));
	}
	
	/**
	 * Replaces the whole cache, so after a reload any name no longer in the stylesheet resolves to
	 * null in asString.
	 */
	private void initNamesToStyle() {
		namesToStyle = CreateMap.of();
		Map<String, Map<String, Object>> styles = stylesheet.getStyles();
		for(Map.Entry<String, Map<String, Object>> each : styles.entrySet()) {
			initNamesToStyle(each.getKey());
		}
	}


	/**
	 * Returns null for a name that was never cached.
	 */
	String asString(String name) {
		return namesToStyle.get(name);
	}

	/**
	 * Joins the entries as key=value pairs, each followed by ';'. For example {fontSize=10,
	 * rounded=1} gives 'fontSize=10;rounded=1;' in map order, and an empty map gives ';'. A Color
	 * becomes the unsigned hex of its packed ARGB int, without '#'.
	 */
	String buildAsString(Map<String, Object> styles) {
		StringBuilder builder = new StringBuilder();
		for(Map.Entry<String, Object> entry : styles.entrySet()) {
			if(builder.length() > 0) {
				builder.append(VALUE_SEPARATOR);
			}
			Object obj = entry.getValue();
			if(obj instanceof Color) {
				obj = Integer.toHexString(((Color)obj).getRGB());
			}
			builder.append(entry.getKey()).append(KEY_VALUE_SEPARATOR).append(obj);
		}
		builder.append(VALUE_SEPARATOR);
		return builder.toString();
	}
	
	/**
	 * Works as the reverse of buildAsString for plain values: it splits on ';' and then on '=',
	 * and keeps only pieces that split into exactly two parts. For example 'a=1;b' gives {a=1}.
	 * Values stay strings.
	 */
	Map<String, Object> buildFromString(String style) {
		List<String> keyValues = StringTools.splitAsList(style, VALUE_SEPARATOR);
		Map<String, Object> values = CreateMap.of();
		for (String string : keyValues) {
			List<String> pair = StringTools.splitAsList(string, KEY_VALUE_SEPARATOR.charAt(0));
			if(pair.size() == 2) {
				values.put(pair.get(0), pair.get(1));
			}
		}
		return values;
	}

	/**
	 * Expects a string; Boolean.valueOf gives false for anything but a case-insensitive 'true'.
	 */
	boolean booleanValue(String name, String key, boolean defaultValue) {
		Object object = getValue(name, key);
		if (object == null)
			return defaultValue;
		return Boolean.valueOf((String) object);
	}

	private Object getValue(String name, String key) {
		Map<String, Map<String, Object>> styles = stylesheet.getStyles();
		Map<String, Object> map = styles.get(name);
		return map != null ? map.get(key) : null;
	}

	Map<String, Object> values(String name) {
		return stylesheet.getStyles().get(name);
	}

	/**
	 * RELOAD_DESIGN re-reads the resource and drops every earlier edit. It is checked before the
	 * null checks, so key and value may be null in that case. Otherwise the method returns whether
	 * any style changed.
	 */
	boolean change(String affectedId, String key, Object value) {
		if (WorkflowGraphConstants.RELOAD_DESIGN.equals(affectedId)) {
			initStyles();
			initNamesToStyle();
			return true;
		} 
		Null.check(affectedId);
		Null.check(key);
		if (affectedId.equals(WorkflowGraphConstants.ALL_ELEMENTS)) {
			return changeCategories(ALL_ELEMENTS_CATEGORIES, key, value);
		}
		else if (affectedId.equals(WorkflowGraphConstants.ALL_EDGES)) {
			return changeCategories(ALL_EDGES_CATEGORIES, key, value);
		}
		
		return doChange(key, value, affectedId);
	}

	/**
	 * Tries every category even after one has changed, and returns true if at least one did.
	 */
	private boolean changeCategories(String[] categories, String key, Object value) {
		boolean changed = false;
		for (String cat : categories) {
			if (doChange(key, value, cat)) {
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Only a real change rebuilds the cached string, and only for this one name.
	 */
	private boolean doChange(String key, Object value, String cat) {
		if (changeStyleMap(cat, key, value)) {
			initNamesToStyle(cat);
			return true;
		}
		return false;
	}

	/**
	 * Colors are stored as hex strings.
	 *
	 * @return true if the style map was changed
	 */
	private boolean changeStyleMap(String name, String key, Object value) {
		// Writes into the stylesheet's own map, so values and the typed getters see the new value
		// at once. For example, a Color with red 255, green 0 and blue 0 is stored as '#ff0000'.
		Map<String, Object> map = values(name);

		Object object = map.get(key);
		// An equal value already present means no change and no cache rebuild.
		if (object != null && object.equals(value)) {
			return false;
		}

		if (value instanceof Color) {
			Color c = (Color) value;
			value = String.format(HEX_FORMATTER, c.getRed(), c.getGreen(), c.getBlue());
		}
		map.put(key, value);
		return true;
	}

	/**
	 * Parses the stored string: '12' gives 12, while '12.5' or 'abc' give the default.
	 */
	int intValue(String name, String key, int defaultValue) {
		Object value = getValue(name, key);
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt((String) value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	double doubleValue(String name, String key, double defaultValue) {
		Object value = getValue(name, key);
		if (value == null)
			return defaultValue;
		try {
			return Double.parseDouble((String) value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	String stringValue(String name, String key, String defaultValue) {
		Object value = getValue(name, key);
		if (value != null) {
			return (String) value;
		}
		return defaultValue;
	}

	/**
	 * Color.decode reads forms such as '#rrggbb', so colors written by changeStyleMap read back
	 * here. Text it can't parse gives the default.
	 */
	Color colorValue(String name, String key, Color defaultValue) {
		Object value = getValue(name, key);
		if (value == null)
			return defaultValue;
		try {
			return Color.decode((String) value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

}
