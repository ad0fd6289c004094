/*
 * Wraps a metadata table selector widget so a user can pick a metadata source, either a table
 * object or a file, depending on which source types are supported. When the widget reports a
 * choice, the inner subclass turns it into a MetadataValueSource and asks the callback to validate
 * it under a busy dialog. Only on success does it store the source and notify the callback.
 * setMetadataValueSource goes the other way, pushing a source into the widget without validating
 * or notifying. The selected source is the state shared by both paths.
 */
package com.zalvevio.progene.workflow.metadata;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.clc.base.workflow.control.parameter.MetadataValueSourceType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.components.metadata.MetadataTableSelectorWidget;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.metadata.MetadataFileAsValueSource;
import com.zalvevio.progene.base.workflow.metadata.MetadataTableAsValueSource;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueParseException;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueSource;

import java.awt.Window;
import java.io.File;
import java.util.Collection;

import javax.swing.JComponent;

public class MetadataValueSourceSelector {



    /**
     * Receiver of selection events. validateMetadataSource returns an error message, or null when
     * the source is acceptable; metadateTableSelected is called only after that validation
     * succeeded.
     */
    public interface SelectionUpdateCallback {
        void metadateTableSelected(MetadataValueSource selectedSource);

        String validateMetadataSource(MetadataValueSource selectedSource);
    }



    private final WorkbenchManager workbenchManager;
    private final Collection<MetadataValueSourceType> supportedTypes;
    private final SelectionUpdateCallback callback;
    private final transient MetadataTableSelectorWidget widget;
    /**
     * Null until a source is chosen or set; getMetadataValueSource returns it as is.
     */
    private MetadataValueSource selectedSource;

    public MetadataValueSourceSelector(Collection<MetadataValueSourceType> supportedTypes, SelectionUpdateCallback callback) {
        this.workbenchManager = WorkbenchManager.getSharedInstance();
        this.supportedTypes = supportedTypes;
        this.callback = callback;

        // Created last, after supportedTypes and callback are assigned, because the inner widget's
        // overrides read both through the enclosing instance.
        widget = new MetadataValueSourceSelectorMetadataTableSelectorWidget();
    }

    public MetadataValueSource getMetadataValueSource() {
        return selectedSource;
    }


    public Collection<MetadataValueSourceType> getSupportedTypes() {
        return supportedTypes;
    }


    public JComponent getComponent() {
        return widget.getComponent();
    }

    /**
     * Used only for user selections that passed validation; the field is stored before notifying,
     * so the callback can already read the new value through getMetadataValueSource.
     */
    private void changeSelectedSource(MetadataValueSource newSelectedSource) {
        this.selectedSource = newSelectedSource;
        callback.metadateTableSelected(newSelectedSource);
    }

    /**
     * Sets the source programmatically, with no validation and no callback. The widget is updated
     * to match the source's kind, and any other kind, including null, clears the widget's
     * selection.
     */
    public void setMetadataValueSource(MetadataValueSource newSource) {
        this.selectedSource = newSource;
        if(newSource instanceof MetadataTableAsValueSource) {
            MetadataTableAsValueSource metadataTableSource = (MetadataTableAsValueSource)newSource;
            widget.setSelectionByTableObject(metadataTableSource.getMetadataTableObject());
        }
        else if(newSource instanceof MetadataFileAsValueSource) {
            MetadataFileAsValueSource metadataFileSource = (MetadataFileAsValueSource)newSource;
            widget.setSelectionByFile(metadataFileSource.getFile());
        }
        else {
            widget.setNoSelection();
        }
    }

    /**
     * Bridges widget events to this selector; which kinds it offers comes from the collection
     * given to the constructor.
     */
    private class MetadataValueSourceSelectorMetadataTableSelectorWidget extends MetadataTableSelectorWidget {


        @Override
        protected boolean isTableObjectSupported() {
            return supportedTypes.contains(MetadataValueSourceType.TABLE_OBJECT);
        }

        @Override
        protected boolean isFileSupported() {
            return supportedTypes.contains(MetadataValueSourceType.FILE);
        }

        @Override
        protected boolean selectMetadataTableObject(MetadataTableObject metadataTableObject) throws UnsupportedOperationException {
            // The table object is wrapped first and then validated; on failure false is returned
            // and the previously selected source stays in place.
            MetadataValueSource newSelectedSource = MetadataTableAsValueSource.fromTableObject(workbenchManager, metadataTableObject);
            Window window = getTopActiveWindow();
            if(!validateMetadata(newSelectedSource, window)) {
                return false;
            }
            changeSelectedSource(newSelectedSource);
            return true;
        }

        @Override
        protected boolean selectMetadataFile(File selectedFile) throws UnsupportedOperationException {
            Window window = getTopActiveWindow();
            ClcUrlBean urlBean = ParameterFactoryManager.getParameterFactory().createClcUrl(selectedFile, true);
            try {
                // Parsing may throw MetadataValueParseException, which the catch below turns into
                // an error dialog and a false return, leaving the selection unchanged.
                MetadataValueSource newSelectedSource = MetadataFileAsValueSource.fromFile(selectedFile, urlBean);

                if(!validateMetadata(newSelectedSource, window)) {
                    return false;
                }

                changeSelectedSource(newSelectedSource);

                return true;
            } catch(MetadataValueParseException ex) {
                ClcMessages.showEndUserError(window, "Failed to parse metadata file", ex.getMessage(), ex, null);
                return false;
            }
        }
    }

    /**
     * @param newSelectedSource
     * @param parent
     * @return false if the metadata is not valid and a warning has been shown
     */
    private boolean validateMetadata( MetadataValueSource newSelectedSource, Window parent) {
        // Runs the callback's validation through BusyDialog so a slow check can show a busy
        // message; the runnable keeps the returned error so it can be read here once the call
        // returns.
        ValidateRunnable validateRunnable = new ValidateRunnable(newSelectedSource);
        BusyDialog.showBusyMessageIfNecessary("Validating metadata", parent, validateRunnable);
        // A non-null error string means the source is invalid; its text is shown in a warning and
        // the selection is refused.
        if(validateRunnable.error != null) {
            ClcMessages.showWarning(parent, validateRunnable.error, "Metadata not valid");
            return false;
        }
        return true;
    }


    /**
     * Carries the source into the validation call and the callback's result back out, since
     * Runnable.run cannot return a value.
     */
    private class ValidateRunnable implements Runnable {

        /**
         * Set by run; null means the callback reported no problem.
         */
        String error;
        private MetadataValueSource newSelectedSource;

        public ValidateRunnable(MetadataValueSource newSelectedSource) {
            this.newSelectedSource = newSelectedSource;
        }

        public void run() {
            error = callback.validateMetadataSource(newSelectedSource);
        }

    }
}
