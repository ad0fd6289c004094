package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.gui.components.FileBrowser;
import com.zalvevio.api.free.gui.components.ObjectSelectorDialog;
import com.zalvevio.api.free.gui.components.PersistenceMultiStructureBrowser;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.progene.OnDisplay;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/** What a user does in the metadata dialogs and wizards on the display: pick files and data, press buttons. */
public final class MetadataDialogs {

    private MetadataDialogs() {
    }

    /** A navigator showing the location: its objects are what the data pickers offer, and new tables are saved in it. */
    public static void showInNavigator(WorkbenchManager manager, DataLocation location) {
        manager.getWorkspaceManager().getCurrentWorkspace().setCurrentNavigator(new Navigator() {
            @Override
            public double getVersion() {
                return 1;
            }

            @Override
            public String getClassKey() {
                return "test_navigator";
            }

            @Override
            public String getName() {
                return "Test";
            }

            @Override
            public JComponent getComponent() {
                return new JPanel();
            }

            @Override
            public PersistenceStructure[] getCurrentPersistenceStructures() {
                return new PersistenceStructure[] {location};
            }

            @Override
            public ClcObject[] getCurrentObjects() {
                return location.objects.toArray(new ClcObject[0]);
            }
        });
    }

    /** Clicks the button on the event thread and waits for what it does (it must not open a modal dialog). */
    public static void press(Container c, String text) throws Exception {
        OnDisplay.edt(() -> {
            AbstractButton b = OnDisplay.find(c, AbstractButton.class, x -> text.equals(x.getText()));
            if (b == null) {
                throw new AssertionError("no button " + text);
            }
            b.doClick();
            return null;
        });
    }

    public static ClcWizardDialog wizard() throws Exception {
        return OnDisplay.await(ClcWizardDialog.class, w -> true);
    }

    /** Chooses the file in the wizard step's file field, through its file chooser. */
    public static void chooseFile(Container c, File file) throws Exception {
        FileBrowser browser = OnDisplay.edt(() -> OnDisplay.find(c, FileBrowser.class, b -> true));
        OnDisplay.click(browser, "...");
        approveInFileChooser(file);
    }

    /** Chooses the file in the file chooser that a click has opened. */
    public static void approveInFileChooser(File file) throws Exception {
        JDialog dialog = OnDisplay.await(JDialog.class, d -> OnDisplay.find(d, JFileChooser.class, f -> true) != null);
        OnDisplay.edt(() -> {
            JFileChooser chooser = OnDisplay.find(dialog, JFileChooser.class, f -> true);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        OnDisplay.until(() -> !dialog.isShowing());
    }

    /** Picks the data in the step's data field, through its object selector. */
    public static void pickData(Container c, ClcObject... objects) throws Exception {
        PersistenceMultiStructureBrowser browser = OnDisplay.edt(() -> OnDisplay.find(c, PersistenceMultiStructureBrowser.class, b -> true));
        OnDisplay.click(browser, "...");
        select(objects);
    }

    /** Picks a table the workbench holds as the source of an import. */
    public static void pickTable(Container c, ClcObject table) throws Exception {
        OnDisplay.click(c, "Select Table...");
        select(table);
    }

    /** Moves the objects to the selected side of the object selector and confirms. */
    static void select(ClcObject... objects) throws Exception {
        ObjectSelectorDialog selector = OnDisplay.await(ObjectSelectorDialog.class, d -> true);
        moveToSelected(selector, objects);
        OnDisplay.click(selector, "OK");
        OnDisplay.until(() -> !selector.isShowing());
    }

    /** In the input list inside c (an object selector, or a wizard's input step), moves the objects to the selected side. */
    public static void moveToSelected(Container c, ClcObject... objects) throws Exception {
        OnDisplay.edt(() -> {
            JList<?> available = OnDisplay.find(c, JList.class, l -> l.isShowing());
            List<ClcObject> wanted = Arrays.asList(objects);
            List<Integer> rows = new java.util.ArrayList<>();
            for (int i = 0; i < available.getModel().getSize(); i++) {
                if (wanted.contains(available.getModel().getElementAt(i))) {
                    rows.add(i);
                }
            }
            available.setSelectedIndices(rows.stream().mapToInt(Integer::intValue).toArray());
            return null;
        });
        press(c, "\u2192");
    }

    /** The table's editor, shown in a window of its own (an editor area of the workbench). */
    public static MetadataTableObjectEditor openEditor(WorkbenchManager manager, MetadataTableObject t) throws Exception {
        return OnDisplay.edt(() -> {
            MetadataTableObjectEditor editor = new MetadataTableObjectEditor();
            editor.init(manager, new ClcObject[] {t}, manager.getWorkspaceManager().getCurrentWorkspace());
            JFrame frame = new JFrame(t.getName());
            frame.getContentPane().add(editor.getModelView());
            frame.setSize(900, 600);
            frame.setVisible(true);
            return editor;
        });
    }

    /** The button or menu item with this text in the editor's panel, its button menus included. */
    public static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        if (c instanceof JComponent && ((JComponent) c).getComponentPopupMenu() != null) {
            return button(((JComponent) c).getComponentPopupMenu(), text);
        }
        return null;
    }

    /** Opens the editor button's menu and chooses the entry (it may open a modal dialog, which the test then awaits). */
    public static void choose(MetadataTableObjectEditor editor, String entry) throws Exception {
        AbstractButton item = OnDisplay.edt(() -> {
            AbstractButton b = button(editor.getModelView(), entry);
            if (b == null) {
                throw new AssertionError("no entry " + entry);
            }
            AbstractButton menuButton = OnDisplay.find(editor.getModelView(), AbstractButton.class,
                    x -> x.getComponentPopupMenu() != null && Arrays.asList(x.getComponentPopupMenu().getComponents()).contains(b));
            if (menuButton != null) {
                menuButton.doClick();
            }
            return b;
        });
        if (!OnDisplay.edt(item::isEnabled)) {
            throw new AssertionError(entry + " is disabled");
        }
        OnDisplay.later(item::doClick);
    }

    /** The text of the labels inside c, for checking a message a step or dialog shows. */
    public static String labels(Component c) throws Exception {
        StringBuilder text = new StringBuilder();
        OnDisplay.edt(() -> OnDisplay.find(c, JLabel.class, l -> {
            if (l.isShowing() && l.getText() != null) {
                text.append(l.getText()).append('\n');
            }
            return false;
        }));
        return text.toString();
    }
}
