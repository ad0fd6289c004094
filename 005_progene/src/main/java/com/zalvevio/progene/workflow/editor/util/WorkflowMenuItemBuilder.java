package com.zalvevio.progene.workflow.editor.util;

import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Fluent builder of the menu items in the workflow editor's popups.
 */
public class WorkflowMenuItemBuilder {

  private String name;
  private Icon icon;
  private String toolTip;
  private String toolTipIfDisabled;
  private boolean enabled = true;
  private ActionListener listener;

  private WorkflowMenuItemBuilder() {
  }

  public static WorkflowMenuItemBuilder newMenuItem() {
    return new WorkflowMenuItemBuilder();
  }

  public WorkflowMenuItemBuilder named(String name) {
    this.name = name;
    return this;
  }

  /** An icon by its name in the icon set. */
  public WorkflowMenuItemBuilder image(String iconName) {
    return image(new DefaultClcIcon(iconName));
  }

  public WorkflowMenuItemBuilder image(Icon icon) {
    this.icon = icon;
    return this;
  }

  public WorkflowMenuItemBuilder toolTip(String toolTip) {
    this.toolTip = toolTip;
    return this;
  }

  /** The tool tip shown instead of the normal one while the item is disabled. */
  public WorkflowMenuItemBuilder toolTipIfDisabled(String toolTip) {
    this.toolTipIfDisabled = toolTip;
    return this;
  }

  public WorkflowMenuItemBuilder enabledWhen(boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  /** Enabled when the value is true; otherwise its reason becomes the disabled tool tip. */
  public WorkflowMenuItemBuilder enabledWithReason(ExplainedBoolean enabled) {
    return enabledWhen(enabled.getValue()).toolTipIfDisabled(enabled.getReason());
  }

  public WorkflowMenuItemBuilder perform(ActionListener listener) {
    this.listener = listener;
    return this;
  }

  public JMenuItem build() {
    JMenuItem item = new JMenuItem(name, icon);
    item.setEnabled(enabled);
    item.setToolTipText(!enabled && toolTipIfDisabled != null ? toolTipIfDisabled : toolTip);
    if (listener != null) {
      item.addActionListener(listener);
    }
    return item;
  }

  public JMenuItem addTo(JPopupMenu menu) {
    JMenuItem item = build();
    menu.add(item);
    return item;
  }

  /** Adds the item and a separator after it. */
  public JMenuItem addWithSeparatorTo(JPopupMenu menu) {
    JMenuItem item = addTo(menu);
    menu.addSeparator();
    return item;
  }
}
