package com.zalvevio.progene.workflow.editor.sidepanel;

/**
 * An entry of a combo box: the label shown and the value it stands for. Entries sort by label.
 */
public final class ComboboxValue<T> implements Comparable<ComboboxValue<T>> {

    public final String label;
    public final T value;

    private ComboboxValue(String label, T value) {
        this.label = label;
        this.value = value;
    }

    public static <T> ComboboxValue<T> create(String label, T value) {
        return new ComboboxValue<T>(label, value);
    }

    @Override
    public int compareTo(ComboboxValue<T> other) {
        return label.compareTo(other.label);
    }

    @Override
    public String toString() {
        return label;
    }
}
