/*
 * Lists the three batch configuration modes; getAll returns them in declaration order.
 */
package com.zalvevio.progene.workflow.execution.batch;

import java.util.Arrays;
import java.util.Collection;

public enum BatchConfigurationMode {

	UPSTREAM,
	SIMPLE,
	METADATA;

	public static Collection<BatchConfigurationMode> getAll() {
		return Arrays.asList(values());
	}
}
