/*
 * Runs an importable table's initialisation under a busy indicator owned by the workbench's
 * current main frame, then rethrows on the calling thread any exception that initialisation
 * raised. The runnable does not throw. It logs each failure and stores it in an atomic holder, and
 * triggerLoad reads that holder after BusyRunner.run returns.
 */
package com.zalvevio.progene.metadata.importsource;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.free.gui.busy.BusyRunner;
import com.zalvevio.api.free.gui.busy.BusyRunnerInput;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.metadata.importsource.ImportableTableException;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;

import org.slf4j.Logger;

public class ImportableTableBusyInitRunner {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, ImportableTableBusyInitRunner.class);

    public static void triggerLoad(ImportableTable importableTable, WorkbenchManager manager) throws Exception {
        
        JFrame owner = manager.getCurrentMainFrame();
        // Carries a failure out of the runnable, which cannot throw checked exceptions. It stays
        // null when initialisation succeeds.
        AtomicReference<Exception> exceptionHolder = new AtomicReference<>();

        Runnable runnable = () -> {
            try {
                importableTable.triggerInit();
            } catch (ImportableTableException e) {
                // Import failures of the expected type are logged at info level and any other
                // exception at warn level. Both kinds are kept for rethrowing.
                LOGGER.info(
                    "Failed to get contents of " + importableTable.getName(),
                    e
                );
                exceptionHolder.set(e);
            } catch (Exception e) {
                LOGGER.warn(
                    "Exception getting contents of " + importableTable.getName(),
                    e
                );
                exceptionHolder.set(e);
            }
        };
                
        BusyRunnerInput busyRunnerInput = BusyRunnerInput.begin()
            .message("Loading file")
            .runnable(runnable)
            .owner(owner)
            .finish();

        // The thread check runs before the busy runner starts, so a misplaced call fails before
        // any loading begins.
        Edt.assertOn();

        BusyRunner.run(busyRunnerInput);

        Exception exception = exceptionHolder.get();
        // A non-null holder means the runnable caught an exception. It is rethrown unchanged, so
        // callers see the original ImportableTableException or other type.
        if (exception != null) {
            throw exception;
        }
    }

}
