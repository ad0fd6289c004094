// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.gui.CLCStyles;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The workbench's table: a JTable with striped rows and a shared date format. */
public class ClcTable extends JTable {
    private static final long serialVersionUID = 1L;

    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    public static final Border RENDERED_BORDER = BorderFactory.createEmptyBorder(1, 2, 1, 2);

    private static final Map<Class<?>, CustomHtmlHandler<?>> HTML_HANDLERS = new ConcurrentHashMap<>();
    private static final Pattern HREF = Pattern.compile("href=['\"]([^'\"]*)['\"]");

    protected final WorkbenchManager manager;

    public ClcTable(TableModel model) {
        this(null, model);
    }

    public ClcTable(WorkbenchManager manager, TableModel model) {
        super(model);
        this.manager = manager;
        setDefaultRenderer(Object.class, new DefaultCLCTableCellRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                if (row >= 0 && column >= 0) {
                    linkClicked(getValueAt(row, column), e);
                }
            }
        });
    }

    /** A click on a cell whose value has a registered handler goes to the handler as a link activation. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void linkClicked(Object value, MouseEvent click) {
        CustomHtmlHandler handler = value == null ? null : findHandler(value.getClass());
        if (handler == null) {
            return;
        }
        Matcher m = HREF.matcher(String.valueOf(handler.getHtml(value)));
        String href = m.find() ? m.group(1) : null;
        handler.hyperlinkUpdate(value, new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, href, null, click), getModel());
    }

    private static CustomHtmlHandler<?> findHandler(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            CustomHtmlHandler<?> h = HTML_HANDLERS.get(c);
            if (h != null) {
                return h;
            }
        }
        return null;
    }

    /** Registers the handler of link clicks in cells holding values of the given type. */
    public static <T> void registerCustomHtmlHandler(Class<T> type, CustomHtmlHandler<T> handler) {
        HTML_HANDLERS.put(type, handler);
    }

    /** Renders values as text on alternating row colours, with the value as tooltip. */
    public static class DefaultCLCTableCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            CustomHtmlHandler handler = value == null ? null : findHandler(value.getClass());
            if (handler != null) {
                setText(handler.getHtml(value));
            }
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

    // Dragging rows out has no meaning without a screen; Swing refuses it headless, so it is skipped there.
    @Override
    public void setDragEnabled(boolean enabled) {
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            super.setDragEnabled(enabled);
        }
    }
}
