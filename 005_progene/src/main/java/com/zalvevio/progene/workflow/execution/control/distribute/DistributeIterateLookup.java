package com.zalvevio.progene.workflow.execution.control.distribute;

import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;
import com.zalvevio.progene.base.workflow.control.distribute.UpstreamBeginIterate;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;

import java.util.Collections;
import java.util.List;

/**
 * Group information retrieved from the control nodes in the begin workflow input element(s)
 * associated with a particular workflow input element. The information contains a list of
 * metadata columns that all control nodes have in common, the associated metadata values for
 * each workflow input object, etc.
 */
public interface DistributeIterateLookup {
	/**
	 * This instance reports no definition as trivial, so the distribute step is never skipped as
	 * trivial when it is used. It also offers no columns, no default column and no values.
	 */
	public static final DistributeIterateLookup NULL_INSTANCE = new NullDistributeIterateLookup();

	/**
	 * When the actual source of the group names are read from a "virtual" column. This column
	 * is distinguished from the metadata columns with a special value.
	 */
	public static final String COLUMN_DEFINED_BY_PER_INPUT_ELEMENT = "Workflow input name";

	/**
	 * True if all begin control nodes of the given definition are empty or if all connected
	 * begin-control clauses of the definition are empty
	 * 
	 * @param definition
	 */
	public boolean isConfigurationTrivial(CollectDefinition definition);


	/**
	 * All metadata value columns supported by the control nodes contained with the begin node. 
	 * 
	 * @param beginIterate
	 */
	public List<String> getGroupableColumnNames(UpstreamBeginIterate beginIterate);

	/**
	 * The recommended value for the "columnName" parameter in {@link #getMetadataValues(UpstreamBeginIterate, String)}.
	 * If two different groups of columns can be used to pass information, this will be the<br>
	 * (a) most reasonable one, <em>or</em><br>
	 * (b) the only reasonable.
	 * @param beginIterate
	 * @return a "most reasonable" column name as described above,
	 *         another constant indicating that any attempt at trying to find this will fail,
	 *         or null if no such column exists.
	 */
	public String getDefaultColumnName(UpstreamBeginIterate beginIterate);

	/**
	 * The metadata values extracted from the rows of the object table(s) attached to
	 * the workflow inputs, using the selected column. 
	 */
	public List<String> getMetadataValues(UpstreamBeginIterate beginIterate, String columnName);

	public static interface GetGroupInformationErrorCallback {
		/**
		 * This callback ignores every failure. Pass it when group-name errors need no reporting.
		 */
		public static final GetGroupInformationErrorCallback NULL_CALLBACK = new NullGetGroupInformationErrorCallback();

		/**
		 * Callback for when the group name could not be correctly extracted.
		 */
		void onGetGroupNameFailed(WorkflowInputObject workflowInputObject, String err);
	}

	/**
	 * A class declared inside an interface is implicitly public and static, so it can be created
	 * without an instance.
	 */
	public class NullGetGroupInformationErrorCallback implements		GetGroupInformationErrorCallback {
		public void onGetGroupNameFailed(WorkflowInputObject workflowInputObject, String err) {}
	}

	public class NullDistributeIterateLookup implements DistributeIterateLookup {

		@Override
		public boolean isConfigurationTrivial(CollectDefinition definition) {
			// Returning false keeps the configuration step in the flow, because triviality cannot
			// be decided without real data.
			return false;
		}

		@Override
		public String getDefaultColumnName(UpstreamBeginIterate beginIterate) {
			// Null means no reasonable column exists, as the interface contract allows.
			return null;
		}

		@Override
		public List<String> getGroupableColumnNames(UpstreamBeginIterate beginIterate) {
			return Collections.emptyList();
		}

		@Override
		public List<String> getMetadataValues(UpstreamBeginIterate beginIterate, String columnName) {
			return Collections.emptyList();
		}
		
	}
}
