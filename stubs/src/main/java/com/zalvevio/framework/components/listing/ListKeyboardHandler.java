// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.listing;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import javax.swing.SwingUtilities;

/** Moves the selection of a grouped list with the up and down keys while the list has the focus. */
public abstract class ListKeyboardHandler {
    private final GroupedStyledList<?, ?> list;
    private final KeyEventDispatcher dispatcher = this::dispatch;

    protected ListKeyboardHandler(GroupedStyledList<?, ?> list) {
        this.list = list;
    }

    public void setup() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
    }

    public void teardown() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
    }

    protected void selectPrevious() {
        list.selectPrevious();
    }

    protected void selectNext() {
        list.selectNext();
    }

    protected boolean isEnabled() {
        return list.isEnabled();
    }

    private boolean dispatch(KeyEvent e) {
        if (e.getID() != KeyEvent.KEY_PRESSED || !isEnabled() || e.getComponent() == null
                || !SwingUtilities.isDescendingFrom(e.getComponent(), list)) {
            return false;
        }
        if (e.getKeyCode() == KeyEvent.VK_UP) {
            selectPrevious();
            return true;
        }
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            selectNext();
            return true;
        }
        return false;
    }
}
