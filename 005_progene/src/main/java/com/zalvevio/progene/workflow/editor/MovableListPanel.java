/*
 * Swing panel holding a single-selection list, with up and down buttons that move the selected
 * item by one place. The panel is built on the first getComponent call, and only then does the
 * subclass fill the DefaultListModel through initDataModel; getDataModel returns null before that.
 * A selection listener enables each button only when that move stays inside the list. swapElements
 * exchanges the selected item with its neighbour and keeps it selected.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * An abstract component showing a list of objects. In addition it supports changing the order of the elements.
 *
 * @param <T> The type of list elements
 */
public abstract class MovableListPanel<T> {

  /**
   * Both list and model stay null until initPanel runs from getComponent.
   */
  private JList<T> list;
  private DefaultListModel<T> dataModel;

  private JButton upButton;
  private JButton downButton; 
  private JPanel panel;

  public final JComponent getComponent() {
    if(panel == null)
      initPanel(); 
    return panel;
  }

  private void initPanel() {
    panel = new JPanel(new BorderLayout());

    dataModel = new DefaultListModel<T>();
    // The model is filled before the JList is created, so the list shows the items from the start.
    initDataModel(dataModel);

    list = new JList<T>(dataModel);

    ListCellRenderer<T> renderer = createRenderer();
    // A subclass may return null from createRenderer to keep JList's own renderer.
    if(renderer != null)
      list.setCellRenderer(renderer);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        final int index = list.getSelectedIndex();
        // With nothing selected the index is -1, so both buttons are disabled. For a list of 3
        // items, index 2 disables down and index 0 disables up.
        upButton.setEnabled(index > 0);
        downButton.setEnabled(index >= 0 && index != dataModel.size() - 1);
        list.ensureIndexIsVisible(index);
      }
    });
    // The button column is placed on the EAST side, to the right of the list.
    panel.add(createBottomPanel(), BorderLayout.EAST);

    JScrollPane scrollPane = new JScrollPane(list) {

      private static final long serialVersionUID = 1L;

      @Override
      public Dimension getPreferredSize() {
        // The preferred height is fixed at 200 pixels, while the width comes from the scroll pane.
        return new Dimension(super.getPreferredSize().width, 200);
      }
    };

    panel.add(scrollPane, BorderLayout.CENTER);
  }

  private JPanel createBottomPanel() {

    final JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new GridBagLayout());
    // Arguments: cell (0,0), span 1x1, weightx 0, weighty 1, NORTH anchor, horizontal fill,
    // 2-pixel left and right insets. The vertical weight lets the up button sit at the top and the
    // down button, anchored SOUTH, at the bottom.
    final GridBagConstraints wholewidth = new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0);

    upButton = new JButton(new DefaultClcIcon("buttons/blue_arrow_up"));
    // Both buttons start disabled until the first selection event enables them.
    upButton.setEnabled(false);
    upButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        swapElements(-1);
      }
    });
    bottomPanel.add(upButton, wholewidth);

    wholewidth.gridy++;
    wholewidth.anchor = GridBagConstraints.SOUTH;

    downButton = new JButton(new DefaultClcIcon("buttons/blue_arrow_down"));

    downButton.setEnabled(false);
    downButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        swapElements(+1);
      }
    });
    bottomPanel.add(downButton, wholewidth);

    return bottomPanel;
  }

  /**
   * Called only with -1 or +1; the button enabling keeps indexOfSelected + direction in range. For
   * example, selected index 2 with -1 swaps items 1 and 2 and then selects index 1, which fires
   * the listener and updates both buttons.
   */
  private void swapElements(int direction) {
    final int indexOfSelected = list.getSelectedIndex();
    T tmp = dataModel.get(indexOfSelected);
    dataModel.set(indexOfSelected, dataModel.get(indexOfSelected + direction));
    dataModel.set(indexOfSelected + direction, tmp);
    list.setSelectedIndex(indexOfSelected + direction);
    list.updateUI();
  }

  protected ListCellRenderer<T> createRenderer() {
    // DefaultListCellRenderer is declared for Object, hence the cast to the element type.
    return (ListCellRenderer<T>) new DefaultListCellRenderer();
  }

  /**
   * Abstract method for populating the given DefaultListModel. This method is called when the component is first created.
   *
   * @param dataModel The DefaultListModel to initialize
   */
  protected abstract void initDataModel(DefaultListModel<T> dataModel);

  /**
   * @return The data model of this component
   */
  public final DefaultListModel<T> getDataModel() {
    return dataModel;
  }

}
