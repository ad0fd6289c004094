/*
 * Registers the BLAST action that searches Navigation Area sequences or a local BLAST database
 * through LocalBlastAlgo. At start-up, initInner sets its mnemonic and its Shift-modified shortcut
 * for L, maps its key to the algorithm's class key and registers for remote execution with a step
 * provider. For remote runs, that provider puts a step showing a RemoteProgramStepView in place of
 * the next wizard step, running the NCBI configuration check as it builds the step. The action
 * joins the BLAST action group when that group exists.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.algorithms.blast.BlastDefaultMultiSelectClassRestrictor;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.publickeys.ActionToCommandTranslationMap;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.RemoteAlgoExecutionEnvironmentFactoryManager;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.plugins.blast.algo.LocalBlastAlgo;
import com.zalvevio.progene.blast3.wizard.RemoteProgramStepView;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class LocalBlastAlgoAction extends AbstractLocalBlastAlgoAction {

    
    private static final long serialVersionUID = 1L;

    @Override
    protected void addToActionGroup() {
        ActionGroup g = manager.getActionManager().findActionGroup(PublicActionGroupKeys.BLAST_ACTIONGROUP_KEY);
        if (g != null) {
            g.addAction(this);
        }
    }

    @Override
    protected void initInner() {
    	super.initInner();
        putValue(MNEMONIC_KEY, KeyEvent.VK_L);
        // The accelerator is L pressed with the menu shortcut modifier and Shift together.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, MENU_SHORTCUT_KEY_MASK + KeyEvent.SHIFT_DOWN_MASK));
        Algo algo = createAlgo();
        ActionToCommandTranslationMap.registerCommandIDforAction(getClassKey(), algo.getClassKey());
        RemoteAlgoExecutionEnvironmentFactoryManager.registerForRemoteExecution(getClassKey(), algo.getVersion(), getRemoteInjectedStepProvider());
    }

    private AlgoExecutionEnvironment.StepProvider getRemoteInjectedStepProvider() {
        // The injected step takes over nextStep's id and short description. Its next() returns
        // what nextStep.next() returns, instead of relying on the nextNextStep given to the
        // constructor, so the wizard goes on where nextStep would have led.
        return new AlgoExecutionEnvironment.StepProvider() {
            @Override
            public ClcWizardStepModel getNextStep(AlgoExecutionEnvironment algoExecutionEnvironment, AlgoParameters parameters, ClcWizardStepModel nextStep, ClcWizardStepModel nextNextStep) {
                AlgoWizardStepModel injectedStep = new AlgoWizardStepModel(parameters, nextNextStep) {
                    @Override
                    public String getUniqueStepID() {
                        // Reuses the id of the step this injected step stands in for
                        return nextStep.getUniqueStepID();
                    }
                    
                    @Override
                    public String getShortDescription() {
                        return nextStep.getShortDescription();
                    }

                    @Override
                    public ClcWizardStepModel next() {
                        return nextStep.next();
                    }
                };
                RemoteProgramStepView remoteStepView = new RemoteProgramStepView(injectedStep, getManager());
                // The NCBI configuration check runs each time the provider builds this step, after
                // the view is made and before it is attached.
                NCBIConfigurationCheck.checkNCBIConfig(getManager());
                injectedStep.setView(remoteStepView);
                return injectedStep;
            }
        };
    }

    @Override
    public Algo createAlgo() {
        return new LocalBlastAlgo(getManager());
    }
        
    @Override
    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        // Integer.MAX_VALUE is passed as the second argument, where ExternalBlastAlgoAction uses
        // the one-argument constructor.
        return new BlastDefaultMultiSelectClassRestrictor(warningReceptor, Integer.MAX_VALUE);
    }

    @Override
    public String getName() {
        return "BLAST";
    }

    @Override
    public ClcIcon createIcon() {
        return super.createIcon("actions/blast");
    }
    
    @Override
    public String[] getToolTipHtmlParagraphs(){
    	return new String[] { "BLAST against sequences in the Navigation Area or a local BLAST database." };
    }


    @Override
    public String getClassKey() {
        // Key used by both registrations in initInner.
        return "LocalBlastAlgoAction_V9";
    }
}
