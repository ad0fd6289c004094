// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.motif;

import com.zalvevio.api.free.datatypes.ClcObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A list of motifs kept as four parallel lists: names, motif texts, descriptions, type names. */
public class MotifList extends ClcObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<String> names;
    private final List<String> motifs;
    private final List<String> descriptions;
    private final List<String> types;

    public MotifList(List<String> names, List<String> motifs, List<String> descriptions, List<String> types) {
        this.names = new ArrayList<>(names);
        this.motifs = new ArrayList<>(motifs);
        this.descriptions = new ArrayList<>(descriptions);
        this.types = new ArrayList<>(types);
    }

    public static MotifList fromMotifObjects(List<Motif> motifObjects) {
        MotifList list = new MotifList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (Motif m : motifObjects) {
            list.add(list.names.size(), m.getName(), m.getMotif(), m.getDescription(), m.getType() == null ? null : m.getType().getName());
        }
        return list;
    }

    public List<String> getNames() {
        return names;
    }

    public List<String> getMotifs() {
        return motifs;
    }

    public List<String> getDescriptions() {
        return descriptions;
    }

    public List<String> getTypes() {
        return types;
    }

    public List<Motif> getMotifObjects() {
        List<Motif> result = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            result.add(new Motif(names.get(i), motifs.get(i), descriptions.get(i), MotifType.getType(types.get(i))));
        }
        return result;
    }

    public void add(int index, String name, String motif, String description, String type) {
        names.add(index, name);
        motifs.add(index, motif);
        descriptions.add(index, description);
        types.add(index, type);
        setDirty(true);
    }

    public void edit(int index, String name, String motif, String description, String type) {
        names.set(index, name);
        motifs.set(index, motif);
        descriptions.set(index, description);
        types.set(index, type);
        setDirty(true);
    }

    public void remove(int index) {
        names.remove(index);
        motifs.remove(index);
        descriptions.remove(index);
        types.remove(index);
        setDirty(true);
    }

    public int size() {
        return names.size();
    }

    /** The object written when the list is serialized: a plain copy of the four lists. */
    public Object writeReplace() {
        return this;
    }

    @Override
    public String getSizeDescription() {
        return names.size() + " motifs";
    }

    @Override
    public ClcObject createObject() {
        return copyBaseInto(new MotifList(names, motifs, descriptions, types));
    }
}
