/*
 * Chooses which wizard widget edits each parameter key of one workflow element, and hands any key
 * it does not handle to the platform's default factory. Object keys go down one of three paths: a
 * reference-data picker when the options provider offers fixed choices, a restricted browser for
 * input elements, or a parameter browser otherwise. The configuration mode passed in decides
 * between edit-time and execute-time variants throughout. Each object path sets widgetType, and
 * the factory's final fields, including a traverse context built once in the constructor, are
 * shared by every call to widget.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.GuidedStringKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.algorithm.parameter.keys.dynamic.DynamicTokenKey;
import com.zalvevio.api.clc.algorithm.parameter.keys.dynamic.DynamicTokenKeyInput;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.gui.wizard.DelegatingWizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.navigation.NavigatorUsageContexts;
import com.zalvevio.api.free.framework.searching.SearchGuide;
import com.zalvevio.api.free.gui.components.MultiSelectKeyBasedRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.api.progene.workflow.WorkflowInputElementType;
import com.zalvevio.api.progene.workflow.WorkflowInputElementTypeDeterminer;
import com.zalvevio.api.progene.workflow.WorkflowInputRestrictor;
import com.zalvevio.api.progene.workflow.WorkflowInputRestrictorTool;
import com.zalvevio.api.progene.workflow.WorkflowObjectOptions;
import com.zalvevio.api.progene.workflow.WorkflowObjectOptionsProvider;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.framework.components.wizard.DynamicTokenKeyWizardWidget;
import com.zalvevio.framework.components.wizard.GuidedTextFieldWizardWidget;
import com.zalvevio.progene.workflow.editor.PersistenceBrowserWidget;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A factory for {@link WizardWidget}s suitable for configuring elements of a workflow.
 */
final class WorkflowWizardContentsFactory extends DelegatingWizardContentsFactory {

    private final WorkflowElement element;
    private final WorkflowObjectOptionsProvider objectOptionsProvider;
    private final WorkbenchManager manager;
    private final Collection<? extends WorkflowConnection> workflowConnections;
    private final boolean allowEmptySelection;
    private final WorkflowConfigurationMode configurationMode;
    private final WorkflowTraverseContext workflowTraverseContext;
    private final Function<WorkflowElement, AlgoParameters> algoParametersSource;
    /** The type of the widget most recently created */
    WorkflowWizardWidgetType widgetType;

    WorkflowWizardContentsFactory(
            WorkflowElement element,
            WorkflowObjectOptionsProvider objectOptionsProvider,
            WorkbenchManager manager,
            Collection<? extends WorkflowConnection> workflowConnections,
            boolean allowEmptySelection,
            WorkflowConfigurationMode configurationMode,
            Function<WorkflowElement, AlgoParameters> algoParametersSource) {
        // The platform's default factory becomes the delegate that both super.widget and the
        // browsers(...) and comboBoxes(...) helpers fall back on.
        super(WizardFacade.getInstance().getWizardContentsFactory());
        this.element = element;
        this.objectOptionsProvider = objectOptionsProvider;
        this.manager = manager;
        this.workflowConnections = workflowConnections;
        this.allowEmptySelection = allowEmptySelection;
        this.configurationMode = configurationMode;
        this.algoParametersSource = algoParametersSource;
        // Built once from the manager and reused by every restrictor computation and input-type
        // check, so repeated widget calls walk the workflow with the same context.
        this.workflowTraverseContext = WorkflowTraverseContextForConfigure.forConfigurable(manager);
    }

    @Override
    public WizardWidget widget(WizardState state, Key<?> key) {
        // Tests run in order, so a key type matching more than one branch gets the first matching
        // widget; only the final fallback records DEFAULT_WIZARD_WIDGET.
        if (key instanceof ClcObjectKey objectKey) {
            return widgetForObject(state, objectKey);
        } else if (key instanceof DynamicTokenKey) {
            return widgetForDynamicTokenKey(state, (DynamicTokenKey) key);
        } else if (key instanceof GuidedStringKey) {
            return widgetForGuidedStringKey(state, (GuidedStringKey) key);
        } else {
            this.widgetType = WorkflowWizardWidgetType.DEFAULT_WIZARD_WIDGET;
            return super.widget(state, key);
        }
    }

