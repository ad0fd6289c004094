/*
 * Wraps ImportMetadataExternalReferencesAlgo as a "Download" action for the metadata element
 * editor, built with a supplier of the selected external references and the table they belong to.
 * When the wizard asks for its first step, the action reads the current selection and fills four
 * parallel parameter lists (URL bean, row id, role, relative path), one entry per selected element
 * in the same order, plus the table reference string. It adds no wizard step of its own and passes
 * on the step it is given; results are saved through the save step created by
 * getAlgoSaveWizardStepModel.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBeanImpl;
import com.zalvevio.api.base.util.FileUtil;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.clc.base.algo.externalreference.ImportMetadataExternalReferencesAlgo;
import com.zalvevio.api.clc.base.algo.externalreference.ImportMetadataExternalReferencesParameters;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.structure.base.utils.StringJoiner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** ClcAction for using {@link ImportMetadataExternalReferencesAlgo} in a GUI */
class ImportMetadataExternalReferenceAction extends RemoteAlgoAction {
    /**
     * The key is derived from MetadataElementEditor's class name plus a fixed suffix, not from
     * this class.
     */
    private static final String CLASS_KEY = MetadataElementEditor.class.getName() + ".DownloadExternalReferenceAction";

    private static final long serialVersionUID = 8453108427191137537L;

    /**
     * The supplier is called each time getFirstStep runs, so the parameters reflect the selection
     * at that moment, not at construction.
     */
    private Supplier<List<MetadataElementEditor.ExternalReferenceElementInfo>> selectedExternalRefsSupplier;

    private MetadataTableReference tableRef;

    public ImportMetadataExternalReferenceAction(Supplier<List<MetadataElementEditor.ExternalReferenceElementInfo>> selectedExternalRefs, MetadataTableReference tableRef) {
        super();
        this.selectedExternalRefsSupplier = selectedExternalRefs;
        this.tableRef = tableRef;
    }

    @Override
    public double getVersion() {
        return 1.0;
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Download";
    }

    /**
     * Each change of the enabled state also replaces the tooltip, so a disabled button explains
     * that at least one element must be selected.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        putValue(SHORT_DESCRIPTION, enabled ? "Downloads the selected data" : "At least one element needs to be selected for this option to be enabled");
    }


    @Override
    protected ClcIcon createIcon() {
        return super.createIcon("editoractions/download_metadata");
    }

    /**
     * Left empty so the action is not placed in any action group and is reachable only where the
     * editor adds it.
     */
    @Override
    protected void addToActionGroup() {
    }



    @Override
    public Algo createAlgo() {
        return new ImportMetadataExternalReferencesAlgo(getManager());
    }

    @Override
    public ClcWizardStepModel getFirstStep(AlgoParameters algoParameters, ClcWizardStepModel nextStep) {
        ImportMetadataExternalReferencesParameters parameters = new ImportMetadataExternalReferencesParameters(algoParameters);
        // An empty selection yields empty lists; the parameters then list no external objects but
        // still carry the table reference.
        List<MetadataElementEditor.ExternalReferenceElementInfo> externalRefs = selectedExternalRefsSupplier.get();
        List<ClcUrlBean> externalRefsUrls = new ArrayList<>();
        List<Long> rowIds = new ArrayList<>();
        List<String> roles = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        // Each element adds exactly one entry to each of the four lists, keeping index i of every
        // list tied to the same element.
        for (MetadataElementEditor.ExternalReferenceElementInfo elementInfo : externalRefs) {
            externalRefsUrls.add(new ClcUrlBeanImpl(elementInfo.getName(), elementInfo.getUrl()));
            rowIds.add(elementInfo.getRowId());
            roles.add(elementInfo.getRole());
            // Non-empty path elements have illegal file name characters removed and are joined
            // with "/"; for a relative path of ["runs", "", "lane1"] the empty element adds no
            // segment and the joined segments are runs and lane1.
            StringJoiner pathBuilder = new StringJoiner("/");
            for (String pathElement : elementInfo.getRelativePath()) {
                if (!Null.isEmpty(pathElement)) {
                    pathBuilder.append(FileUtil.removeIllegalCharacters(pathElement));
                }
            }
            paths.add(pathBuilder.toString());
        }
        parameters.externalObjects.putAll(externalRefsUrls);
        parameters.externalObjectMetadataRowIds.putAll(rowIds);
        parameters.externalObjectMetadataRoles.putAll(roles);
        parameters.externalObjectRelativePaths.putAll(paths);
        // The table is passed as its string form so the algorithm can locate the metadata table
        // the rows belong to.
        parameters.metadataRef.put(tableRef.asString());
        // Parameters are filled as a side effect and the given next step is returned unchanged.
        return nextStep;
    }

    @Override
    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        // Don't restrict for now
        return null;
    }

    @Override
    protected AlgoSaveWizardStepModel getAlgoSaveWizardStepModel(AlgoParameters inputParameters) {
        return new AlgoSaveWizardStepModel(inputParameters, true, false);
    }
}
