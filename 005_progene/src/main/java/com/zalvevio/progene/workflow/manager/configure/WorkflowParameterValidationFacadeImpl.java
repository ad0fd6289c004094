/*
 * Checks workflow element parameters that hold ClcUrlBean values before a workflow runs.
 * validateParameters walks an element's internal parameters, skips keys in keysFromConnection and
 * parameters with no role, and passes each remaining parameter to every validation it was given.
 * Each validation first decides through enableValidation whether it applies, then adds messages to
 * the problems target. Four validations are offered: resolvable, not-null, no local objects and no
 * server objects. Each of the four skips a parameter that will be filled from a reference data set
 * at run time. Resolvability results are kept per URL for five seconds in one static cache shared
 * by all instances.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.ListTarget;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.accesscontrol.AuthenticationFailureException;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.ServerPersistenceModel;
import com.zalvevio.api.base.util.clcurl.ClcLocalObjectUrl;
import com.zalvevio.api.base.util.clcurl.ClcObjectUrl;
import com.zalvevio.api.base.util.clcurl.ClcServerObjectUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;
import com.zalvevio.api.clc.workflow.WorkflowParameterValidation;
import com.zalvevio.api.clc.workflow.WorkflowParameterValidationFacade;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.progene.base.workflow.reference.WorkflowReferencePersistenceFacade;
import com.zalvevio.progene.workflow.WorkflowReferencePersistenceFacadeWorkbench;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceUrlUtils;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class WorkflowParameterValidationFacadeImpl extends WorkflowParameterValidationFacade {


    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, "WorkflowParameterValidationFacadeImpl");

    /**
     * Maps a URL string to whether it resolved, so validating the same URL again within five
     * seconds skips the persistence lookup.
     */
    private static final SimpleCache<String, Boolean> RESOLVABLE_CACHE = new SimpleCache<>(5, TimeUnit.SECONDS);


    /**
     * Base rule: a validation applies only to parameters whose type can hold a ClcUrlBean, and
     * then only if the role overrules ADMINISTRATOR or the parameter is referenced data.
     */
    private abstract static class AbstractClcUrlBeanParameterValidation implements WorkflowParameterValidation {
        @Override
        public boolean enableValidation(WorkflowRole role, Parameter<?> parameter) {
            if (parameter.getType().isAssignableFrom(ClcUrlBean.class)) {
                return role.overrule(WorkflowRole.ADMINISTRATOR) || WorkflowWorkbenchTool.isReferencedData(parameter);
            }
            return false;
        }
    }

    @Override
    public WorkflowParameterValidation getResolvableValidation() {
        return new WorkflowParameterResolvableValidation();
    }

    /**
     * Adds a message when a parameter's URL cannot be resolved to existing data.
     */
    private static class WorkflowParameterResolvableValidation extends AbstractClcUrlBeanParameterValidation {



        @Override
        public void validate(WorkflowElement workflowElement, Parameter<?> value, Target<String> problems) {
            final Object parameterValue = value.getValue();
            if(parameterValue instanceof ClcUrlBean) {
                final ClcUrlBean bean = (ClcUrlBean) parameterValue;
                try {
                    String url = bean.getUrl();
                    // A reference-data parameter counts as resolvable without reading or filling
                    // the cache; any other parameter reuses a cached result that is at most five
                    // seconds old.
                    Boolean isResolvable = WorkflowParameterValidationFacadeImpl.isSubjectToReferenceDataSelection(value)
                            ? Boolean.TRUE : RESOLVABLE_CACHE.get(url);
                    // On a miss or an expired entry the real check runs, and both true and false
                    // are cached; a check that throws caches nothing, so it is retried on the next
                    // call.
                    if(isResolvable == null) {
                        isResolvable = checkReferenceData(value, url);
                        RESOLVABLE_CACHE.cache(url, isResolvable);
                    }
                    if(!isResolvable) {
                        problems.put(WorkflowConfigurationFacade.getInstance().getParameterNotResolvableMessage(bean));
                    }
                }
                catch(InvalidClcUrlException e) {
                    problems.put(e.getMessage());
                }
                catch (PersistenceException e) {
                    problems.put(WorkflowConfigurationFacade.getInstance().getParameterNotResolvableMessage(bean));
                }
                catch (AuthenticationFailureException e) {
                    problems.put(e.getMessage());
                }
            }


        }

        /**
         * Parses the URL, which throws InvalidClcUrlException if it is malformed. An object URL
         * with a known persistence model is resolved to a structure; one without a model falls
         * back to ClcUrlFactory.isUrlResolvable.
         */
        private boolean checkReferenceData(Parameter<?> param, String url) throws InvalidClcUrlException, AuthenticationFailureException, PersistenceException {

            if(WorkflowParameterValidationFacadeImpl.isSubjectToReferenceDataSelection( param)) {
                // We optimistically skip validation of reference data for now since we cannot
                // resolve it before running
                return true;
            }
            ClcUrl<?> curl = ClcUrlFactory.createClcUrl(url);
            WorkbenchManager context = WorkbenchManager.getSharedInstance();
            if(curl instanceof ClcObjectUrl) {
                ClcObjectUrl clcUrl = (ClcObjectUrl) curl;
                PersistenceModel pm = WorkflowReferencePersistenceFacadeWorkbench.getInstance().getPersistenceModel((ClcUrl) clcUrl);

                if(pm != null) {
                    // Retrieve the value - if it does not exists, this will throw
                    // an exception
                    PersistenceStructure structure = ClcUrlFactory.getPersistenceStructureFrom(context, clcUrl, pm);
                    return structure != null;
                } else {
                    return ClcUrlFactory.isUrlResolvable(context, url);
                }
            }
            // URLs that are not ClcObjectUrl instances are not looked up and count as resolvable.
            return true;
        }
    }

    /**
     * Results go only into problems. A missing parameter set or parameter map adds one message and
     * stops, and the validations then run in the order they were passed. The retrieval must return
     * a WorkflowElementBeanParameterInternal, or the cast throws ClassCastException.
     */
    @Override
    public void validateParameters(WorkflowElement workflowElement,
                            WorkflowParametersRetrieval retrieval,
                            ListTarget<String> problems,
                            Collection<String> keysFromConnection,
                            WorkflowParameterValidation ... validations) {

        WorkflowElementBeanParameterInternal parameters = (WorkflowElementBeanParameterInternal) retrieval.getParameters(workflowElement);
        if (parameters == null) {
            problems.put("Missing parameters - validation failed");
            return;
        }
        Map<String, Parameter<?>> internalAlgoParameters;
        internalAlgoParameters = parameters.getInternalAlgoParameters();
        if(internalAlgoParameters == null) {
            problems.put("Failed to get parameters for " + workflowElement.getName());
            return;
        }

        Map<String, WorkflowRole> parametersByRole = workflowElement.getParametersByRole();
        for (Map.Entry<String, Parameter<?>> each : internalAlgoParameters.entrySet()) {
            // Keys listed in keysFromConnection are never validated.
            if (keysFromConnection.contains(each.getKey())) continue;
            Parameter<?> param = each.getValue();

            WorkflowRole role = parametersByRole.get(each.getKey());
            // A parameter with no entry in the role map gets no validation at all.
            if(role != null) {
                for(WorkflowParameterValidation validation : validations) {
                    if(validation.enableValidation(role, param)) {
                        validation.validate(workflowElement, param, problems);
                    }
                }
            }
        }
    }

    @Override
    public WorkflowParameterValidation getNullValidation() {
        return new WorkflowParameterNotNullValidation();
    }

    /**
     * Adds a message when a mandatory ClcUrlBean parameter has no value. It overrides the base
     * rule, so referenced data alone never enables it: the role must be present and overrule
     * ADMINISTRATOR.
     */
    private static class WorkflowParameterNotNullValidation extends AbstractClcUrlBeanParameterValidation {

        @Override
        public void validate(WorkflowElement workflowElement, Parameter<?> value, Target<String> problems) {
            if(isSubjectToReferenceDataSelection(value)) {
                // If a Reference Data Set is to be used, the parameter may or may not
                // have Workflow Input set. It is therefore not relevant to check for null
                return ;
            }
            // The message names only the element, so several unset parameters in one element add
            // the same text several times.
            if (value.getValue() == null)
                problems.put(workflowElement.getName() + " has unset parameters");
        }

        @Override
        public boolean enableValidation(WorkflowRole role, Parameter<?> parameter) {
            return parameter.isMandatory() && parameter.getType().isAssignableFrom(ClcUrlBean.class) && role != null && role.overrule(WorkflowRole.ADMINISTRATOR);
        }
    }

    private static String pmIdFromLocalUrl(String url) {
        final String localPrefix = "clc://local/";
        if(url.startsWith(localPrefix)) {
            int endPosOfPmId = url.indexOf("/", localPrefix.length());
            if(endPosOfPmId != -1) {
                return url.substring(localPrefix.length(), endPosOfPmId);
            }
        }
        return null;
    }

    public WorkflowParameterValidation getNoLocalObjectsValidation() {
        return new WorkflowParameterNoLocalObjectsValidation();
    }

    /**
     * Rejects parameter values that point to local-only data. It stops at the first offending
     * item, so a parameter adds at most one message.
     */
    private static class WorkflowParameterNoLocalObjectsValidation extends AbstractClcUrlBeanParameterValidation {

        @Override
        public void validate(WorkflowElement workflowElement, Parameter<?> value, Target<String> problems) {
            // Iterates getValues so that multi-valued parameters have every item checked.
            for (Object item : value.getValues()) {
                if(item instanceof ClcUrlBean) {
                    String url = ((ClcUrlBean)item ).getUrl();
                    try {
                        // This test depends on the parameter and not on the item, so a
                        // reference-data parameter has every item skipped.
                        if(isSubjectToReferenceDataSelection( value)) {
                            // If the parameter is to be filled by a reference data set, it can be server based
                            // so we skip validation
                            continue;
                        }
                        ClcUrl<?> createClcUrl = ClcUrlFactory.createClcUrl(url);
                        WorkflowReferencePersistenceFacade.DataLocation serverBasedData = WorkflowReferencePersistenceFacadeWorkbench.getInstance()
                                .getReferenceDataLocation(createClcUrl);
                        // Data that the reference persistence facade places in LOCAL storage is
                        // reported at once.
                        if (serverBasedData == WorkflowReferencePersistenceFacade.DataLocation.LOCAL) {
                            problems.put(WorkflowConfigurationFacade.getInstance().getParameterOnlyLocalMessage()
                                    + " Parameter '" + value.getShortDescription() + "' in '" + workflowElement.getName() + "'");
                            return;
                        } else if(createClcUrl instanceof ClcLocalObjectUrl) {
                            // According to the reference data resolution service
                            // the clc url is not yet in persistence so it should appear as
                            // a ServerPersistenceModel (the one to which we'll save it)
                            String pmId = pmIdFromLocalUrl(url);
                            // A local URL not yet in persistence is accepted only if its
                            // persistence model id can be read and names a ServerPersistenceModel.
                            if(pmId == null) {
                                problems.put(WorkflowConfigurationFacade.getInstance().getParameterOnlyLocalMessage() + " Parameter '" + value.getShortDescription() + "' in '" + workflowElement.getName() + "'");
                                return;
                            } else {


                                PersistenceModel pm = PersistenceModelManager.getInstance().getPersistenceModel(pmId);
                                // An unknown model id or a model that is not server-based gets the
                                // same only-local message.
                                if(pm == null || !(pm instanceof ServerPersistenceModel)) {
                                    problems.put(WorkflowConfigurationFacade.getInstance().getParameterOnlyLocalMessage() + " Parameter '" + value.getShortDescription() + "' in '" + workflowElement.getName() + "'");
                                    return;
                                }
                            }
                        }

                    } catch (InvalidClcUrlException e) {
                        // An unparseable URL is logged, reported with its exception message, and
                        // ends the check for this parameter.
                        LOGGER.error("", e);
                        problems.put(e.getMessage());
                        return;
                    }
                }
            }
        }
    }

    public WorkflowParameterValidation getNoServerObjectsValidation() {
        return new WorkflowParameterNoServerObjectValidation();
    }

    /**
     * Rejects parameter values that point to server data, reporting only the first offending item
     * of a parameter.
     */
    private static class WorkflowParameterNoServerObjectValidation extends AbstractClcUrlBeanParameterValidation {

        @Override
        public void validate(WorkflowElement workflowElement, Parameter<?> value, Target<String> problems) {
            for (Object item : value.getValues()) {
                if(item instanceof ClcUrlBean) {
                    String url = ((ClcUrlBean)item ).getUrl();
                    try {
                        if(isSubjectToReferenceDataSelection( value)) {
                            // If the parameter is to be filled by a reference data set, it can be server based
                            // so we skip validation
                            continue;
                        }
                        ClcUrl<?> createClcUrl = ClcUrlFactory.createClcUrl(url);
                        WorkflowReferencePersistenceFacade.DataLocation serverBasedData = WorkflowReferencePersistenceFacadeWorkbench.getInstance()
                                .getReferenceDataLocation(createClcUrl);
                        // Either signal is enough: the facade places the data on the SERVER, or
                        // the URL itself is a ClcServerObjectUrl.
                        if (serverBasedData == WorkflowReferencePersistenceFacade.DataLocation.SERVER || createClcUrl instanceof ClcServerObjectUrl) {
                            problems.put("The workflow is configured with server data which is not supported. Parameter '" + value.getShortDescription() + "' in '" + workflowElement.getName() + "'");
                            return;
                        }

                    } catch (InvalidClcUrlException e) {
                        LOGGER.error("", e);
                        problems.put(e.getMessage());
                        return;
                    }
                }
            }


        }
    }


    /**
     * A map of entries stamped with their insertion time, each valid for a fixed timeout. A get
     * followed by cache is not atomic, so two threads can both compute a value, and the later put
     * wins.
     */
    static final class SimpleCache<T, S> {

        /**
         * The synchronized map makes each single get, put or remove thread safe. Expired entries
         * stay in the map until they are read.
         */
        private final Map<T, Pair<Long, S>> cache = Collections.synchronizedMap(new HashMap<>(32));
        private final long timeout;

        SimpleCache(long timeout, TimeUnit unit) {
            // The timeout is converted to milliseconds once; 5 seconds becomes 5000.
            this.timeout = unit.toMillis(timeout);
        }

        S get(T key) {
            S result = null;
            Pair<Long, S> cachedValue = this.cache.get(key);
            if (cachedValue != null) {
                // Inclusive check: a value cached at t=1000 with a 5000 ms timeout is returned up
                // to t=6000 and removed on the first read after that.
                if (cachedValue.left() + timeout >= System.currentTimeMillis()) {
                    // The value has not expired so we accept it
                    result = cachedValue.right();
                } else {
                    // We purge expired entries when we discover them
                    cache.remove(key);
                }
            }
            // Null means the key is missing or its entry has expired.
            return result;
        }

        void cache(T key, S value) {
            cache.put(key, Pair.of(System.currentTimeMillis(), value));
        }
    }

    /**
     * True only while run-time reference data selection is switched on, and then only if the
     * parameter has a role or its value is a ClcUrlBean whose URL is a reference URL.
     */
    private static boolean isSubjectToReferenceDataSelection(Parameter<?> parameter) {
        if(WorkflowReferenceDataFlags.isReferenceDataSelectionDuringWorkflowExecution()) {
            // Feature is on
            String role = parameter.getRole();
            // Any non-null role counts; the URL is not consulted in that case.
            if(role != null) {
                // if there is a role on the parameter the reference data feature is enabled for this parameter
                return true;
            } else {
                Object value = parameter.getValue();
                // Only the single value from getValue is inspected, not the items from getValues.
                if(value instanceof ClcUrlBean) {
                    String url = ((ClcUrlBean) value).getUrl();
                    if (WorkflowReferenceUrlUtils.isReferenceUrl(url)) {
                        return true;
                    }
                }

            }
        }
        return false;

    }


}