    private WizardWidget widgetForObject(WizardState state, ClcObjectKey objectKey) {
        // A non-null result means the element offers a fixed set of objects for this key, and that
        // choice takes priority over the input and parameter browsers below.
        WorkflowObjectOptions multipleObjectOptions = objectOptionsProvider.getMultipleObjectOptions(element, objectKey);

        if (multipleObjectOptions != null) {
            return widgetForObjectWithOptions(state, objectKey, multipleObjectOptions);
        }

        //this is an input node. We need to restrict the selectable objects to only allow those that can be fed into the first tool.
        if (WorkflowBaseTool.isInputAction(element)) {
            // Restrictors are computed for every element reachable through the connections and
            // then looked up for this one; a missing entry leaves restrictor null, and the wrapper
            // then falls back to plain key-based checks.
            Map<WorkflowElement, WorkflowInputRestrictor> restrictors = WorkflowInputRestrictorTool.create(workflowConnections, new AlgoAction.WarningReceptorImpl(), manager, true, workflowTraverseContext);
            WorkflowInputRestrictor wfInputRestrictor = restrictors.get(element);
            MultiSelectRestrictor restrictor = null;
            if (wfInputRestrictor != null) {
                restrictor = wfInputRestrictor.getRestrictor();
            }
            MultiSelectRestrictor multiSelectRestrictor = createAllowEmptyRestrictor(objectKey, restrictor);
            return createInputObjectBrowser(state, objectKey, multiSelectRestrictor);
        } else {
            return createParameterObjectBrowser(state, objectKey);
        }
    }

    private WizardWidget widgetForObjectWithOptions(WizardState state, ClcObjectKey objectKey, WorkflowObjectOptions multipleObjectOptions) {
        WorkflowObjectOptionsAsSelectionSource selectionSource = new WorkflowObjectOptionsAsSelectionSource(multipleObjectOptions);

        // Only the upper bound of the key's multiplicity matters: an upper bound of 1 gives a
        // single-choice combo box, while an upper bound of 3 gives a pick list allowing several
        // URLs.
        if (objectKey.getMultiplicity().n2 > 1) {
            WorkflowObjectOptionsAsSelectionSource.WorkflowObjectOptionsAsSelectionCollectionSource selectionCollectionSource = selectionSource.asCollectionSource();
            WizardWidget pickList = browsers(state).pickList((Key) objectKey, selectionCollectionSource, selectionCollectionSource);
            widgetType = WorkflowWizardWidgetType.MULTIPLE_REFERENCE_DATA;
            return pickList;
        } else {
            WizardWidget combobox = comboBoxes(state).dynamicNamedValues((Key) objectKey, selectionSource, selectionSource);
            widgetType = WorkflowWizardWidgetType.SINGLE_REFERENCE_DATA;
            return combobox;
        }
    }

    private WizardWidget widgetForDynamicTokenKey(WizardState state, DynamicTokenKey key) {
        DynamicTokenKeyInput dynamicTokenKeyInput = getDynamicTokenKeyInput();
        return new DynamicTokenKeyWizardWidget(state, key, dynamicTokenKeyInput);
    }

    private WizardWidget widgetForGuidedStringKey(WizardState state, GuidedStringKey key) {
        return new GuidedTextFieldWizardWidget(state, key, WorkflowSearchGuidesSource.INSTANCE);
    }

    private DynamicTokenKeyInput getDynamicTokenKeyInput() {
        // Both edit modes get the configure-time input, built from the manager alone, while
        // execute mode also needs the element, its connections and the parameter source; any other
        // mode throws.
        switch (configurationMode) {
            case EDIT:
            case EDIT_NO_WORKFLOW_ROLE:
                return new DynamicTokenKeyInputForWorkflowConfigure(manager);
            case EXECUTE:
                return new DynamicTokenKeyInputForWorkflowExecute(manager, element, workflowConnections, algoParametersSource);
            default:
                throw new IllegalArgumentException("Unexpected configuration mode " + configurationMode);
        }
    }

    /**
     * Adapts the element's offered URLs into a selection list plus a URL-to-name mapping for the
     * combo box and pick list; both views read one cached map.
     */
    private static class WorkflowObjectOptionsAsSelectionSource implements Source<List<ClcUrlBean>>, Mapper<ClcUrlBean, String> {

        private final WorkflowObjectOptions options;
        /**
         * The cache and the collection it was built from are always assigned together, so
         * cachedForUrls is non-null whenever cachedUrlMap is.
         */
        private Map<ClcUrlBean, String> cachedUrlMap;
        private Collection<ClcUrlBean> cachedForUrls;

