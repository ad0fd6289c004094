package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.workbench.MainFrame;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.swing.mxGraphComponent;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** File > New > Workflow opens the workflow editor window; a tool is added and connected through the window, then saved. */
public class WorkflowEditorWindowTest {
    static {
        OnDisplay.use();
    }

    @Test
    void newWorkflowIsBuiltInTheEditorWindowAndSaved() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        ClcAction create = manager.getActionManager().getAction("com.zalvevio.progene.workflow.editor.action.CreateWorkflowAction");
        OnDisplay.later(() -> create.actionPerformed(new ActionEvent(create, ActionEvent.ACTION_PERFORMED, "New Workflow")));
        MainFrame window = OnDisplay.await(MainFrame.class, w -> OnDisplay.find(w, WorkflowEditor.class, e -> true) != null);
        EditableWorkflow workflow = (EditableWorkflow) OnDisplay.edt(() -> OnDisplay.find(window, WorkflowEditor.class, e -> true).getObject());
        assertEquals("Workflow", workflow.getName());

        // Add Element... offers the toolbox; the search narrows it to Motif Search.
        OnDisplay.click(window, "Add Element...");
        JDialog add = OnDisplay.await(JDialog.class, d -> "Add Elements".equals(d.getTitle()));
        List<String> rows = OnDisplay.edt(() -> {
            OnDisplay.find(add, JTextField.class, f -> "searchField".equals(f.getName())).setText("Motif Search");
            JTree tree = OnDisplay.find(add, JTree.class, Component::isShowing);
            tree.setSelectionRow(1);
            return List.of(tree.getPathForRow(0).getLastPathComponent().toString(), tree.getPathForRow(1).getLastPathComponent().toString());
        });
        assertEquals(List.of("Sequence Analysis", "Motif Search"), rows);
        OnDisplay.click(add, "OK");

        // The ports' context menus add a workflow input and output, connected to the tool.
        mxGraphComponent graph = OnDisplay.edt(() -> OnDisplay.find(window, mxGraphComponent.class, c -> true));
        popup(graph, "motif_search_action-1#in#Sequences", "Connect to Workflow Input");
        awaitCell(graph, "workflow_input_classkey-1");
        popup(graph, "motif_search_action-1#out#Motif table", "Use as Workflow Output");
        awaitCell(graph, "workflow_output_classkey-1");
        assertEquals("The workflow must be saved", awaitValidation(window, "The workflow must be saved"));

        OnDisplay.edt(workflow::save);
        assertEquals("Validation successful", awaitValidation(window, "Validation successful"));
        assertTrue(OnDisplay.edt(() -> OnDisplay.find(window, AbstractButton.class, b -> "Installation...".equals(b.getText())).isEnabled()));
        assertFalse(workflow.isDirty());
        assertEquals("[Input. -> Motif Search.Sequences, Motif Search.Motif table -> Workflow Output.]", workflow.getWorkflowConnections().toString());
        assertEquals(1, workflow.getWorkflowInputs().size());
        assertEquals(1, workflow.getWorkflowOutputs().size());
        // The saved layout holds the three elements and both connections, port to port.
        String layout = workflow.getSerializedGraphModel();
        for (String id : List.of("workflow_input_classkey-1", "motif_search_action-1", "workflow_output_classkey-1")) {
            assertTrue(layout.contains("id=\"" + id + "\""), id);
        }
        assertTrue(Pattern.compile("source=\"workflow_input_classkey-1#out#\"[^>]*target=\"motif_search_action-1#in#Sequences\"").matcher(layout).find(), layout);
        assertTrue(Pattern.compile("source=\"motif_search_action-1#out#Motif table\"[^>]*target=\"workflow_output_classkey-1\"").matcher(layout).find(), layout);
    }

    /** Waits for the graph cell with this id and returns it. */
    public static Object awaitCell(mxGraphComponent graph, String id) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Object cell = OnDisplay.edt(() -> ((mxGraphModel) graph.getGraph().getModel()).getCell(id));
            if (cell != null) {
                return cell;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no cell " + id);
    }

    /** The editor's validation line once it reads the expected text (or the last one read after ten seconds). */
    static String awaitValidation(Window window, String expected) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        String last = null;
        while (System.currentTimeMillis() < end && !expected.equals(last)) {
            Thread.sleep(50);
            last = OnDisplay.edt(() -> {
                Component list = OnDisplay.find(window, Component.class, c -> "workflow.validation.list".equals(c.getName()));
                JLabel label = OnDisplay.find(list, JLabel.class, l -> l.getText() != null && !l.getText().isEmpty());
                return label == null ? null : label.getText();
            });
        }
        return last;
    }

    /** Right-clicks the cell with this id in the graph, where no other cell covers it, and chooses the item of the menu that opens. */
    public static void popup(mxGraphComponent graph, String cellId, String item) throws Exception {
        Object cell = awaitCell(graph, cellId);
        OnDisplay.edt(() -> {
            Rectangle bounds = graph.getGraph().getView().getState(cell).getRectangle();
            Point at = null;
            for (int y = bounds.y + 2; at == null && y < bounds.y + bounds.height; y += 2) {
                for (int x = bounds.x + 2; at == null && x < bounds.x + bounds.width; x += 2) {
                    at = graph.getCellAt(x, y) == cell ? new Point(x, y) : null;
                }
            }
            Component control = graph.getGraphControl();
            control.dispatchEvent(new MouseEvent(control, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, at.x, at.y, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        JMenuItem menuItem = null;
        long end = System.currentTimeMillis() + 10_000;
        while (menuItem == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            menuItem = OnDisplay.edt(() -> {
                for (Window w : Window.getWindows()) {
                    JMenuItem found = OnDisplay.find(w, JMenuItem.class, m -> m.isShowing() && item.equals(m.getText()));
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            });
        }
        assertNotNull(menuItem, item);
        assertTrue(menuItem.isEnabled(), item);
        JMenuItem chosen = menuItem;
        OnDisplay.later(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            chosen.doClick();
        });
    }
}
