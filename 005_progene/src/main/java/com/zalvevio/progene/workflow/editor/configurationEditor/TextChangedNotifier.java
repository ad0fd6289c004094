package com.zalvevio.progene.workflow.editor.configurationEditor;

import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Timer;
import javax.swing.text.JTextComponent;

public class TextChangedNotifier {

	/**
	 * Add a listener for when the text is changed in the given text component.
	 * The listener will trigger after 1 second of inactivity after the last key
	 * was typed.
	 * 
	 * @param component
	 *            the component to add the listener to
	 * @param reactor
	 *            the listener for text changes
	 * @throws NullPointerException
	 *             if the component is <code>null</code>
	 */
	public void addNotificationTo(JTextComponent component, ActionListener reactor) {
		// Fires the reactor once, 1000 ms after the last restart. Without setRepeats(false) it
		// would keep firing every second after that.
		final Timer autoCommitTimer = new Timer(1000, reactor);
		autoCommitTimer.setRepeats(false);
		final KeyListener rangeFieldKeyListener = new KeyAdapter() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void keyTyped(KeyEvent e) {
				// Each typed key restarts the delay, so a burst of typing notifies only once, one
				// second after the last key. Text changed without a typed key does not start the
				// timer.
				autoCommitTimer.restart();
			}
		};
		component.addKeyListener(rangeFieldKeyListener);
	}
}
