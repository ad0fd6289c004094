/*
 * Checks the reference-data navigator shown in the main window, its tree model and the role
 * selector, all on one Launcher started once in start(). start shows the navigator while the
 * library is empty and records the tree's row count. It then adds one group, "Homo sapiens",
 * holding set hg38, whose reference-sequence element has one item that points at the in-memory
 * CHR1 sequence by its object URL. shownNavigator finds the navigator once, caches it and shows
 * the main frame, and shownTree, toolbarButton and popupOf look up components inside it. One test
 * builds its own ReferenceDataTreeModel down to item level. The others drive the shown tree, its
 * context menu and toolbar, or the role selector, which offers the two roles registered in start.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacadeManager;
import com.zalvevio.api.clc.referencedata.ReferenceDataItem;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.clc.referencedata.ReferenceDataSetGroup;
import com.zalvevio.api.clc.referencedata.role.KnownRole;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.editors.framework.EditorArea;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.gui.components.TypeRestrictor;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Reference Data navigator on the display (tree, Copy, Collapse All, Update All), and the role selector the workflow dialogs use. */
class ReferenceDataNavigatorTest {
    /**
     * Created once in start() and shared by every test.
     */
    private static Launcher launcher;
    /**
     * The item's URL is built from this object, and the tests use assertSame to check that loading
     * and copying yield this same instance.
     */
    private static final Sequence CHR1 = Sequence.create("chr1", "ACGTACGT", AlphabetTools.DNATYPE);
    /** The rows the navigator's tree showed in the main window before the library had a set. */
    private static int rowsBeforeASet;

    static {
        // Static so it runs at class load, before the @BeforeAll method.
        OnDisplay.use();
    }

