/*
 * Drives one page of a wizard in which the user enters parameters for an external command line
 * application. The first step builds a ParamWindow over the number of user-visible parameter ids.
 * Each call to next creates, once, a follower step whose window is shifted right, until the last
 * page. After that the wizard moves to the model's save step if any output is imported, and
 * otherwise ends. The view asks getVisibleParamsForSelectedStep for the arguments on this page,
 * each with an optional group headline taken from the exporter or post-processing command that
 * owns it.
 */
package com.zalvevio.progene.extapp.actions.clexe;

import com.zalvevio.api.clientserver.transformation.ExternalAppAlgoTools;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.client.thin.model.command.ServerCommandParameters;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.command.algo.parameter.AlgoParameterBean;
import com.zalvevio.client.thin.model.command.clexe.CommandLineExecuterParameters;
import com.zalvevio.client.thin.model.command.clexe.types.TypeAlgoCommand;
import com.zalvevio.client.thin.model.command.clexe.types.TypeContextSubstitute;
import com.zalvevio.client.thin.model.command.clexe.types.TypeExportCommandOutput;
import com.zalvevio.client.thin.model.command.clexe.types.TypeImportCommandInput;
import com.zalvevio.client.thin.model.command.clexe.types.TypeIncludedScript;
import com.zalvevio.client.thin.model.command.clexe.types.UserClArg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Model for algorithm side, i.e. for the algorithm specific parameters.
 * 
 */
public class ServerAlgorithmParamStepModel extends ClcWizardStepModel {


	private ServerAlgorithmParamView algoParamView;
	private final ParamWindow paramWindow;
	private final String stepId;
	private final ServerAlgorithmWizardModel roleModel;
	private final ServerCommandReference ref;
	/**
	 * Cached follower step, so repeated calls to next on this page return the same instance.
	 */
	private ServerAlgorithmParamStepModel nextParamStep;

	@Override
	public String getUniqueStepID() {		
		return stepId;
	}

	public ServerAlgorithmParamStepModel(ServerAlgorithmWizardModel serverAlgorithmWizardModel, ServerCommandReference ref) {
		// ref is assigned first because getNumberOfUserVisibleParameters, called below, reads it.
		this.ref = ref;
		this.roleModel=serverAlgorithmWizardModel;
		if (ref==null) {
			paramWindow = new ParamWindow(0);
		} else {
			final ServerCommandParameters cmdParams = ref.getCommandParameters();
			final Map<String, Object> params = cmdParams.getParameters();
			final int windowSize = getWindowSize(cmdParams);
			if (params!=null) {
				// A positive window size set on a command line executer is used; zero, which is
				// also returned for other parameter types, falls back to the ParamWindow default
				// of 4.
				if (windowSize > 0) {
					paramWindow = new ParamWindow(getNumberOfUserVisibleParameters(), windowSize);
				} else {
					paramWindow = new ParamWindow(getNumberOfUserVisibleParameters());
				}
			} else {
				paramWindow = new ParamWindow(0);
			}
		}
		// The first page has this bare id; later pages append their window start, e.g.
		// ...ParamStepModel5, so each page gets a different id.
		stepId = "com.zalvevio.plugins.server.actions.algo.ServerAlgorithmParamStepModel";
	}

	private int getWindowSize(final ServerCommandParameters cmdParams) {
		if (cmdParams instanceof CommandLineExecuterParameters) {
			final CommandLineExecuterParameters cep = (CommandLineExecuterParameters) cmdParams;
			return cep.getUserParameterWindowSize();
		} else {
			return 0;
		}
	}

	public ServerAlgorithmParamStepModel(ServerAlgorithmWizardModel serverAlgorithmWizardModel, final ParamWindow paramWindow, ServerCommandReference ref) {
		this.ref = ref;
		this.roleModel=serverAlgorithmWizardModel;
		this.paramWindow = paramWindow;
		stepId = "com.zalvevio.plugins.server.actions.algo.ServerAlgorithmParamStepModel"+paramWindow.getWindowFrom();
	}

	@Override
	public ClcWizardStepView getView() {
		if (algoParamView==null) {
			algoParamView = new ServerAlgorithmParamView(this);
		}
		return algoParamView;
	}

	public String getDescription() {
		String description = "Enter parameters for the external application";
		// Only paged parameter sets show the position, e.g. with 10 parameters in pages of 4 the
		// second page appends "(2-3)" to the text.
		if (paramWindow.getNumberOfWindows()>1) {
			description += "("+paramWindow.getCurrentWindow()+"-"+paramWindow.getNumberOfWindows()+")";
		}
		return description;
	}

