// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.input;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The importers a workflow input may use on the fly, and those it may not (with the reason). */
public class AutoImportersSelection<T> {
    private final List<T> supported = new ArrayList<>();
    private final List<DisallowedImporter<T>> disallowed = new ArrayList<>();

    public void addSupported(T importer) {
        supported.add(importer);
    }

    public void addDisallowed(T importer, DisallowedReasonType reasonType, String description) {
        disallowed.add(new DisallowedImporter<>(importer, reasonType, description));
    }

    public List<T> getSupportedImporters() {
        return Collections.unmodifiableList(supported);
    }

    public Collection<DisallowedImporter<T>> getDisallowedImporters() {
        return Collections.unmodifiableList(disallowed);
    }

    public static class DisallowedImporter<T> {
        private final T importer;
        private final DisallowedReasonType reasonType;
        private final String description;

        public DisallowedImporter(T importer, DisallowedReasonType reasonType, String description) {
            this.importer = importer;
            this.reasonType = reasonType;
            this.description = description;
        }

        public T getImporter() {
            return importer;
        }

        public DisallowedReasonType getReasonType() {
            return reasonType;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum DisallowedReasonType {
        /** The importer makes no data the input's channels take. */
        CHANNEL_TYPE_MISMATCH,
        /** As CHANNEL_TYPE_MISMATCH, for an importer the input was preconfigured to use. */
        CHANNEL_TYPE_MISMATCH_PRECONFIGURED,
        /** The input was preconfigured to other importers. */
        NOT_ALLOWED_IN_PRECONFIGURE
    }
}
