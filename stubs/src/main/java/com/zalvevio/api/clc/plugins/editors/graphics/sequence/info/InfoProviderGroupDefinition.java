// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A named group of info-provider prototypes and the filters that decide where they are shown. */
public class InfoProviderGroupDefinition {
    private final String name;
    private final List<InfoProvider> prototypes = new CopyOnWriteArrayList<>();
    private final List<InfoProviderGroupFilter> filters = new CopyOnWriteArrayList<>();

    public InfoProviderGroupDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addInfoProviderPrototype(InfoProvider prototype) {
        prototypes.add(prototype);
    }

    public void addFilter(InfoProviderGroupFilter filter) {
        filters.add(filter);
    }

    public List<InfoProvider> getInfoProviderPrototypes() {
        return Collections.unmodifiableList(prototypes);
    }

    public List<InfoProviderGroupFilter> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    /** A clone of every prototype that all filters accept for the context (and that gives one). */
    public List<InfoProvider> createInfoProviders(SequenceTypeCanvasRendererContext context) {
        List<InfoProvider> result = new ArrayList<>();
        for (InfoProvider p : prototypes) {
            boolean accepted = true;
            for (InfoProviderGroupFilter f : filters) {
                if (!f.accept(p, context)) {
                    accepted = false;
                    break;
                }
            }
            InfoProvider clone = accepted ? p.createClone(context) : null;
            if (clone != null) { // a prototype gives no clone where its data is missing
                result.add(clone);
            }
        }
        return result;
    }
}