    /** The main window is shown with the host's library empty; then one group with one set (its reference-sequence element has one item) is added. */
    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
        // Shows the navigator before any set exists, so rowsBeforeASet reflects an empty library.
        shownNavigator();
        rowsBeforeASet = OnDisplay.edt(() -> shownTree().getRowCount());
        ReferenceDataItem item = new ReferenceDataItem("chr1");
        // The local URL is CHR1's object URL, which is how the tree later loads CHR1 and what Copy
        // puts on the clipboard as text.
        item.setUrl(ReferenceDataLocation.LOCAL, ClcUrlFactory.getObjectUrl(CHR1).toString());
        ReferenceDataElement element = new ReferenceDataElement("hg38", "Reference sequence", List.of(item));
        // Marks the element available at the local location.
        element.setAvailable(ReferenceDataLocation.LOCAL, true);
        ReferenceDataSet set = new ReferenceDataSet("hg38", "hg38", "Human genome", "1", List.of(element));
        // Registers the two known roles "Reference sequence" and "Genome" with the group; the
        // role-selector test expects exactly these.
        launcher.getReferenceData().add(new ReferenceDataSetGroup("Homo sapiens", List.of(set), List.of()),
                new KnownRole("Reference sequence"), new KnownRole("Genome"));
    }

    /**
     * Walks the model depth first in child order, indenting two spaces per level, e.g. group "",
     * set "  ", role "    ", item "      ". It appends to out and returns it, and the cast assumes
     * every child is a ReferenceDataNode.
     */
    static List<String> captions(TreeModel model, Object node, String indent, List<String> out) {
        for (int i = 0; i < model.getChildCount(node); i++) {
            Object child = model.getChild(node, i);
            out.add(indent + ((ReferenceDataNode<?>) child).getCaption());
            if (!model.isLeaf(child)) {
                captions(model, child, indent + "  ", out);
            }
        }
        return out;
    }

    static ReferenceDataTreeSettings itemLevel() {
        // Tree settings that descend to individual items and do not limit the tree to available
        // data, with a fresh TypeRestrictor.
        return new ReferenceDataTreeSettings() {
            @Override
            public ReferenceDataLeafLevel getLeafLevel() {
                return ReferenceDataLeafLevel.ITEM;
            }

            @Override
            public boolean isOnlyAvailable() {
                return false;
            }

            @Override
            public TypeRestrictor getRestrictor() {
                return new TypeRestrictor();
            }
        };
    }

    @Test
    void treeShowsGroupsSetsRolesAndItemsAndLoadsTheItemsData() throws Exception {
        // The third argument is a no-op callback.
        ReferenceDataTreeModel model = new ReferenceDataTreeModel(ReferenceDataFacadeManager.getReferenceDataFacade(), itemLevel(), () -> { });
        // One line per level: group, set with its description in brackets, role, item.
        assertEquals(List.of("Homo sapiens", "  hg38 (Human genome)", "    Reference sequence", "      chr1"), captions(model, model.getRoot(), "", new ArrayList<>()));

        Object group = model.getChild(model.getRoot(), 0);
        Object set = model.getChild(group, 0);
        Object element = model.getChild(set, 0);
        ReferenceDataItemForTree item = (ReferenceDataItemForTree) model.getChild(element, 0);
        assertTrue(model.isLeaf(item));
        // Returns null until the object is loaded, so it is polled up to 100 times at 20 ms, about
        // two seconds.
        ClcObject loaded = item.getClcObjectOrStartLoading();
        for (int i = 0; i < 100 && loaded == null; i++) {
            Thread.sleep(20);
            loaded = item.getClcObjectOrStartLoading();
        }
        assertSame(CHR1, loaded);
    }

    /**
     * Null until the first shownNavigator call, which fills and then reuses it.
     */
    static ReferenceDataNavigator navigator;

    /** The navigator as the workbench shows it at start: its toolbar above its tree, in the main window. */
    static ReferenceDataNavigator shownNavigator() throws Exception {
        if (navigator == null) {
            // Takes the first navigator of this type among the workspace's navigators and throws
            // if there is none.
            navigator = (ReferenceDataNavigator) launcher.getManager().getWorkspaceManager().getCurrentWorkspace().getNavigators().stream()
                    .filter(p -> p instanceof ReferenceDataNavigator).findFirst().orElseThrow();
            OnDisplay.edt(() -> {
                JFrame frame = launcher.getManager().getMainFrame();
                // The workbench window also holds the editor area, which the context menu makes current.
                launcher.getManager().getWorkspaceManager().getCurrentWorkspace().setCurrentEditorArea(new EditorArea(frame));
                frame.setSize(400, 400);
                frame.setVisible(true);
                return null;
            });
        }
        return navigator;
    }

    static ReferenceDataTree shownTree() {
        // Assumes shownNavigator has already run, since navigator is null before that; the first
        // ReferenceDataTree found is used.
        return OnDisplay.find(navigator.getComponent(), ReferenceDataTree.class, t -> true);
    }

    static AbstractButton toolbarButton(String name) {
        // Buttons are matched by their ClcAction's name rather than the button text; orElseThrow
        // fails the test if none matches.
        return Arrays.stream(navigator.getNavigatorToolbar().getComponents())
                .filter(c -> c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof ClcAction
                        && name.equals(((ClcAction) ((AbstractButton) c).getAction()).getName()))
                .map(c -> (AbstractButton) c).findFirst().orElseThrow();
    }

    /** The context menu shown on the component (in the window's layered pane, or a window of its own). */
    static JPopupMenu popupOf(java.awt.Component invoker) {
        // Every window is searched because the menu may sit in a window's layered pane or in a
        // window of its own; it matches on a showing menu whose invoker is this exact component,
        // and null means none is shown yet.
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            JPopupMenu p = OnDisplay.find(w, JPopupMenu.class, m -> m.isShowing() && m.getInvoker() == invoker);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    @Test
    void mainWindowShowsBothNavigatorsAndTheTreeShowsTheSetOnceAdded() throws Exception {
        shownNavigator();
        JFrame frame = launcher.getManager().getMainFrame();
        List<Navigator> navigators = launcher.getManager().getWorkspaceManager().getCurrentWorkspace().getNavigators();
        // Exactly two navigators, each of whose components must lie inside the main frame; the
        // navigator's name is the failure message.
        assertEquals(2, navigators.size());
        for (Navigator n : navigators) {
            assertTrue(OnDisplay.edt(() -> SwingUtilities.isDescendingFrom(n.getComponent(), frame)), n.getName());
        }
        // The tree had no rows while the library was empty.
        assertEquals(0, rowsBeforeASet);
        ReferenceDataTree tree = OnDisplay.edt(ReferenceDataNavigatorTest::shownTree);
        // Polls until the added group appears as the single, collapsed row.
        OnDisplay.until(() -> tree.getRowCount() == 1);
        assertEquals("Homo sapiens", OnDisplay.edt(() -> ((ReferenceDataNode<?>) tree.getPathForRow(0).getLastPathComponent()).getCaption()));
    }

    @Test
    void copyFromTheContextMenuPutsTheItemOnTheClipboardAndCollapseAllFoldsTheTree() throws Exception {
        shownNavigator();
        ReferenceDataTree tree = OnDisplay.edt(ReferenceDataNavigatorTest::shownTree);
        // Open group, set and role, then right-click the item.
        OnDisplay.until(() -> {
            // Expansion is retried inside until because deeper rows appear only after their
            // parents expand: group, set, role and item give four rows, with the item at row 3.
            for (int r = 0; r < tree.getRowCount(); r++) {
                tree.expandRow(r);
            }
            return tree.getRowCount() == 4;
        });
        Rectangle item = OnDisplay.edt(() -> {
            tree.setSelectionRow(3);
            return tree.getRowBounds(3);
        });
        OnDisplay.edt(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                // Sends a right-button press and release 5 px inside the item row with the
                // popup-trigger flag set on both, since platforms differ on which of the two opens
                // a context menu.
                tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, item.x + 5, item.y + 5, 1, true,
                        MouseEvent.BUTTON3));
            }
            return null;
        });
        OnDisplay.until(() -> popupOf(tree) != null);
        JPopupMenu popup = OnDisplay.edt(() -> popupOf(tree));
        OnDisplay.click(popup, "Copy");
        // Polls until the navigator holds one copied node, whose value must be the CHR1 instance
        // itself.
        OnDisplay.until(() -> navigator.getClipboardNodes().size() == 1);
        assertSame(CHR1, navigator.getClipboardNodes().get(0).get());
        // The system clipboard receives the item's object URL as plain text.
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals(ClcUrlFactory.getObjectUrl(CHR1).toString(), copied);

        OnDisplay.edt(() -> {
            toolbarButton("Collapse All").doClick();
            return null;
        });
        // After Collapse All only the group row is left.
        assertEquals(1, OnDisplay.edt(tree::getRowCount));
    }

    @Test
    void updateAllReloadsTheLibrary() throws Exception {
        shownNavigator();
        // A one-element array serves as a counter the listener lambda can change.
        int[] reloads = new int[1];
        launcher.getReferenceData().addReferenceDataGroupedEventListener(changes -> reloads[0]++);
        OnDisplay.edt(() -> {
            toolbarButton("Update All").doClick();
            return null;
        });
        // Asserted right after the click, so the single grouped event must already have been
        // delivered by the time the event-thread call returns.
        assertEquals(1, reloads[0]);
    }

    @Test
    void roleSelectorOffersTheKnownRolesSortedAndRejectsIllegalNames() throws Exception {
        ReferenceDataRoleSelector selector = new ReferenceDataRoleSelector();
        // Populating finishes later, so the loop polls the combo box up to 100 times and flushes
        // pending event-thread work with invokeAndWait between checks.
        KnownRolesPopulator.startPopulating(selector);
        for (int i = 0; i < 100 && selector.getComboBox().getItemCount() == 0; i++) {
            Thread.sleep(20);
            SwingUtilities.invokeAndWait(() -> { });
        }
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < selector.getComboBox().getItemCount(); i++) {
            offered.add(selector.getComboBox().getItemAt(i));
        }
        // Sorted by name, so "Genome" comes before "Reference sequence" although it was registered
        // second.
        assertEquals(List.of("Genome", "Reference sequence"), offered);

        // A name with an underscore, digits and brackets is valid, while one with a space and an
        // exclamation mark is not.
        selector.setSelectedRole("Tumour_1(a)");
        assertTrue(selector.isValidSelection());
        selector.setSelectedRole("tumour sample!");
        assertFalse(selector.isValidSelection());

        selector.disableRoles(List.of("Genome"));
        // Disabling Genome leaves one entry in the combo box.
        assertEquals(1, selector.getComboBox().getItemCount());
    }
}