        public WorkflowObjectOptionsAsSelectionSource(WorkflowObjectOptions options) {
            this.options = options;
        }

        @Override
        public String getMappingOf(ClcUrlBean source) {
            Map<ClcUrlBean, String> urlMap = getUrlMap();
            // Returns null for a URL that is not among the currently offered options.
            return urlMap.get(source);
        }

        @Override
        public List<ClcUrlBean> get() {
            Map<ClcUrlBean, String> urlMap = getUrlMap();
            Set<ClcUrlBean> keySet = urlMap.keySet();
            // The list follows the insertion order of the LinkedHashMap, which is the iteration
            // order of the options' URLs.
            return CreateList.from(keySet);
        }

        WorkflowObjectOptionsAsSelectionCollectionSource asCollectionSource() {
            return new WorkflowObjectOptionsAsSelectionCollectionSource();
        }

        private Map<ClcUrlBean, String> getUrlMap() {
            Collection<ClcUrlBean> clcUrls = options.getClcUrls();

            // The map is rebuilt whenever the options report a URL collection unequal to the one
            // cached, so changed options show up on the next get or mapping call; the null check
            // short-circuits before equals on the first call.
            if (cachedUrlMap == null || !cachedForUrls.equals(clcUrls)) {
                Map<ClcUrlBean, String> urlMap = new LinkedHashMap<>();

                for (ClcUrlBean each : clcUrls) {
                    // URLs that compare equal collapse into one entry, keeping the first position
                    // and the last name put.
                    urlMap.put(each, each.getName());
                }

                cachedUrlMap = urlMap;
                cachedForUrls = clcUrls;
            }

            return cachedUrlMap;
        }

        /**
         * Needed because the pick list takes a collection source rather than a list source; as an
         * inner class it shares the outer instance's cache instead of building its own.
         */
        class WorkflowObjectOptionsAsSelectionCollectionSource implements Source<Collection<ClcUrlBean>>, Mapper<ClcUrlBean, String> {

            @Override
            public Collection<ClcUrlBean> get() {
                return WorkflowObjectOptionsAsSelectionSource.this.get();
            }

            @Override
            public String getMappingOf(ClcUrlBean source) {
                return WorkflowObjectOptionsAsSelectionSource.this.getMappingOf(source);
            }
        }
    }

    private WizardWidget createInputObjectBrowser(WizardState state, ClcObjectKey objectKey, MultiSelectRestrictor multiSelectRestrictor) {
        // The role-aware widget is used only when the feature flag is on, the mode is plain EDIT,
        // and the input could be reference data; EDIT_NO_WORKFLOW_ROLE and EXECUTE skip both edit
        // branches and reach the generic browser.
        if (WorkflowReferenceDataFlags.isWorkflowRoleExtraFieldOnWorkflowInput()
                && WorkflowConfigurationMode.EDIT == configurationMode && isInputMeaningfulWithRole()) {
            return new WorkflowInputElementConfigurationWidget(state, objectKey, manager, multiSelectRestrictor);
        } else if (WorkflowConfigurationMode.EDIT == configurationMode && !isInputMeaningfulWithRole()) {
            // Use the PersistenceBrowserWidget directly and override its navigator usage context
            PersistenceBrowserWidget browserWidget = new PersistenceBrowserWidget(state, objectKey, manager, multiSelectRestrictor);
            // Switching the usage context marks this input as not reference data for the navigator
            // shown inside the browser.
            browserWidget.overrideNavigatorUsageContext(NavigatorUsageContexts.WORKFLOW_INPUT_NOT_REFERENCE_DATA);
            return browserWidget;
        } else {
            return createObjectBrowser(state, objectKey, multiSelectRestrictor);
        }
    }

    private AllowEmptySelectRestrictor createAllowEmptyRestrictor(ClcObjectKey objectKey, MultiSelectRestrictor multiSelectRestrictor) {
        // The description is "Select " followed by the key's URL value definition.
        return new AllowEmptySelectRestrictor(objectKey, "Select " + objectKey.getUrlValueDefinition(), multiSelectRestrictor, allowEmptySelection);
    }

