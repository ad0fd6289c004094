/*
 * Swing table model that keeps the contents and column names of DefaultTableModel but reports
 * every cell as read-only.
 */
package com.zalvevio.progene.workflow.execution.wizard;

import javax.swing.table.DefaultTableModel;

public final class NonEditableDefaultTableModel extends DefaultTableModel
{
  private static final long serialVersionUID = 6212409963533544528L;

  public NonEditableDefaultTableModel(Object[] [] contents, Object[] names)
  {
    super(contents, names);
  }
  @Override
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }
}
