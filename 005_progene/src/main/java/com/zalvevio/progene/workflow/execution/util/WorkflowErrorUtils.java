/*
 * Joins a collection of message strings into one text. A single message is returned as it is; any
 * other count yields one "- " bullet line per message.
 */
package com.zalvevio.progene.workflow.execution.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;

public class WorkflowErrorUtils {
	
	public static String joinMessages(Collection<String> messages) {
		if (messages.size() == 1) {
			return messages.iterator().next();
		} else {
			// Each println ends with the platform line separator, so the result ends with one. An
			// empty collection adds no lines at all.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			for (String message : messages) {
				pw.println("- " + message);
			}
			return sw.toString();
		}
	}
	

}
