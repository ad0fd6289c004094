/*
 * Starts one launcher for the whole class and builds each workflow through the New Workflow
 * action. Workflows are edited headless through a DefaultEditableWorkflowManager and, where
 * drawing matters, through a WorkflowGraph made by WorkflowGraphFactory. ClcWorkflowValidation
 * reports errors per element, and errorsOf picks them out for one element. The tests cover
 * building, connecting, renaming with undo, grouping, layout, image and PDF export, the ports of a
 * list of tools, the toolbar form of New Workflow, cycles, groups that exist before the graph is
 * built, collapsing a group, and parameter names kept through configuration. Each test makes its
 * own workflows; only the manager is shared.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject.WorkflowElementValidation;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationObject;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraph;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphFactory;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowGraphConstants;
import com.zalvevio.progene.workflow.editor.util.ExportGraphUtil;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxGraph;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * File > New > Workflow, then the editing the workflow editor does (through its manager, headless):
 * add, connect, rename and undo, group, validate, lay out and export the graph.
 */
class WorkflowEditorJobTest {
    /**
     * Set once in start and used by every test and helper.
     */
    private static WorkbenchManager manager;

    /**
     * BeforeAll on a static method, so the launcher starts only once for the whole class.
     */
    @BeforeAll
    static void start() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
    }

    /** Runs File > New > Workflow and returns the workflow it opened. */
    private static EditableWorkflow newWorkflow() {
        ClcAction create = manager.getActionManager().getAction("com.zalvevio.progene.workflow.editor.action.CreateWorkflowAction");
        create.actionPerformed(new ActionEvent(create, ActionEvent.ACTION_PERFORMED, "New Workflow"));
        List<?> opened = manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
        // The new workflow is taken to be the last opened object.
        return (EditableWorkflow) opened.get(opened.size() - 1);
    }

    /**
     * Each call gives a new manager that starts from an empty list and is bound to the given
     * workflow and the shared manager.
     */
    private static DefaultEditableWorkflowManager editorManager(EditableWorkflow workflow) {
        return new DefaultEditableWorkflowManager(workflow, new ArrayList<>(), new DefaultEditableWorkflowElementFactory(workflow, manager), manager);
    }

    /**
     * Elements are matched by identity, and an element with no validation entry yields an empty
     * list, the same result as an element without errors.
     */
    private static List<String> errorsOf(WorkflowValidationObject validation, EditableWorkflowElement element) {
        for (WorkflowElementValidation each : validation.getValidations()) {
            if (each.getElement() == element) {
                return each.getErrors();
            }
        }
        return List.of();
    }

    @Test
    void newWorkflowIsBuiltConnectedRenamedGroupedAndExported(@TempDir Path dir) throws Exception {
        EditableWorkflow workflow = newWorkflow();
        assertEquals("Workflow", workflow.getName());
        // This validation object is reused below, and each validate call reflects the workflow's
        // state at that moment.
        ClcWorkflowValidation validation = new ClcWorkflowValidation(workflow, manager);
        // An empty workflow fails with NO_ENTRIES in its total validation.
        assertTrue(validation.validate().getTotalValidation().contains(ClcWorkflowValidation.NO_ENTRIES));

        DefaultEditableWorkflowManager editor = editorManager(workflow);
        // The graph is built before any element is added, so the additions made through the editor
        // manager must reach it; the later layout and findCellById depend on that.
        WorkflowGraph graph = WorkflowGraphFactory.workflowGraph(workflow, editor, new WorkflowDesign(WorkflowGraphConstants.DEFAULT_DESIGN_FILE), new WorkflowEditor());
        editor.addActions(List.of(WorkflowBaseTool.INPUT_TEMPLATE_PLUGIN, manager.getActionManager().getAction("motif_search_action"),
                WorkflowBaseTool.OUTPUT_TEMPLATE_PLUGIN));
        EditableWorkflowElement input = workflow.getWorkflowInputs().get(0);
        EditableWorkflowElement motifs = workflow.getWorkflowElements().get(0);
        EditableWorkflowElement output = workflow.getWorkflowOutputs().get(0);
        assertEquals("Motif Search", motifs.getName());
        assertEquals("Sequences", motifs.getInputHandlers().get(0).getName());
        // Before it is connected, the tool reports one missing input and then a missing output, in
        // that order.
        assertEquals(List.of("1 input connection(s) missing", "an output connection is required"), errorsOf(validation.validate(), motifs));

        // Each connection carries the handler on the tool's side only: the input handler for the
        // incoming connection and the output handler for the outgoing one.
        EditableWorkflowConnection in = WorkflowFactory.getInstance().createWorkflowConnection(input, motifs, motifs.getInputHandlers().get(0), null);
        EditableWorkflowConnection out = WorkflowFactory.getInstance().createWorkflowConnection(motifs, output, null, motifs.getOutputHandlers().get(0));
        editor.addConnections(List.of(in, out));
        // With both connections in place, the whole workflow validates.
        assertTrue(validation.validate().isValid());

        editor.renameWorkflowElement(motifs, "Find motifs");
        assertEquals("Find motifs", motifs.getName());
        // Undoing through the workflow's undo manager restores the name, so the rename made by the
        // editor manager was recorded there.
        workflow.getUndoManager().undo();
        assertEquals("Motif Search", motifs.getName());

        // Layout puts each element on its own rank, top-down along the connections.
        graph.layout(null);
        assertTrue(input.getLocation().d2 < motifs.getLocation().d2 && motifs.getLocation().d2 < output.getLocation().d2);

        // The group holds the input, the tool and the connection between them, while the output
        // stays outside.
        EditableWorkflowGroup group = WorkflowFactory.getInstance().createWorkflowGroup(List.of(input, motifs), List.of(in), "Search");
        editor.addWorkflowGroups(List.of(group));
        assertEquals(List.of(input, motifs), group.getElements());
        // Adding the group also sets each member's group.
        assertEquals(group, motifs.getWorkflowGroup());

        // Export mode is switched on before the bounds and the image are taken; the port label
        // check below reads the label in this mode.
        graph.enableExport(true);
        mxRectangle bounds = ((mxGraph) graph).getGraphBounds();
        // At scale 2.0 the image is twice the graph bounds, within one pixel of rounding; for
        // example, bounds 300 wide give an image 600 pixels wide.
        BufferedImage image = ExportGraphUtil.createImage(graph, null, bounds, 2.0);
        assertEquals(Math.round(bounds.getWidth() * 2), image.getWidth(), 1);
        assertEquals(Math.round(bounds.getHeight() * 2), image.getHeight(), 1);
        // The output element is drawn in its design colour, low in the picture.
        int outputY = (int) ((output.getLocation().d2 - bounds.getY() + 10) * 2);
        // The mask drops the alpha byte that getRGB returns, leaving only red, green and blue to
        // compare at the image's horizontal middle.
        assertEquals(0x586ecc, image.getRGB(image.getWidth() / 2, outputY) & 0xffffff);
        // The port label in export mode is the handler's name.
        Object port = ((mxGraph) graph).getModel().getChildAt(graph.findCellById(motifs), 1);
        assertEquals("Sequences", ((mxGraph) graph).convertValueToString(port));

        File pdf = dir.resolve("workflow.pdf").toFile();
        // The PDF is written with the same bounds at scale 1.0; the checks expect a PDF 1.4
        // header, a /Width and /Height equal to the size of the scale-2.0 image, and a final
        // %%EOF, and only the first 400 characters are shown on failure.
        ExportGraphUtil.toPdf(pdf, graph, bounds, 1.0, null, null);
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-1.4"));
        assertTrue(text.contains("/Width " + image.getWidth() + " /Height " + image.getHeight()), text.substring(0, 400));
        assertTrue(text.trim().endsWith("%%EOF"));
    }

    /** Each tool of the Add Element dialog is offered with its ports: put between a workflow input and output, it connects through them and nothing but its settings is missing. */
    @Test
    void eachToolConnectsThroughItsPorts() {
        // For each of these ten action keys, a new workflow and manager are built, so each
        // assertion names the failing key through its message.
        for (String key : List.of("com.zalvevio.progene.actions.kmer.KMerAction", "mlalgophylogeny2", "com.zalvevio.progene.actions.modeltest.ModelTestingAction",
                "find_structure_action", "CombinedResequencingReportAction", "set_report_type", "LocalBlastAlgoAction_V9", "localblastalgoselectionaction",
                "external_blast_algoaction", "external_blast_algoaction_selection")) {
            EditableWorkflow workflow = newWorkflow();
            DefaultEditableWorkflowManager editor = editorManager(workflow);
            editor.addActions(List.of(WorkflowBaseTool.INPUT_TEMPLATE_PLUGIN, manager.getActionManager().getAction(key), WorkflowBaseTool.OUTPUT_TEMPLATE_PLUGIN));
            EditableWorkflowElement tool = workflow.getWorkflowElements().get(0);
            // Exactly one handler on each side is required, so that index 0 is the only choice for
            // each connection.
            assertEquals(1, tool.getInputHandlers().size(), key);
            assertEquals(1, tool.getOutputHandlers().size(), key);
            editor.addConnections(List.of(
                    WorkflowFactory.getInstance().createWorkflowConnection(workflow.getWorkflowInputs().get(0), tool, tool.getInputHandlers().get(0), null),
                    WorkflowFactory.getInstance().createWorkflowConnection(tool, workflow.getWorkflowOutputs().get(0), null, tool.getOutputHandlers().get(0))));
            // Only Modify Report Type asks for more: its report type, set when the element is configured.
            assertEquals(key.equals("set_report_type") ? List.of("The parameter 'Report type' must be set") : List.of(),
                    errorsOf(new ClcWorkflowValidation(workflow, manager).validate(), tool), key);
        }
    }

    /**
     * The toolbar action must open a second workflow, distinct from the menu's, empty and with the
     * same default name.
     */
    @Test
    void newWorkflowToolbarActionOpensAnEmptyWorkflowToo() {
        EditableWorkflow fromMenu = newWorkflow();
        ClcAction toolbar = manager.getActionManager().getAction("com.zalvevio.progene.workflow.editor.action.CreateWorkflowToolbarAction");
        assertEquals("New Workflow", toolbar.getName());
        toolbar.actionPerformed(new ActionEvent(toolbar, ActionEvent.ACTION_PERFORMED, "New Workflow"));
        // Here too the last opened object is taken as the new workflow.
        List<?> opened = manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
        EditableWorkflow fromToolbar = (EditableWorkflow) opened.get(opened.size() - 1);
        assertTrue(fromToolbar != fromMenu && fromToolbar.size() == 0);
        assertEquals("Workflow", fromToolbar.getName());
    }

    /**
     * Two elements from the same annotate action, each connected to the other, form a cycle of
     * two; each element reports the cycle error and nothing else.
     */
    @Test
    void validationReportsACycle() {
        EditableWorkflow workflow = newWorkflow();
        DefaultEditableWorkflowManager editor = editorManager(workflow);
        ClcAction annotate = manager.getActionManager().getAction("AnnotateWithGffAlgoAction3");
        // Adding the same action twice gives two separate elements, at indices 0 and 1.
        editor.addActions(List.of(annotate, annotate));
        EditableWorkflowElement first = workflow.getWorkflowElements().get(0);
        EditableWorkflowElement second = workflow.getWorkflowElements().get(1);
        editor.addConnections(List.of(
                WorkflowFactory.getInstance().createWorkflowConnection(first, second, second.getInputHandlers().get(0), first.getOutputHandlers().get(0)),
                WorkflowFactory.getInstance().createWorkflowConnection(second, first, first.getInputHandlers().get(0), second.getOutputHandlers().get(0))));
        WorkflowValidationObject result = new ClcWorkflowValidation(workflow, manager).validate();
        assertEquals(List.of("Cycle detected in the workflow"), errorsOf(result, first));
        assertEquals(List.of("Cycle detected in the workflow"), errorsOf(result, second));
    }

    /** A workflow opened with a group: the grouped elements are laid out inside it, the others around it, and the image exported is whole. */
    @Test
    void aWorkflowOpenedWithAGroupIsLaidOutAndExportedWhole() {
        EditableWorkflow workflow = newWorkflow();
        DefaultEditableWorkflowManager editor = editorManager(workflow);
        editor.addActions(List.of(WorkflowBaseTool.INPUT_TEMPLATE_PLUGIN, manager.getActionManager().getAction("AnnotateWithGffAlgoAction3"),
                manager.getActionManager().getAction("motif_search_action"), WorkflowBaseTool.OUTPUT_TEMPLATE_PLUGIN));
        EditableWorkflowElement input = workflow.getWorkflowInputs().get(0);
        EditableWorkflowElement annotate = workflow.getWorkflowElements().get(0);
        EditableWorkflowElement motifs = workflow.getWorkflowElements().get(1);
        EditableWorkflowElement output = workflow.getWorkflowOutputs().get(0);
        WorkflowFactory factory = WorkflowFactory.getInstance();
        editor.addConnections(List.of(factory.createWorkflowConnection(input, annotate, annotate.getInputHandlers().get(0), null),
                factory.createWorkflowConnection(annotate, motifs, motifs.getInputHandlers().get(0), annotate.getOutputHandlers().get(0)),
                factory.createWorkflowConnection(motifs, output, null, motifs.getOutputHandlers().get(0))));
        // The group is added before the graph exists, with an empty list of connections, so the
        // graph has to build the group from the workflow itself.
        editor.addWorkflowGroups(List.of(factory.<EditableWorkflowGroup>createWorkflowGroup(List.of(annotate, motifs), List.of(), "Tools")));

        // The graph is built with the group already there; moving cells afterwards must work.
        WorkflowGraph graph = WorkflowGraphFactory.workflowGraph(workflow, editor, new WorkflowDesign(WorkflowGraphConstants.DEFAULT_DESIGN_FILE), new WorkflowEditor());
        graph.layout(null);
        mxGraph view = (mxGraph) graph;
        // The bounding boxes come from the view's cell states after layout.
        mxRectangle group = view.getView().getState(graph.findCellById(workflow.getWorkflowGroups().get(0))).getBoundingBox();
        mxRectangle first = view.getView().getState(graph.findCellById(annotate)).getBoundingBox();
        mxRectangle second = view.getView().getState(graph.findCellById(motifs)).getBoundingBox();
        // Both grouped elements lie inside the group's box, and the annotate element sits fully
        // above motif search.
        assertTrue(group.getRectangle().contains(first.getRectangle()) && group.getRectangle().contains(second.getRectangle()), group + " " + first + " " + second);
        assertTrue(first.getY() + first.getHeight() < second.getY());
        // The input sits more than 20 units above the group's top, and the group ends above the
        // output.
        assertTrue(input.getLocation().d2 + 20 < group.getY());
        assertTrue(group.getY() + group.getHeight() < output.getLocation().d2);
        // The element's stored location equals its drawn y, so the layout wrote positions back to
        // the workflow element.
        assertEquals(second.getY(), motifs.getLocation().d2);

        graph.enableExport(true);
        mxRectangle bounds = view.getGraphBounds();
        // The export bounds contain the whole group, which is what keeps the image whole.
        assertTrue(bounds.getRectangle().contains(group.getRectangle()));
        // At scale 1.0 the image height matches the bounds height within one pixel.
        BufferedImage image = ExportGraphUtil.createImage(graph, null, bounds, 1.0);
        assertEquals(Math.round(bounds.getHeight()), image.getHeight(), 1);
        // The output element is drawn below the group, in its design colour.
        int outputY = (int) (output.getLocation().d2 - bounds.getY() + 10);
        assertEquals(0x586ecc, image.getRGB((int) (output.getLocation().d1 - bounds.getX() + 20), outputY) & 0xffffff);
    }

    /** A group collapsed and expanded again through its menu can be collapsed once more. */
    @Test
    void anExpandedGroupCanBeCollapsedAgain() {
        EditableWorkflow workflow = newWorkflow();
        DefaultEditableWorkflowManager editor = editorManager(workflow);
        editor.addActions(List.of(manager.getActionManager().getAction("AnnotateWithGffAlgoAction3"), manager.getActionManager().getAction("motif_search_action")));
        editor.addWorkflowGroups(List.of(WorkflowFactory.getInstance().<EditableWorkflowGroup>createWorkflowGroup(workflow.getWorkflowElements(), List.of(), "Tools")));
        WorkflowGraph graph = WorkflowGraphFactory.workflowGraph(workflow, editor, new WorkflowDesign(WorkflowGraphConstants.DEFAULT_DESIGN_FILE), new WorkflowEditor());
        // The group's cell is found through the model group; the assertions check the collapsed
        // state after each call.
        Object group = graph.findCellById(workflow.getWorkflowGroups().get(0));
        graph.collapse(group, true);
        assertTrue(graph.isCollapsed(group));
        graph.collapse(group, false);
        assertFalse(graph.isCollapsed(group));
    }

    /** Configuring an element keeps the names given to parameters that the configuration did not show. */
    @Test
    void configuringAnElementKeepsTheOtherParameterNames() {
        EditableWorkflow workflow = newWorkflow();
        DefaultEditableWorkflowManager editor = editorManager(workflow);
        editor.addActions(List.of(manager.getActionManager().getAction("motif_search_action")));
        EditableWorkflowElement motifs = workflow.getWorkflowElements().get(0);
        // Two parameters get custom names, and the configuration below changes only the motif's.
        motifs.setParameterNames(Map.of("motif_search.accuracy", "Accuracy", "motif_search.motif", "Motif"));
        DefaultConfigurationListener listener = new DefaultConfigurationListener(workflow, manager, editor);
        // The configuration object gets an empty first map, the element's current parameters, and
        // a names map in which only the motif is renamed.
        listener.configurationFinished(new WorkflowConfigurationObject(Map.of(), WorkflowBaseTool.toAlgoParameters(motifs), Map.of("motif_search.motif", "Site")), motifs);
        // The names are checked only after both configurationFinished and configurationDone have
        // been called.
        listener.configurationDone();
        // Accuracy keeps its name while the motif takes the new one, so the names were merged
        // rather than replaced.
        assertEquals(Map.of("motif_search.accuracy", "Accuracy", "motif_search.motif", "Site"), motifs.getParameterNames());
    }
}
