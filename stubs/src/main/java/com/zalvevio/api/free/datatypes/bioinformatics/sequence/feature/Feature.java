// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature;

import com.zalvevio.api.base.util.NoRemovalIterator;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

import java.util.ArrayList;
import java.util.List;

// An annotation of a sequence: name, type, region and key/value annotations (a key may repeat).
public class Feature implements java.io.Serializable {
    private String name;
    private String type = FeatureTypes.MISC_FEATURE;
    private Region region;
    private final List<ClcKeyValue> annotations = new ArrayList<>();

    public Feature(String name, Region region) {
        this.name = name;
        this.region = region;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void addAnnotation(String key, Object value) {
        annotations.add(new ClcKeyValue(key, value));
    }

    // All values stored under a key, in the order they were added (empty when there are none).
    public Object[] getAnnotation(String key) {
        List<Object> values = new ArrayList<>();
        for (ClcKeyValue kv : annotations) {
            if (kv.getKey().equals(key)) {
                values.add(kv.getValue());
            }
        }
        return values.toArray();
    }

    public Object getFirstAnnotation(String key) {
        for (ClcKeyValue kv : annotations) {
            if (kv.getKey().equals(key)) {
                return kv.getValue();
            }
        }
        return null;
    }

    public void removeAnnotation(String key) {
        annotations.removeIf(kv -> kv.getKey().equals(key));
    }

    public NoRemovalIterator<ClcKeyValue> getAnnotationIterator() {
        return NoRemovalIterator.of(new ArrayList<>(annotations).iterator());
    }

    // A copy of this feature placed on another region.
    public Feature getFeatureWithRegion(Region newRegion) {
        Feature f = new Feature(name, newRegion);
        f.type = type;
        f.annotations.addAll(annotations);
        return f;
    }

    public Feature createObject() {
        return getFeatureWithRegion(region);
    }

    public String toUserString() {
        return name + " (" + type + ") " + (region == null ? "" : region.toUserString());
    }

    @Override
    public String toString() {
        return toUserString();
    }
}
