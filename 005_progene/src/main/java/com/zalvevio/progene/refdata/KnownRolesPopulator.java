/*
 * Fetches the known roles from the reference data facade on a new background thread and passes
 * them to a ReferenceDataRoleSelector on the Swing event thread. startPopulating returns at once.
 * When no facade is available, or the fetch throws, the selector is left unchanged.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacade;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacadeManager;
import com.zalvevio.api.clc.referencedata.role.KnownRoles;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;

public class KnownRolesPopulator {
	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, KnownRolesPopulator.class);
	
	/**
	 * Each call starts its own thread. Two calls run two independent fetches, and each of them can
	 * call setRoles.
	 */
	public static void startPopulating(ReferenceDataRoleSelector selector) {
		// Fetch the roles off the calling thread; the result is handed to the selector on the EDT
		Thread t = new Thread(new FetchKnownRolesRunnable(selector), "ref-data-known-roles");
		t.start();
	}

	private static class FetchKnownRolesRunnable implements Runnable {
		private final ReferenceDataRoleSelector selector;
		
		public FetchKnownRolesRunnable(ReferenceDataRoleSelector selector) {
			this.selector = selector;
		}

		@Override
		public void run() {
			// When no facade is available, the thread just ends: nothing is logged and the
			// selector keeps whatever roles it had.
			if (ReferenceDataFacadeManager.isReferenceDataFacadeAvailable()) {
				ReferenceDataFacade referenceDataFacade = ReferenceDataFacadeManager.getReferenceDataFacade();
				try {
					KnownRoles knownRoles = referenceDataFacade.getKnownRoles(NullActivity.INSTANCE);
					// Only the selector update is queued on the event dispatch thread; the fetch
					// itself has already run on this background thread.
					SwingUtilities.invokeLater(new SetKnownRolesRunnable(selector, knownRoles));
				} catch (Exception e) {
					// Any exception from the fetch, unchecked ones included, is only logged as a
					// warning, and the selector is never told of the failure.
					LOGGER.warn("Failed to get known roles", e);
				}
			}
		}
	}
	
	/**
	 * Carries the fetched roles to the event thread, where setRoles is called with them once.
	 */
	private static class SetKnownRolesRunnable implements Runnable {
		private final ReferenceDataRoleSelector selector;
		private final KnownRoles knownRoles;
		
		public SetKnownRolesRunnable(ReferenceDataRoleSelector selector, KnownRoles knownRoles) {
			this.selector = selector;
			this.knownRoles = knownRoles;
		}
		

		@Override
		public void run() {
			selector.setRoles(knownRoles);
		}
		
	}

}
