// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.search;

import com.zalvevio.api.clc.gui.events.AnyChangeDocumentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** A search field and a result list over searchables; picking a result calls onSelected. */
public abstract class MultiTermSearchWidget<T extends MultiTermSearchable> {
    private final JTextField field = new JTextField(20);
    private final DefaultListModel<T> results = new DefaultListModel<>();
    private final JList<T> resultList = new JList<>(results);
    private final JScrollPane resultPane = new JScrollPane(resultList);

    protected MultiTermSearchWidget() {
        resultPane.setVisible(false);
        field.getDocument().addDocumentListener(AnyChangeDocumentListener.create(this::search));
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                onKeyPressed(e);
            }
        });
        resultList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                select();
            }
        });
    }

    protected abstract List<? extends T> getSearchables();

    protected abstract void onSelected(T entry);

    protected boolean isRegainFocusAfterSelect() {
        return false;
    }

    private void search() {
        results.clear();
        String text = field.getText().trim();
        if (!text.isEmpty()) {
            String[] terms = text.split("\\s+");
            for (T t : getSearchables()) {
                if (t.matches(terms)) {
                    results.addElement(t);
                }
            }
        }
        resultPane.setVisible(!results.isEmpty());
        if (resultPane.getParent() != null) {
            resultPane.getParent().revalidate();
        }
    }

    private void select() {
        T t = resultList.getSelectedValue();
        if (t != null) {
            onSelected(t);
            if (isRegainFocusAfterSelect()) {
                field.requestFocusInWindow();
            }
        }
    }

    protected void onKeyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            if (resultPane.isVisible()) {
                resultList.requestFocusInWindow();
                resultList.setSelectedIndex(0);
            } else {
                onDownArrowSearchResultNotVisible();
            }
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (resultList.getSelectedIndex() < 0 && !results.isEmpty()) {
                resultList.setSelectedIndex(0);
            }
            select();
        }
    }

    protected void onDownArrowSearchResultNotVisible() {
    }

    public void requestFocus() {
        field.requestFocusInWindow();
    }

    public JComponent getSearchLine() {
        return field;
    }

    public JComponent getSearchResultComponent() {
        return resultPane;
    }
}
