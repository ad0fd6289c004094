package com.zalvevio.progene;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;
import com.zalvevio.api.clc.base.workflow.rewrite.WorkflowRewriteContributorRegistry;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationAddOnRegistry;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProviderGroupDefinition;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.StaticInfoProviderGroupDefinitions;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleCheckerRegistry;
import com.zalvevio.api.progene.workbench.ProgeneFactoryManager;
import com.zalvevio.launcher.Launcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What ProgenePluginInitializer registers at start, in the host's registries and facades. */
class InitializerTest {
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
    }

    private static List<String> names(InfoProviderGroupDefinition group) {
        List<String> result = new ArrayList<>();
        for (InfoProvider p : group.getInfoProviderPrototypes()) {
            result.add(p.getClass().getSimpleName());
        }
        return result;
    }

    private static String describe(WorkflowActionGroup g, String indent) {
        StringBuilder b = new StringBuilder(indent + "[" + g.getName() + "]\n");
        for (ClcPlugin p : g.getPlugins()) {
            b.append(indent).append("  ").append(p.getClassKey()).append('\n');
        }
        for (WorkflowActionGroup c : g.getChildGroups()) {
            b.append(describe(c, indent + "  "));
        }
        return b.toString();
    }

    @Test
    void probe() {
        System.out.println("FACTORY " + ProgeneFactoryManager.getInstance().getClass());
        for (InfoProviderGroupDefinition g : StaticInfoProviderGroupDefinitions.getGroups()) {
            System.out.println("GROUP " + g.getName() + " " + names(g) + " filters " + g.getFilters());
        }
        StringBuilder b = new StringBuilder();
        for (WorkflowActionGroup g : WorkflowActionFacade.getInstance().getWorkflowActionGroups(NullActivity.INSTANCE)) {
            b.append(describe(g, ""));
        }
        System.out.println("WF GROUPS\n" + b);
        System.out.println("WF ACTIONS " + WorkflowActionFacade.getInstance().getActions(NullActivity.INSTANCE).size());
        System.out.println("TOOLBOX ACTIONS " + StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP.getContainedActions().size());
        System.out.println("REWRITE " + WorkflowRewriteContributorRegistry.getContributors());
        System.out.println("BATCH " + BatchPermissibleCheckerRegistry.getCheckers());
        launcher.printToolbox(System.out);
        System.out.println("BRANCHING " + launcher.getManager().getActionManager().findActionGroup(com.zalvevio.progene.workflow.branching.BranchingActionGroup.ID));
        System.out.println("VALID " + WorkflowValidationAddOnRegistry.getValidationAddOns());
    }
}
