package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.ClcObjectListenerAdapter;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;

import java.util.UUID;

/**
 * Abstract class for simple metadata actions on Metadata Tables.
 */
public abstract class MetadataAbstractAction extends ClcAction implements Cleanupable, MetadataTableObjectEditor.Refreshable {

    private static final long serialVersionUID = 1L;

    /** ID for this action. Same as getClassKey() */
    protected final String id;
    /**
     * This listener refreshes the action when the metadata object changes.
     */
    protected final ObjectListener changeListener;

    protected final ClcObjectListenerAdapter dirtyListener;

    /** Metadata table the action works on. */
    protected final MetadataTableObject tableObject;

    public MetadataAbstractAction(MetadataTableObject tableObject) {
        this.tableObject = tableObject;

        // A random UUID suffix gives every instance its own class key, even when getID returns the
        // same value. getID runs during construction, before subclass fields are assigned, so it
        // must not read them.
        this.id = getID() + "-" + UUID.randomUUID();

        changeListener = new ObjectListener() {
            @Override
            public void eventOccurred(ObjectEvent objectEvent) {
                try {
                    // refresh touches Swing state, so it runs on the event dispatch thread, and
                    // the event thread waits for it.
                    Edt.executeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                } catch (InterruptedException e) {
                    // Restores the interrupt flag. refresh may not have run in that case.
                    Thread.currentThread().interrupt();
                }
            }
        };

        dirtyListener = new ClcObjectListenerAdapter() {
            @Override
            public void dirtyChanged(ClcObject object, boolean newDirtyValue) {
                try {
                    Edt.executeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
    }

    @Override
    public double getVersion() {
        return 1.0;
    }


    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        // The action is only used in the table editor, so return true.
        return true;
    }

    @Override
    public int getPreferredMenuLocation() {
        return 0;
    }

    @Override
    public boolean isInToolBar() {
        return false;
    }

    @Override
    public boolean isInMenu() {
        return false;
    }

    /**
     * Subclasses must NOT override this method
     */
    protected void initEventHandling() {
        // Listen for changes to the table and its dirty state to update the enabled state
        tableObject.addListener(changeListener);
        tableObject.addClcObjectListener(dirtyListener);
        refresh();
    }

    @Override
    public void cleanup() {
        tableObject.removeListener(changeListener);
        tableObject.removeClcObjectListener(dirtyListener);
    }

    @Override
    public void refresh() {
        boolean isEnabled = isEnabled();
        setEnabled(isEnabled);

        // A disabled action shows the reason it is disabled instead of its normal tooltip.
        Object tooltipToSet = isEnabled ? this.getToolTip() : this.getExplanationForDisablement();
        putValue(SHORT_DESCRIPTION, tooltipToSet);
    }

    /**
     * Subclasses must NOT override this method
     */
    @Override
    public String getClassKey() {
        // Unique per instance, built in the constructor from getID plus a UUID.
        return id;
    }

    /**
     * Subclasses must override this method. When two different objects of the same action are used, it is important that
     * they get different IDs. However, we cannot know the class key for anonymous classes. Therefore we ask the
     * subclasses to provide a unique id.
     */
    protected abstract String getID();

    /**
     * An explanation for disablement to override generic tooltips. Subclasses must implement this method.
     */
    protected abstract String getExplanationForDisablement();

}
