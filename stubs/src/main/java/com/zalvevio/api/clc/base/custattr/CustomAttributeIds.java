// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.custattr;

import com.zalvevio.api.base.attribute_custom.CustomAttribute;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceModel;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

// Makes ids for new custom attributes of a location, unique among the location's attributes.
public abstract class CustomAttributeIds {
    public static String generateCustomAttributeId(PersistenceModel model, String description, String type) {
        return unique(model, slug(type) + "_" + slug(description));
    }

    public static String generateCustomAttributeIdForIntegerBounded(PersistenceModel model, String description, String type,
            int min, int max) {
        return unique(model, slug(type) + "_" + min + "_" + max + "_" + slug(description));
    }

    public static String generateCustomAttributeIdForFloatBounded(PersistenceModel model, String description, String type,
            float min, float max) {
        return unique(model, slug(type) + "_" + min + "_" + max + "_" + slug(description));
    }

    private static String slug(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]+", "_");
    }

    private static String unique(PersistenceModel model, String base) {
        Set<String> taken = new HashSet<>();
        if (model != null) {
            try {
                for (CustomAttribute a : model.getAllAttributes()) {
                    taken.add(a.getId());
                }
            } catch (PersistenceException e) {
                throw new IllegalArgumentException("The attributes of the location cannot be read: " + e.getMessage(), e);
            }
        }
        String id = base;
        for (int i = 2; taken.contains(id); i++) {
            id = base + "_" + i;
        }
        return id;
    }
}
