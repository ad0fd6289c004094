/*
 * Builds the error text shown when a locked column is not among the available ones, and decides
 * whether a workflow element's parameter is locked against the end user.
 */
package com.zalvevio.progene.workflow.execution.control.common;

import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LockedControlColumnHelper {
	public static String describeLockedColumnNotAvailable(Collection<String> availableColumns, String selectedColumn) {

		StringBuilder sb = new StringBuilder();
		sb.append("Locked column " + selectedColumn + " not available; available columns: ");
		int maxToShow = 5;
		// With 8 available columns, the first 5 are joined with ", " and " and 3 more" is
		// appended; 5 or fewer are all listed.
		if (availableColumns.size() > maxToShow){
			// Which five are shown follows the collection's iteration order.
			List<String> toShow = new ArrayList<String>(availableColumns).subList(0, maxToShow);
			sb.append(StringUtils.join(toShow, ", "));
			sb.append(" and ").append(availableColumns.size() - maxToShow).append(" more");
		} else {
			sb.append(StringUtils.join(availableColumns, ", "));
		}

		return sb.toString();
	}

	public static boolean isLocked(WorkflowElement element, AlgoParametersInterpreter p, Key<?> selectionKey) {
		Map<String, WorkflowRole> parametersByRole = element.getParametersByRole();
		String parameterKey = AlgoParametersInterpreter.getUniqueKey(p, selectionKey.getKey());
		WorkflowRole role = parametersByRole.get(parameterKey);
		// A parameter with no role entry counts as unlocked; otherwise it is locked unless ENDUSER
		// overrules its role.
		return role != null && ! WorkflowRole.ENDUSER.overrule(role);
	}
}
