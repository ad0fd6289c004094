package com.zalvevio.progene.editors.newsequence.actions.feature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Simple database of associations between feature qualifiers and feature types, read from a
 * resource file.
 */
public class FeatureQualifierDb {

	/**
	 * Loaded lazily on the first getMap call and never reloaded; once set it holds an unmodifiable
	 * map.
	 */
	private static Map<String,Set<String>> qualifierMap;
	
	/**
	 * Get a map from qualifiers to feature types, where the sets of feature types are TreeSets with
	 * case-insensitive comparators.
	 * @return an unmodifiable map
	 * @throws IOException
	 */
	public static Map<String,Set<String>> getMap() throws IOException {
		if (qualifierMap==null) {
			init();
		}
		return qualifierMap;
	}

	private static void init() throws IOException {
		
		String file = "featuretypes/qualifiers.txt";
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		URL resource = cl.getResource(file);
		
		InputStream in = resource.openStream();
		
		InputStreamReader isr = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(isr);
		
		HashMap<String, Set<String>> map = new HashMap<String, Set<String>>();
		// Each line must hold a qualifier and a feature type separated by whitespace, and tokens
		// after the second are ignored. A repeated qualifier adds its types to one shared set.
		// Qualifier lookup is case-sensitive.
		try {
			String line = br.readLine();
			while (line!=null) {
				String[] split = line.split("\\s+");
				String key = split[0];
				String type = split[1];
			
				if (map.containsKey(key)) {
					Set<String> s = map.get(key);
					s.add(type);
				} else {
					// With case-insensitive ordering, "CDS" and "cds" count as one type, and the
					// spelling seen first is the one kept.
					Set<String> s = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
					s.add(type);
					map.put(key, s);
				}
			
				line = br.readLine();
			}
		} finally {
			br.close();
		}
		
		qualifierMap = Collections.unmodifiableMap(map);
		
	}
	
	
}
