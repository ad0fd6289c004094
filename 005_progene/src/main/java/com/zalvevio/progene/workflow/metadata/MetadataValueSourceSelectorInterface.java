/*
 * Contract for a Swing component that lets a user choose a metadata value source. Reading the
 * chosen source may throw MetadataValueParseException, and the nested callback is notified without
 * arguments on selection.
 */
package com.zalvevio.progene.workflow.metadata;

import com.zalvevio.api.clc.base.workflow.control.parameter.MetadataValueSourceType;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueParseException;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueSource;

import javax.swing.JComponent;

public interface MetadataValueSourceSelectorInterface {

    public interface SelectionUpdateCallback {
        void metadateTableSelected();
    }

    MetadataValueSource getMetadataValueSource() throws MetadataValueParseException;

    MetadataValueSourceType getMetadataValueSourceType();

    JComponent getComponent();


}
