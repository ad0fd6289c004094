/*
 * Adds an action that annotates selected sequences or sequence lists from a GFF, GTF or GVF file
 * by running GffGtfFileReaderAlgo. On init, the action maps its class key to a command ID. The
 * wizard shows one parameter step whose view is AnnotateWithGffStepView. That step is built either
 * by getFirstStep or, within an execution environment, by the step provider, which also sets which
 * file locations the view may browse. Batch execution is switched off, and the action joins the
 * sequence analysis group only when that group can be found.
 */
package com.zalvevio.progene.actions.annotate.gff;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.selection.SelectionAddConstraint;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.publickeys.ActionToCommandTranslationMap;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.algo.annotate.gff.GffGtfFileReaderAlgo;

public class AnnotateWithGffAlgoAction extends RemoteAlgoAction {
    public static final String PLUGIN_GROUP = "free";

    private static final long serialVersionUID = 1L;

    @Override
    protected void initInner() {
        super.initInner();

        // The command ID is registered under the string from getClassKey(), so changing that key
        // changes which action the command resolves to.
        ActionToCommandTranslationMap.registerCommandIDforAction(getClassKey(), "annotate_with_gff");
    }

    @Override
    public String getHelpID() {
        return "AnnotateWithGFF";
    }

    protected final AlgoExecutionEnvironment.StepProvider getStepProvider() {
        return new AlgoExecutionEnvironment.StepProvider() {
            @Override
            public ClcWizardStepModel getNextStep(final AlgoExecutionEnvironment algoExecutionEnvironment,
                                                  final AlgoParameters parameters,
                                                  final ClcWizardStepModel previous,
                                                  final ClcWizardStepModel nextFromParent) {
                // This step uses the same ID and description as the one in getFirstStep, and
                // chains to nextFromParent so the wizard carries on with the parent's next step.
                final AlgoWizardStepModel injectedStep = new AlgoWizardStepModel(parameters, nextFromParent) {
                    @Override
                    public String getUniqueStepID() {
                        return "AnnotateGFF";
                    }

                    @Override
                    public String getShortDescription() {
                        return "Set parameters";
                    }
                };
                final AnnotateWithGffStepView remoteStepView = new AnnotateWithGffStepView(injectedStep,
                        AnnotateWithGffAlgoAction.this.getManager());
                // Server files may always be browsed here. Local browsing follows the
                // environment's binary-upload flag, and commit later rejects local URLs when that
                // flag is false.
                remoteStepView.setServerBrowsable(true);
                remoteStepView.setLocalBrowsable(algoExecutionEnvironment.isBinaryUploadAllowed());
                injectedStep.setView(remoteStepView);
                return injectedStep;
            }
        };
    }

    @Override
    protected boolean canDoBatchExecution() {
        // Returning false keeps this action out of batch execution.
        return false;
    }

    protected void addToActionGroup() {
        // The group lookup can return null, and in that case the action is added to no group.
        ActionGroup g = manager.getActionManager().findActionGroup(PublicActionGroupKeys.SEQUENCE_ANALYSIS_ACTIONGROUP_KEY);
        if (g != null)
            g.addAction(this);
    }

    public Algo createAlgo() {
        return new GffGtfFileReaderAlgo(getManager());
    }

    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        // Accepts Sequence and SequenceList objects, with further additions governed by the
        // UNIQUE_TYPE add constraint.
        return new MultiSelectClassRestrictor(new Class[]{Sequence.class, SequenceList.class}, "Select sequences")
                .allowAddWhen(SelectionAddConstraint.UNIQUE_TYPE);
    }

    public String getName() {
        return "Annotate with GFF/GTF/GVF file";
    }

    public String getClassKey() {
        // This key is also what initInner registers the command ID against.
        return "AnnotateWithGffAlgoAction3";
    }

    public ClcWizardStepModel getFirstStep(AlgoParameters defaultAlgoParameters, ClcWizardStepModel nextStep) {
        final AlgoWizardStepModel algoWizardStepModel = new AlgoWizardStepModel(defaultAlgoParameters, nextStep) {
            public String getUniqueStepID() {
                return "AnnotateGFF";
            }

            public String getShortDescription() {
                return "Set parameters";
            }
        };
        // No browsing setters are called here, so the view keeps its constructor defaults: local
        // browsing on and server browsing off.
        algoWizardStepModel.setView(new AnnotateWithGffStepView(algoWizardStepModel, getManager()));
        return algoWizardStepModel;
    }

    public ClcIcon createIcon() {
        return super.createIcon("editoractions/add_annotation");
    }

}
