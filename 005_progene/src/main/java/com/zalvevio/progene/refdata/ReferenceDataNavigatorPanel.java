/*
 * Shows reference data as a searchable tree. A search field, a status label that starts hidden and
 * a scrolled tree are stacked in a GridBagLayout. The tree starts with an empty model until
 * refresh() is called. refresh() shows the label and queues refreshTree(), which builds a new
 * model from the facade and settings, carries expanded and selected nodes over by their equality
 * keys and reapplies the search text. Typing filters the tree, and the Down and Up arrow keys move
 * focus between the field and the tree.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.clc.referencedata.ReferenceDataEqualityKey;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacade;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.searching.SearchGuide;
import com.zalvevio.api.free.gui.GuidedTextInputComponent;
import com.zalvevio.api.free.gui.tree.ExpandSelectState;
import com.zalvevio.progene.workflow.execution.refdata.DocumentListenerAdapter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Panel with a search field (row 0) and a hidden "Refreshing..." label (row 1) above a scrollable
 * reference data tree (row 2); the tree is rebuilt from the facade on refresh().
 */
public class ReferenceDataNavigatorPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final ReferenceDataFacade             referenceDataFacade;
    private final ReferenceDataTreeSettings       settings;
    /**
     * Handed to every model built by createTreeModel, so the model can ask for a repaint. It is
     * transient because it is an inner helper rather than panel state.
     */
    private final transient RefreshCallback       refreshCallback                = new RepaintRefreshCallback();
    private ReferenceDataSearchInputComponent     searchField;
    private JLabel                                refreshingLabel;
    private ReferenceDataTree                  selector;
    private JScrollPane                           scroller;
    /**
     * Guards refreshTree against running again while a refresh is already in progress. It is reset
     * in a finally block so that a failed refresh does not block later ones.
     */
    private boolean                               currentlyRefreshing = false;

    public ReferenceDataNavigatorPanel(final ReferenceDataFacade v_ReferenceDataFacade,
            final ReferenceDataTreeSettings v_Settings)
    {
        super();
        this.referenceDataFacade = v_ReferenceDataFacade;
        this.settings = v_Settings;
        setLayout(new GridBagLayout());
        // The three init calls fill grid rows 0, 1 and 2 in that order. initReferenceDataTree adds
        // a key listener that reads searchField, so searchField is created first.
        initSearchField();
        initRefreshingLabel();
        initReferenceDataTree();
    }

    private void initSearchField()
    {
        searchField = new ReferenceDataSearchInputComponent();
        searchField.setHintVisible(false);
        // Every text change the adapter forwards is passed straight to the tree as a new search,
        // with no debounce.
        searchField.addDocumentListener(new DocumentListenerAdapter(new SearchListener()));
        searchField.addInputterKeyListener(new SearchToolTextInputKeyListener());
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridy = 0;
        add(searchField, constraints);
    }

    private void initRefreshingLabel()
    {
        refreshingLabel = new JLabel("Refreshing...");
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.gridy = 1;
        refreshingLabel.setVisible(false);
        add(refreshingLabel, constraints);
    }

    private void initReferenceDataTree()
    {
        // The tree starts with an empty model, so nothing appears until refresh() or refreshTree()
        // installs a model built from the facade.
        selector = new ReferenceDataTree(ReferenceDataTreeModel.createEmptyInstance());
        scroller = new JScrollPane(selector);
        selector.addKeyListener(new TreeToSearchBoxListener());

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = 2;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        add(scroller, constraints);

    }

    public ReferenceDataTree getSelector()
    {
        return selector;
    }

    /**
     * Two-step refresh: the label is made visible now, and the rebuild runs later on the event
     * dispatch thread after the current event has finished.
     */
    public void refresh()
    {
        refreshingLabel.setVisible(true);
        SwingUtilities.invokeLater(() -> refreshTree());
    }

    /**
     * Rebuilds the model from the facade each time it runs. A call made while another is in
     * progress returns at once and does nothing.
     */
    public void  refreshTree() {
        if (currentlyRefreshing)
        {
            return;
        }
        currentlyRefreshing = true;
        try
        {
            // The old expand and select state must be recorded before setModel replaces the model,
            // because the state is read from the tree's current nodes. It is keyed by equality
            // keys so that matching nodes in the new model can be found again.
            final ReferenceDataNodeKeySource keySource = new ReferenceDataNodeKeySource();
            final ExpandSelectState<ReferenceDataEqualityKey> treeState = ExpandSelectState
                    .record(selector, keySource);
            final ReferenceDataTreeModel newModel = createTreeModel();
            selector.setModel(newModel);
            treeState.restore(selector);
            // The filter is applied after restoring state, so the new model is searched with
            // whatever text is now in the field. The hint text counts as an empty search.
            final String searchText = searchField.getSearchText();
            selector.searchByText(searchText);
        }
        finally
        {
            currentlyRefreshing = false;
        }
        refreshingLabel.setVisible(false);
    }

    public void repaintTree()
    {
        selector.repaint();
    }

    private ReferenceDataTreeModel createTreeModel()
    {
        return new ReferenceDataTreeModel(referenceDataFacade, settings, refreshCallback);
    }

    public String getRole(final ClcObject v_ClcObject)
    {
        return selector.getRoleAssumingSelected(v_ClcObject);
    }

    private class RepaintRefreshCallback implements RefreshCallback
    {
        @Override
        public void fireRefresh()
        {
            // The repaint is queued rather than done directly, so the model may fire refreshes
            // from any thread and the tree is still repainted on the event dispatch thread.
            SwingUtilities.invokeLater(new RepaintRunnable());
        }
    }

    private class RepaintRunnable implements Runnable
    {
        @Override
        public void run()
        {
            repaintTree();
        }
    }

    private static class ReferenceDataNodeKeySource
            implements ExpandSelectState.KeySource<ReferenceDataEqualityKey>
    {

        @Override
        public ReferenceDataEqualityKey getKey(final Object v_Node)
        {
            // Nodes that are not ReferenceDataNode get a null key.
            if (v_Node instanceof ReferenceDataNode<?>)
            {
                final ReferenceDataNode<?> realRefNode = (ReferenceDataNode<?>) v_Node;
                return realRefNode.getEqualityKey();
            }
            return null;
        }

    }

    private static class ReferenceDataSearchInputComponent extends GuidedTextInputComponent
    {
        private static final long serialVersionUID = 1L;

        private static final String HINT_TEXT = "<enter search term>";

        public ReferenceDataSearchInputComponent() {
            super(HINT_TEXT, true);
        }

        @Override
        protected List<SearchGuide> getGuides()
        {
            return Collections.emptyList();
        }

        /**
         * Returns "" when the field holds exactly the hint text, so the hint is never used as a
         * search term. Any other text is returned unchanged, including blank text.
         */
        public String getSearchText()
        {
            final String text = getText();
            if ( !HINT_TEXT.equals(text)) {
                return text;
            }
            return "";
        }
    }

    private class SearchListener implements Consumer<String> {
        @Override
        public void accept(String t) {
            selector.searchByText(t);
        }
    }

    private class SearchToolTextInputKeyListener extends KeyAdapter {
        @Override
        public void keyReleased(final KeyEvent e) {
            // Reacts to the Down arrow only when the key is released, moving focus from the field
            // into the tree's first node.
            if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                selector.focusOnFirstNode();
            }
        }
    }

    private class TreeToSearchBoxListener extends KeyAdapter {
        /**
         * Set to -1 until the first Up press and overwritten on every Up press. It holds the
         * tree's lowest selected row at that moment.
         */
        private int minSelectionRowOnPress = -1;

        @Override
        public void keyReleased(final KeyEvent e) {
            if(isKeyUp(e)) {
                final int minSelectionRowOnRelease = selector.getMinSelectionRow();
                // Focus goes back to the search field only if row 0 was already selected when Up
                // was pressed. For example, with row 1 selected, one Up press gives press=1 and
                // release=0 and focus stays in the tree. A second Up press gives press=0 and
                // release=0 and moves focus to the field.
                if (0 == minSelectionRowOnRelease && minSelectionRowOnPress == minSelectionRowOnRelease) {
                    searchField.focusOnTextField();
                }
            }
            super.keyReleased(e);
        }

        @Override
        public void keyPressed(final KeyEvent e) {
            if (isKeyUp(e)) {
                minSelectionRowOnPress = selector.getMinSelectionRow();
            }
        }

        private boolean isKeyUp(final KeyEvent e) {
            return KeyEvent.VK_UP == e.getKeyCode();
        }
    }
}
