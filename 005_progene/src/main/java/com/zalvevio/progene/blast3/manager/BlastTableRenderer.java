/*
 * Wraps another table cell renderer, keeps its component and recolors it: rows whose column 4
 * value is "Error" become red, or yellow when selected; other rows are white, or keep the wrapped
 * renderer's background when selected.
 */
package com.zalvevio.progene.blast3.manager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class BlastTableRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 3074417500089656737L;
	private TableCellRenderer def;
	
	
	public BlastTableRenderer(TableCellRenderer tableCellRenderer) {
		this.def = tableCellRenderer;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, 
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// The cast below requires the wrapped renderer to return a DefaultTableCellRenderer;
			// the full value becomes the tooltip.
			Component comp = def.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Color back = comp.getBackground();
		
			((DefaultTableCellRenderer)comp).setToolTipText(value == null ? null : value.toString());
		

			if (table.getValueAt(row, 4).equals("Error")) {
				comp.setBackground(Color.red);
				if (isSelected)
					comp.setBackground(Color.yellow);
			} else {
				if (isSelected)
					comp.setBackground(back);
				else
					comp.setBackground(Color.white);
			}

			return comp;
	}	
}