    /** Creates an object browser widget for a Key of type ClcObjectKey. For the EDIT mode, if the workflow role
     *  extra field on parameters is enabled, it creates a parameter configuration widget instead. */
    private WizardWidget createParameterObjectBrowser(WizardState state, ClcObjectKey key) {

        if (WorkflowReferenceDataFlags.isWorkflowRoleExtraFieldOnParameters()
                && WorkflowConfigurationMode.EDIT == configurationMode) {
            // No inner restrictor is given, so the wrapper applies only the key-based checks of
            // its superclass.
            MultiSelectRestrictor restrictor = createAllowEmptyRestrictor(key, null);
            return new WorkflowObjectParameterConfigurationWidget(state, key, manager, restrictor);
        }
        return createObjectBrowser(state, key, null);
    }

    private boolean isInputMeaningfulWithRole() {
        // Recomputed on each call by walking the connections; createInputObjectBrowser may call it
        // twice for one widget.
        WorkflowInputElementType inputElementType = WorkflowInputElementTypeDeterminer.determineInputElementType(element, workflowConnections, workflowTraverseContext);
        return inputElementType.isPotentialReferenceData();
    }

    private WizardWidget createObjectBrowser(WizardState state, ClcObjectKey key, MultiSelectRestrictor multiSelectRestrictor) {
        AllowEmptySelectRestrictor restrictor = createAllowEmptyRestrictor(key, multiSelectRestrictor);
        WizardWidget objectBrowser;

        // EDIT uses the persistence browser directly, while execute-time and other modes use the
        // delegate's restricted browser with the same restrictor.
        if (WorkflowConfigurationMode.EDIT == configurationMode) {
            objectBrowser = new PersistenceBrowserWidget(state, key, manager, restrictor);
        } else {
            objectBrowser = delegate.browsers(state).restricted(key, restrictor);
        }

        widgetType = WorkflowWizardWidgetType.RESTRICTED_OBJECT_BROWSER;

        return objectBrowser;
    }

    /**
     * Wraps an optional restrictor and relaxes it so that, once some selection has passed,
     * clearing the selection is also accepted when empty selections are allowed.
     */
    private static final class AllowEmptySelectRestrictor extends MultiSelectKeyBasedRestrictor {

        private final MultiSelectRestrictor inner;
        private final boolean allowEmptySelection;
        /**
         * Sticky per instance: once any verification passes it stays true for the life of this
         * restrictor, which is the life of one created widget.
         */
        private boolean wasSelectionEverOK = false;

        private AllowEmptySelectRestrictor(ClcObjectKey key, String description, MultiSelectRestrictor inner, boolean allowEmptySelection) {
            super(key, description);
            this.inner = inner;
            this.allowEmptySelection = allowEmptySelection;
        }

        @Override
        public boolean persistenceStructureSelected(PersistenceStructure persistenceStructure) {
            // A null inner restrictor means the key-based checks of the superclass decide which
            // structures can be selected.
            if (inner == null) {
                return super.persistenceStructureSelected(persistenceStructure);
            } else {
                return inner.persistenceStructureSelected(persistenceStructure);
            }
        }

        @Override
        public boolean verifySelection(ClcObject[] objs) {
            boolean verifySelection = inner == null ? super.verifySelection(objs) : inner.verifySelection(objs);
            wasSelectionEverOK |= verifySelection;
            // Example: a first call with one valid object returns true and sets the flag; a later
            // call with no objects fails the inner check but returns true when empty selection is
            // allowed. If the very first call is empty, the flag is still false and the inner
            // result stands.
            if (!verifySelection && objs.length == 0 && allowEmptySelection && wasSelectionEverOK) {
                return true;
            }
            return verifySelection;
        }
    }

    /**
     * Stateless, so a single shared instance serves every guided text field this factory creates.
     */
    private static class WorkflowSearchGuidesSource implements GuidedTextFieldWizardWidget.SearchGuidesSource {

        public static final WorkflowSearchGuidesSource INSTANCE = new WorkflowSearchGuidesSource();

        @Override
        public List<SearchGuide> getSearchGuides(GuidedStringKey key) {
            // Takes the guides the key defines for workflow use rather than any general guides.
            return key.getGuidesInWorkflow();
        }
    }

    /**
     * Categories recorded in widgetType, one per kind of widget the object paths and the default
     * fallback produce.
     */
    enum WorkflowWizardWidgetType {
        RESTRICTED_OBJECT_BROWSER, DEFAULT_WIZARD_WIDGET, SINGLE_REFERENCE_DATA, MULTIPLE_REFERENCE_DATA
    }
}
