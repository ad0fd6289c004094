// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.io.parser;

import com.zalvevio.api.base.io.ListSequenceConsumer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/** Reads GenBank flat files: per record the LOCUS name, the features (type, location, qualifiers) and the ORIGIN residues. */
public final class GenbankReader {
    private GenbankReader() {
    }

    public static void parse(LineNumberReader reader, ListSequenceConsumer consumer) throws IOException, ParseException {
        String name = null;
        StringBuilder residues = null;
        List<String[]> features = new ArrayList<>(); // type, location, qualifier lines joined by \n
        boolean inFeatures = false;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("LOCUS")) {
                String[] parts = line.trim().split("\\s+");
                name = parts.length > 1 ? parts[1] : "Sequence";
                residues = null;
                features.clear();
                inFeatures = false;
            } else if (line.startsWith("FEATURES")) {
                inFeatures = true;
            } else if (line.startsWith("ORIGIN")) {
                inFeatures = false;
                residues = new StringBuilder();
            } else if (line.startsWith("//")) {
                if (residues != null) {
                    consumer.consume(build(name, residues.toString(), features));
                }
                residues = null;
                features.clear();
            } else if (residues != null) {
                for (char c : line.toCharArray()) {
                    if (Character.isLetter(c)) {
                        residues.append(c);
                    }
                }
            } else if (inFeatures && line.length() > 21) {
                String key = line.substring(5, 21).trim();
                String rest = line.substring(21).trim();
                if (!key.isEmpty()) {
                    features.add(new String[] { key, rest, "" });
                } else if (!features.isEmpty()) {
                    String[] f = features.get(features.size() - 1);
                    if (rest.startsWith("/") || !f[2].isEmpty()) {
                        f[2] = f[2].isEmpty() ? rest : (rest.startsWith("/") ? f[2] + "\n" + rest : f[2] + " " + rest);
                    } else {
                        f[1] = f[1] + rest;
                    }
                }
            }
        }
        if (residues != null) {
            consumer.consume(build(name, residues.toString(), features));
        }
    }

    private static Sequence build(String name, String residues, List<String[]> features) throws ParseException, IOException {
        Sequence s = Sequence.create(name == null ? "Sequence" : name, residues.toUpperCase(), AlphabetTools.DNATYPE);
        for (String[] f : features) {
            Feature feature = new Feature(f[0], GBFeatureLocationParser.parse(f[1], residues.length(), true));
            feature.setType(f[0]);
            for (String q : f[2].split("\n")) {
                if (!q.startsWith("/")) {
                    continue;
                }
                int eq = q.indexOf('=');
                String key = eq < 0 ? q.substring(1) : q.substring(1, eq);
                String value = eq < 0 ? "" : q.substring(eq + 1).replaceAll("^\"|\"$", "");
                feature.addAnnotation(key, value);
                if (key.equals("gene") || key.equals("label") || key.equals("locus_tag")) {
                    feature.setName(value);
                }
            }
            s.addFeature(feature);
        }
        return s;
    }
}