	@Override
	public boolean isCommitable() {
		boolean commitable = true;
		// Only parameters on this page are checked: an export argument with no export command
		// input references blocks commit.
		final List<VisibleParamForStep> params = getVisibleParamsForSelectedStep();
		for (VisibleParamForStep param : params) {
			if (param.userArg instanceof TypeExportCommandOutput) {
				final TypeExportCommandOutput exp = (TypeExportCommandOutput) param.userArg;
				if (exp.getExportCmdInputclcRefs().isEmpty()) {
					commitable = false;
				}
			}
		}

		return commitable;
	}

	@Override
	public ClcWizardStepModel next() {
		if  (paramWindow.hasNext()) {
			if (nextParamStep==null) {
				nextParamStep = new ServerAlgorithmParamStepModel(roleModel, paramWindow.createNewRightShifted(), ref);
			}
			return nextParamStep;
		} else {
			// On the last page the save step follows only when doesImport finds an importer. It is
			// taken from getModel(), not from the wizard model passed to the constructor, and null
			// from either branch ends the sequence.
			if (doesImport()) {
				final ServerAlgorithmWizardModel model = (ServerAlgorithmWizardModel) getModel();
				if (model!=null) {
					return model.getSaveStep();
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}



	/**
	 * Collects the ids of regular and post-processing-only user arguments, leaving out import
	 * inputs, algorithm commands, context substitutes and included scripts; because the result is
	 * a set, an id listed twice is kept once. Returns an empty set when ref is null or the
	 * parameters do not belong to a command line executer.
	 */
	public Set<String> getVisibleParameterKeys() {
		final Set<String> guiParamKeys = new HashSet<String>();
		if (ref!=null) {
			final ServerCommandParameters params = ref.getCommandParameters();
			if (params instanceof CommandLineExecuterParameters) {
				final CommandLineExecuterParameters cmdParams = (CommandLineExecuterParameters) params;

				final List<UserClArg> allArgs = new ArrayList<UserClArg>();
				allArgs.addAll(cmdParams.getUserArguments());
				allArgs.addAll(cmdParams.getUserArgumentsForPostProcessingOnly());
				for (final UserClArg userClArg : allArgs) {
					// Skip any internal ones
					if (userClArg instanceof TypeImportCommandInput || userClArg instanceof TypeAlgoCommand || userClArg instanceof TypeContextSubstitute || userClArg instanceof TypeIncludedScript) {
						//Ignore
					} else {
						guiParamKeys.add(userClArg.getId());
					}
				}

			}
		}
		return guiParamKeys;
	}

	public final int getNumberOfUserVisibleParameters() {
		return getVisibleParameterKeys().size();
	}

	/**
	 * True when the standard output or standard error importer names a non-empty plugin class key,
	 * or when any regular user argument (not the post-processing-only ones) is an import input.
	 */
	public boolean doesImport() {
		boolean doesImport = false;

		if (ref==null) {
			return false;
		}

		final ServerCommandParameters params = ref.getCommandParameters();
		if (params instanceof CommandLineExecuterParameters) {
			final CommandLineExecuterParameters cmdParams = (CommandLineExecuterParameters) params;
			final String stdImporter = cmdParams.getStandardOutImporter().getImportPluginClassKey();
			doesImport = stdImporter != null && !"".equals(stdImporter);

			final String stdEImporter = cmdParams.getStandardErrorImporter().getImportPluginClassKey();
			doesImport |= stdEImporter != null && !"".equals(stdEImporter);

			final List<UserClArg> userArgs = cmdParams.getUserArguments();
			for (UserClArg userClArg : userArgs) {
				if (userClArg instanceof TypeImportCommandInput) {
					doesImport = true;
					break;
				}
			}
		}

		return doesImport;
	}

	public static final class VisibleParamForStep {
		public String userArgId;
		public UserClArg userArg;
		public String optionalGroupHeadline;

		public VisibleParamForStep(String userArgId, UserClArg clarg, String optionalGroupHeadline) {
			this.userArgId = userArgId;
			this.userArg = clarg;
			// A missing headline becomes an empty string, so the field is never null.
			this.optionalGroupHeadline = optionalGroupHeadline==null ? "" : optionalGroupHeadline;
		}
	}

	/**
	 * Reduces the map built by ExternalAppAlgoTools to id-to-bean pairs and drops the rest of each
	 * context; the cast expects ref to hold command line executer parameters.
	 */
	Map<String,AlgoParameterBean> getUserArgIdAlgoParamMap() {
		final Map<String, ExternalAppAlgoTools.AlgoParameterContext> extendedMap = ExternalAppAlgoTools
				.createUserArgIdAlgoParamMap((CommandLineExecuterParameters) ref.getCommandParameters());
		final Map<String, AlgoParameterBean> simpleMap = new HashMap<String, AlgoParameterBean>();
		for (Map.Entry<String, ExternalAppAlgoTools.AlgoParameterContext> es : extendedMap.entrySet()) {
			simpleMap.put(es.getKey(), es.getValue().algoParameterBean);
		}
		return simpleMap;
	} 

	/**
	 * Expects ref to be non-null and to hold command line executer parameters, since both are
	 * dereferenced and cast directly.
	 */
	public List<VisibleParamForStep> getVisibleParamsForSelectedStep() {
		final CommandLineExecuterParameters cmdParams =(CommandLineExecuterParameters) ref.getCommandParameters();

		List<VisibleParamForStep> windowParams = new ArrayList<ServerAlgorithmParamStepModel.VisibleParamForStep>();
		// filter out current window and sort
		List<UserClArg> allUserArgs = new ArrayList<UserClArg>();
		allUserArgs.addAll(ExternalAppAlgoTools.getUserArgsCommandOrdered(cmdParams));
		allUserArgs.addAll(cmdParams.getUserArgumentsForPostProcessingOnly());

		final Map<String,String> userArgIdGroupHeadlineMap = createUserArgIdGroupHeadlineMap(allUserArgs);

		// Get the sub-set for the keys of the visible parameters
		final Set<String> visibleKeys = getVisibleParameterKeys();
		// i is the 1-based position among visible arguments only, matching the inclusive
		// ParamWindow bounds, so hidden arguments do not advance it. With a 5-8 window, the fifth
		// to eighth visible arguments are returned, in the order given by
		// getUserArgsCommandOrdered followed by the post-processing-only arguments.
		int i=1;
		for (UserClArg arg : allUserArgs) {
			final String userArgId = arg.getId();
			if (visibleKeys.contains(userArgId)) {
				if (i >= paramWindow.getWindowFrom() && i <= paramWindow.getWindowTo()) {
					final String optionalGroupHeadline = userArgIdGroupHeadlineMap.get(userArgId);
					windowParams.add(new VisibleParamForStep(userArgId,arg,optionalGroupHeadline));
				}
				i++;
			}
		}
		return windowParams;

	}

	private Map<String, String> createUserArgIdGroupHeadlineMap(List<UserClArg> allUserArgs) {
		final Map<String,String> userArgIdGroupHeadlineMap = new HashMap<String, String>();

		// Exporters and post-processing commands are picked from the same combined argument list
		// that the step walks.
		final List<TypeExportCommandOutput> exporters = 
				allUserArgs.stream().filter(arg->arg instanceof TypeExportCommandOutput).map(exp->(TypeExportCommandOutput)exp).collect(Collectors.toList());
		final List<TypeAlgoCommand> postProcessAlgos = 
				allUserArgs.stream().filter(arg->arg instanceof TypeAlgoCommand).map(exp->(TypeAlgoCommand)exp).collect(Collectors.toList());

		// Add information about the names of the post processor and exporters
		for (TypeExportCommandOutput exporter : exporters) {
			final ServerCommandReference exportCmd = exporter.getExportAlgoCommandDefaultParameters();
			// An exporter whose default command is missing or unnamed contributes no headlines;
			// otherwise each of its mapped user argument ids gets "display name - command name".
			if (exportCmd!=null && exportCmd.getName()!=null && !exportCmd.getName().isEmpty()) {
				final String exportCmdName = exportCmd.getName();
				final Set<String> userArgIds = exporter.getUserArgIdToExportAlgoParamIdMap().keySet();
				for (String userArgId : userArgIds) {
					userArgIdGroupHeadlineMap.put(userArgId, exporter.getDisplayName()+" - "+exportCmdName);
				}
			}
		}

		// This loop runs after the exporters, so an id claimed by both ends up with the
		// post-processing command name.
		for (TypeAlgoCommand postProcessAlgo : postProcessAlgos) {
			final ServerCommandReference postProcessCmd = postProcessAlgo.getPostProcessCommandDefaultParameters();
			if (postProcessCmd!=null && postProcessCmd.getName()!=null && !postProcessCmd.getName().isEmpty()) {
				final String postProcessCmdName = postProcessCmd.getName();
				final Set<String> userArgIds = postProcessAlgo.getUserArgIdToPostProcessAlgoParamIdMap().keySet();
				for (String userArgId : userArgIds) {
					userArgIdGroupHeadlineMap.put(userArgId, postProcessCmdName);
				}
			}
		}
		// Ids not in the map give null on lookup, which VisibleParamForStep turns into an empty
		// headline.
		return userArgIdGroupHeadlineMap;
	}

}
