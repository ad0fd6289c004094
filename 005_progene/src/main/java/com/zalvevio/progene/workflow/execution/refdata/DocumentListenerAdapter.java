/*
 * Turns every document change into a call with the full current text. Inserts, removals and
 * attribute changes all take the same path through notifyConsumer. The consumer always gets the
 * whole text, not the change.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import java.util.function.Consumer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Hands the whole text of the document to a consumer after every insert, removal or change.
 */
public class DocumentListenerAdapter implements DocumentListener {

    private final Consumer<String> consumer;

    public DocumentListenerAdapter(Consumer<String> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        notifyConsumer(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        notifyConsumer(e.getDocument());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Attribute-only changes in styled documents arrive here too. The consumer then gets
        // unchanged text.
        notifyConsumer(e.getDocument());
    }

    private void notifyConsumer(Document document) {
        try {
            consumer.accept(document.getText(0, document.getLength()));
        } catch (BadLocationException e) {
            // Reading from 0 to getLength() stays within the document, so this exception is
            // rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
