package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.outputdirectory.AlgoWithOutputDirectoryRegistrant;
import com.zalvevio.api.clc.workflow.outputdirectory.AlgoWithOutputDirectoryRegistry;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;

/**
 * Utility class for getting information relevant to exporting batch results.
 */
public class BatchExportCommons
{
	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, BatchExportCommons.class);

	/**
	 * A convenience to decide just whether sub-directories are relevant.
	 * @param element the command element to inspect
	 * @return true if and only if {@link #getAlgoWithOutputDirectoryRegistrantIfExists(WorkflowElement)} returns non-null
	 */
	public static boolean isExportRegardingSubDirectoryPerFolder(WorkflowElement element)
	{
		AlgoWithOutputDirectoryRegistrant outputDirectoryRegistrant = getAlgoWithOutputDirectoryRegistrantIfExists(element);

		return outputDirectoryRegistrant != null;
	}

	/**
	 * Find the one registrant that is willing to describe how output directories work for a given algorithm.
	 * There should be only one such registrant; if several exist, a warning is logged and the first is used.
	 *
	 * @param element the command element to inspect
	 * @return null if no such registrant exists; the registrant otherwise
	 */
	public static AlgoWithOutputDirectoryRegistrant getAlgoWithOutputDirectoryRegistrantIfExists(WorkflowElement element)
	{
		// Candidates are kept in registry iteration order, and that order decides which one wins.
		String commandId = element.getCommandId();
		Collection<AlgoWithOutputDirectoryRegistrant> candidates = new ArrayList<>();
		Collection<? extends AlgoWithOutputDirectoryRegistrant> registrants = AlgoWithOutputDirectoryRegistry.getRegistrants();
		for (AlgoWithOutputDirectoryRegistrant registrant : registrants) {
			if (registrant.supports(commandId)) {
				candidates.add(registrant);
			}
		}

		if (candidates.isEmpty()) {
			return null;
		}

		// With several candidates the first one is still returned; the warning is the only sign of
		// the conflict.
		if (candidates.size() > 1) {
			LOGGER.warn("Unexpectedly got multiple with an opinion on output directories for " + commandId);
		}

		return candidates.iterator().next();
	}
}
