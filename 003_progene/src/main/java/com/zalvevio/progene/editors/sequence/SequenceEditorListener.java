/*
 * Callback contract through which model changes reach a view, with a shared instance that does
 * nothing.
 */
package com.zalvevio.progene.editors.sequence;

/**
 * Listens to the changes in the model.
 */
public interface SequenceEditorListener
{
    /**
     * Ignores every callback, so code that holds a listener can call it without a null check even
     * when no view is attached.
     */
    public static final SequenceEditorListener EMPTY = new SequenceEditorListener()
    {
        public void refreshTitle()
        {

        }

        public void refreshLayout()
        {

        }

        public void refreshContent()
        {

        }

        public void setFeatureSelected(int featureIndex, boolean selected)
        {

        }

        public void refreshFeatureSelection()
        {

        }

        public void refreshNameMode()
        {

        }

        public void refreshStrandOptions()
        {

        }

        public void refreshViewState()
        {

        }
    };


    void refreshTitle();

    void refreshContent();

    void refreshLayout();

    /**
     * Reports one feature's index and its new state, whereas refreshFeatureSelection asks for a
     * full resync.
     */
    void setFeatureSelected(int featureIndex, boolean selected);

    void refreshFeatureSelection();

    void refreshNameMode();

    void refreshStrandOptions();

    void refreshViewState();
}
