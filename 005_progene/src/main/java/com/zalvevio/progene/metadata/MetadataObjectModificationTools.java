package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.free.datatypes.ClcObject;

import org.slf4j.Logger;

/**
 * Small helper methods for common actions performed when modifying metadata
 * objects -- for associating data with a metadata table.
 *
 */
public class MetadataObjectModificationTools {
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, MetadataObjectModificationTools.class);

    /**
     * Tries to save the object after its metadata associations have been
     * changed. Save failures are logged.
     *
     * @param object the object with updated metadata associations
     * @return true if the object was saved
     */
    public static boolean saveAfterChangingAssociations(ClcObject object) {
        // An object without a parent is never saved. Every failure path is logged at info level
        // and returns false instead of throwing.
        PersistenceContainer parent = object.getParent();
        if (parent != null) {
            try {
                boolean saved = object.save();
                if (saved) {
                    return true;
                } else {
                    LOGGER.info("Save for " + object.getName() + " did not succeed");
                    return false;
                }
            } catch (PersistenceException e) {
                LOGGER.info("Failed to save " + object.getName(), e);
                return false;
            }
        } else {
            LOGGER.info("Object " + object.getName() + " does not have a parent, cannot save");
            return false;
        }
    }
}
