/*
 * Registers the BLAST at NCBI action. At start-up it sets its mnemonic and its Shift-modified menu
 * shortcut for B, maps its key to the ExternalBlastAlgo class key and registers it for remote
 * execution with the algorithm's version. It joins the BLAST action group when that group exists,
 * and multi-selection input goes through the default BLAST class restrictor.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.clc.actions.ActionsKeys;
import com.zalvevio.api.clc.algorithms.blast.BlastDefaultMultiSelectClassRestrictor;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.publickeys.ActionToCommandTranslationMap;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoExecutionEnvironmentFactoryManager;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.plugins.blast.algo.ExternalBlastAlgo;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ExternalBlastAlgoAction extends AbstractExternalBlastAlgoAction {
        
    private static final long serialVersionUID = 1L;

    @Override
    protected void initInner() {
    	super.initInner();
        putValue(MNEMONIC_KEY, KeyEvent.VK_B);
        // The accelerator is B pressed with the menu shortcut modifier and Shift together.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, MENU_SHORTCUT_KEY_MASK + KeyEvent.SHIFT_DOWN_MASK));
        Algo algo = createAlgo();
        ActionToCommandTranslationMap.registerCommandIDforAction(getClassKey(), algo.getClassKey());
        // Passes null as the step provider, where LocalBlastAlgoAction passes one that injects a
        // wizard step.
        RemoteAlgoExecutionEnvironmentFactoryManager.registerForRemoteExecution(getClassKey(), algo.getVersion(), null);
    }

    @Override
    protected void addToActionGroup() {
        ActionGroup g = manager.getActionManager().findActionGroup(PublicActionGroupKeys.BLAST_ACTIONGROUP_KEY);
        // A missing BLAST group leaves the action out of the group without any error.
        if (g != null) {
            g.addAction(this);
        }
    }

    @Override
    public Algo createAlgo() {
        return new ExternalBlastAlgo(getManager());
    }
        
    @Override
    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        return new BlastDefaultMultiSelectClassRestrictor(warningReceptor);
    }

    @Override
    public String getName() {
        return "BLAST at NCBI";
    }
    
    @Override
    public String[] getToolTipHtmlParagraphs(){
    	return new String[] { "BLAST against NCBI databases from within the workbench.",
        "(Requires an internet connection)" };
    }

    @Override
    public ClcIcon createIcon() {
        return super.createIcon("actions/blast_ncbi_action");
    }

    @Override
    public String getClassKey() {
        // Shared constant key, used by initInner for both registrations.
        return ActionsKeys.EXTERNAL_BLAST_ALGOACTION;
    }
    
}
