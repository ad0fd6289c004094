// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.gui.CLCStyles;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import java.awt.Component;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The workbench's table: a JTable with striped rows and a shared date format. */
public class ClcTable extends JTable {
    private static final long serialVersionUID = 1L;

    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    public static final Border RENDERED_BORDER = BorderFactory.createEmptyBorder(1, 2, 1, 2);

    private static final Map<Class<?>, CustomHtmlHandler<?>> HTML_HANDLERS = new ConcurrentHashMap<>();

    protected final WorkbenchManager manager;

    public ClcTable(TableModel model) {
        this(null, model);
    }

    public ClcTable(WorkbenchManager manager, TableModel model) {
        super(model);
        this.manager = manager;
        setDefaultRenderer(Object.class, new DefaultCLCTableCellRenderer());
    }

    /** Registers the handler of link clicks in cells holding values of the given type. */
    public static <T> void registerCustomHtmlHandler(Class<T> type, CustomHtmlHandler<T> handler) {
        HTML_HANDLERS.put(type, handler);
    }

    @SuppressWarnings("unchecked")
    public static <T> CustomHtmlHandler<T> getCustomHtmlHandler(Class<T> type) {
        return (CustomHtmlHandler<T>) HTML_HANDLERS.get(type);
    }

    /** Renders values as text on alternating row colours, with the value as tooltip. */
    public static class DefaultCLCTableCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (!isSelected) {
                c.setBackground(row % 2 == 0 ? CLCStyles.COLOR_TABLE_BACKGROUND_1 : CLCStyles.COLOR_TABLE_BACKGROUND_2);
            }
            setBorder(RENDERED_BORDER);
            setToolTip(value, c, row, column);
            return c;
        }

        protected void setToolTip(Object value, Component c, int row, int column) {
            if (c instanceof JComponent) {
                ((JComponent) c).setToolTipText(value == null ? null : value.toString());
            }
        }
    }
}
