/*
 * Keeps the workbench's registry of workflow action groups, builds the actions that run
 * server-installed, workbench-installed and test workflows, and gathers the migrations a workflow
 * needs. Actions registered before their group exists wait in registeredAtStartUp until
 * registerActionGroups attaches them by class key. Registered groups live in workflowActionGroups,
 * and getWorkflowActionGroups prunes them in place each time it is called. Plugins that are not
 * GenericWorkflowAction go to a separate top-level group, which only getActions reads. Migration
 * sampling is static and uses a WorkflowAlgoProvider to look up the installed algorithm for each
 * workflow element.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.framework.Identifiable;
import com.zalvevio.api.base.framework.ProgramInfo;
import com.zalvevio.api.base.math.misc.DoubleReference;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.FilterTools;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.migration.MigrationInformationProvider;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.clc.migration.executors.MigrationApplicable;
import com.zalvevio.api.clc.migration.executors.Migrations;
import com.zalvevio.api.clc.workflow.migration.AlgoMissingMigrationInformationProvider;
import com.zalvevio.api.clc.workflow.util.InputElementInformationProvider;
import com.zalvevio.api.clc.workflow.util.OutputElementInformationProvider;
import com.zalvevio.api.clc.workflow.util.WorkflowElementOrdering;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.FavoriteActions;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.DefaultWorkflowActionGroup;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;
import com.zalvevio.api.free.workbench.WorkflowManager;
import com.zalvevio.api.progene.base.workflow.GenericWorkflowAlgo;
import com.zalvevio.api.progene.base.workflow.WorkflowAlgoProvider;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;
import com.zalvevio.framework.action.tree.favorites.FavoriteActionTree;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.migrate.ContributedWorkflowMigrator;
import com.zalvevio.progene.workflow.AlgoMigrationInformationProvider;
import com.zalvevio.progene.workflow.DeletedAlgoMigrationInformationProvider;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilter;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterFactory;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterSubject;
import com.zalvevio.progene.workflow.migration.EndMigrationContextsRegistry;
import com.zalvevio.progene.workflow.migration.role.RoleMigrations;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.stream.Collectors;

public class WorkflowActionFacadeImpl extends WorkflowActionFacade {

    /**
     * Command string given to workbench-installed and test workflow actions.
     */
    private static final String WORKFLOW_SERVER_COMMAND = "com.zalvevio.server.command.workflow.WorkflowCommandMaster";

    /**
     * Action and group pairs queued by registerWorkflowAction(ClcAction, ActionGroup).
     * checkForEarlierRegisteredActions removes each pair once a group with the same class key is
     * registered.
     */
    private final List<DoubleReference<ClcAction, ActionGroup>> registeredAtStartUp = CreateList.of();

    /**
     * Groups returned by getWorkflowActionGroups. add returns false for a group already held, and
     * in that case registerWorkflowActionGroup fires no event.
     */
    private final Set<WorkflowActionGroup> workflowActionGroups = CreateSet.of();

    /**
     * Receives every plugin passed to registerWorkflowAction(ClcPlugin) that is not a
     * GenericWorkflowAction. It is never put into workflowActionGroups here, so getActions is its
     * only reader.
     */
    private final WorkflowActionGroup workflowTopLevelGroup = new DefaultWorkflowActionGroup("Workflow Toplevel");

    /**
     * {@link WorkflowActionGroup} holding workflow snippets
     */
    private final WorkflowActionGroup workflowSnippetGroup = new WorkflowSnippetActionGroup();

    /**
     * Supplies the action manager, the workflow manager and the current workspace's favorites.
     */
    private final WorkbenchManager workbenchManager;

    /**
     * Uses the shared WorkbenchManager.
     */
    public WorkflowActionFacadeImpl() {
        this( WorkbenchManager.getSharedInstance() );
    }

    public WorkflowActionFacadeImpl( WorkbenchManager workbenchManager ) {
            this.workbenchManager = workbenchManager;
        }

        /**
         * Returns null for any algo that is not a GenericWorkflowAlgo.
         */
        public ParameterisedWorkflow getExecutedWorkflow( Algo algo ) {
            if ( algo instanceof GenericWorkflowAlgo ) {
                return ((GenericWorkflowAlgo) algo).getParameterisedWorkflow();
            }
            return null;
        }

        @Override
        public WorkflowMigration runWorkflowMigration( Workflow workflow, WorkbenchManager manager ) {
            return runWorkflowMigration( workflow, new WorkbenchWorkflowAlgoProvider( manager ) );
        }

        /**
         * Samples a {@link WorkflowMigration migration} of a {@link Workflow}. The returned migration may have nothing to migrate.
         *
         * @param workflow       the workflow to migrate
         * @param algoProvider   the source from where the {@link Algo algorithm} implementations are resolved afterwards used to access
         *                       information, i.e., {@link MigrationInformationProvider information providers}.
         *
         * @return a non-<code>null</code> migration.
         */
        public static WorkflowMigration runWorkflowMigration( Workflow workflow, WorkflowAlgoProvider algoProvider ) {
            // Targets the workflow API version of the running program.
            return runWorkflowMigration( workflow, ProgramInfo.getWorkflowVersion(), algoProvider );
        }

        /**
         * Collects applicables into res in a fixed order: API migration, per-element algo
         * migrations, output migrations, input migrations, information-provider migrations, role
         * migrations, editable-workflow remaps, and contributed migrations. Registry cleanup
         * follows, and the result is wrapped. The order of res is the order in which the steps
         * run.
         */
        public static WorkflowMigration runWorkflowMigration( Workflow workflow, double workflowApiVersion, WorkflowAlgoProvider algoProvider ) {
            Migrations facade = new Migrations();

            Collection<MigrationApplicable> res = CreateList.of();


            // -------------------------------------------------------------------
            // First check if an API update is required as well as the
            // workflow might contain outdated parameters, inputs and such
            // -------------------------------------------------------------------
            if ( WorkflowTool.adjustVersion( workflowApiVersion ) > WorkflowTool.adjustVersion( workflow.getWorkflowApiVersion() ) ) {
                MigrationApplicable applicable = facade.workflowApiMigration( workflowApiVersion, workflow );
                // workflowApiMigration may return null, and a null result adds nothing.
                if ( applicable != null ) {
                    res.add( applicable );
                }
            }

            // -------------------------------------------------------------------
            // Next check all elements in the workflow
            // -------------------------------------------------------------------
            Map<WorkflowElement, MigrationInformationProvider> informationProviders = new HashMap<>();

            Collection<? extends WorkflowElement> workflowElements = workflow.getWorkflowElements();
            for ( WorkflowElement workflowElement : workflowElements ) {
                // A null algo means the provider cannot resolve an installed algorithm for this
                // element.
                Algo algo = algoProvider.getAlgo( workflowElement );
                if ( algo != null ) {
                    // We have algo installed.  check and see if we can adjust
                    // a) any parameters attached to the element
                    // b) the version number of the element

                    MigrationInformationProvider provider = new AlgoMigrationInformationProvider( algo, workflowElement );
                    Collection<? extends MigrationApplicable> algoMigrations = facade.migrationsForAlgoElement( workflow, workflowElement, provider );
                    res.addAll( algoMigrations );

                    informationProviders.put( workflowElement, provider );
                }
                else {
                    // We don't have the algo installed
                    informationProviders.put( workflowElement, AlgoMissingMigrationInformationProvider.INSTANCE );
                }
            }

            // Output and input elements get their own providers and migrations, but they are not
            // entered into informationProviders.
            Collection<? extends WorkflowElement> workflowOutputs = workflow.getWorkflowOutputs();
            for ( WorkflowElement workflowElement : workflowOutputs ) {
                OutputElementInformationProvider provider = new OutputElementInformationProvider( workflowElement );
                Collection<? extends MigrationApplicable> outputMigrations = facade.migrationsForOutputElement( workflow, workflowElement, provider );
                res.addAll( outputMigrations );
            }

            Collection<? extends WorkflowElement> workflowInputs = workflow.getWorkflowInputs();
            for ( WorkflowElement workflowElement : workflowInputs ) {
                InputElementInformationProvider provider = new InputElementInformationProvider( workflowElement );
                Collection<? extends MigrationApplicable> inputMigrations = facade.migrationsForInputElement( workflow, workflowElement, provider );
                res.addAll( inputMigrations );
            }

            // Sees every element's provider at once, including the ones for missing algos, so it
            // can build migrations across elements.
            Collection<? extends MigrationApplicable> ipMigrations = facade.migrationsFor( workflow, informationProviders );
            res.addAll( ipMigrations );

            // Role migrations look up algos through the same provider as the element checks above.
            RoleMigrations roleMigrations = new RoleMigrations( algoProvider );
            Collection<? extends MigrationApplicable> forRole = roleMigrations.getRoleMigrations( workflow );
            res.addAll( forRole );


            // -------------------------------------------------------------------
            // handle the case that Editable workflows requires the special handling and registered migrations
            // -------------------------------------------------------------------
            if ( workflow instanceof EditableWorkflow ) {
                for ( WorkflowElement workflowElement : workflowElements ) {
                    if ( workflowElement instanceof AlgoWorkflowElement ) {
                        Algo algo = algoProvider.getAlgo( workflowElement );
                        if ( algo != null ) {
                            // A remap happens only when the installed algo is strictly newer. For
                            // example, algo version 3 against element version 2 triggers a remap,
                            // while 2 against 2 does not.
                            if ( algo.getVersion() > workflowElement.getVersion() ) {
                                Collection<? extends MigrationApplicable> migrations = EditableWorkflowMigrationRegistry.getInstance().createRemapMigrations( (EditableWorkflow) workflow, new AlgoMigrationInformationProvider( algo, workflowElement ) );
                                res.addAll( migrations );
                            }
                        }
                        else {
                            // With no installed algo, the element is remapped through a
                            // deleted-algo provider whatever its version.
                            Collection<? extends MigrationApplicable> migrations = EditableWorkflowMigrationRegistry.getInstance().createRemapMigrations( (EditableWorkflow) workflow, new DeletedAlgoMigrationInformationProvider( workflowElement ) );
                            res.addAll( migrations );
                        }
                    }
                }
            }


            // -------------------------------------------------------------------
            // handle the registered migrations from the factories and wrappers
            // -------------------------------------------------------------------
            ContributedWorkflowMigrator.addContributedMigrations( workflow, res );

            // -------------------------------------------------------------------
            // Cleanup
            // -------------------------------------------------------------------
            EndMigrationContextsRegistry.cleanup();


            // Never null. The migration is empty when no step found anything.
            return new WorkflowMigration( res );
        }

        @Override
        public Collection<WorkflowActionGroup> getWorkflowActionGroups( Activity activity ) {
            // Pruning changes the registered groups themselves, so plugins removed here stay
            // removed for later callers. A stop request makes prune return early and leaves the
            // remaining groups unpruned.
            prune( workflowActionGroups, activity );
            return workflowActionGroups;
        }

        @Override
        public List<WorkflowActionGroup> getFavoriteWorkflowActionGroups( Activity activity ) {
            // Favorites are read from the current workspace on every call, and the groups below
            // are rebuilt each time. Pruning them therefore leaves the registered set untouched.
            FavoriteActions favoriteActions = workbenchManager.getWorkspaceManager().getCurrentWorkspace().getFavoriteActions();

            // -------------------------------------------------------------------
            // wrap as WorkflowActionGroups
            // -------------------------------------------------------------------
            ActionManager actionManager = workbenchManager.getActionManager();
            ActionGroup favoriteActionGroup = FavoriteActionTree.createFavoritesGroup( actionManager, favoriteActions.getFavoriteEntries() );
            ActionGroup frequentlyUsedActionGroup = FavoriteActionTree.createFrequentlyUsedGroup( actionManager, favoriteActions.getFrequentlyUsedActions() );

            // Keeps the order given by getDefaultOrderedGroups and maps each group to a
            // WorkflowActionGroup.
            List<WorkflowActionGroup> favoriteActionGroups = FavoriteActionTree.getDefaultOrderedGroups( favoriteActionGroup, frequentlyUsedActionGroup )
                    .stream()
                    .map( WorkflowWorkbenchTool.WORKFLOW_ACTION_GROUP_MAPPER::getMappingOf )
                    .collect( Collectors.toList() );

            // -------------------------------------------------------------------
            // clean up
            // -------------------------------------------------------------------
            prune( favoriteActionGroups, activity );

            return favoriteActionGroups;
        }

        @Override
        public void registerWorkflowAction( ClcPlugin plugin ) {
            // Only GenericWorkflowAction plugins are placed into the group hierarchy. Every other
            // plugin goes to the top-level group.
            if( plugin instanceof GenericWorkflowAction ) {
                GenericWorkflowAction workflowAction = (GenericWorkflowAction) plugin;
                // A workflow action that the action manager does not know by its class key is
                // ignored.
                if(doesActionExists( workflowAction ) ) {
                    ActionGroup actionGroup = workflowAction.getActionGroup();

                    // An action with no action group is not registered anywhere.
                    if( actionGroup == null ) {
                        return;
                    }

                    // Climbs to the ancestor that sits directly below the calculate top group,
                    // which is the group that gets registered.
                    ActionGroup topLevelGroup = getTopLevelActionGroup( actionGroup );

                    // ---------------------------------------------------------------
                    // we will need a registered action group
                    // ---------------------------------------------------------------
                    WorkflowActionGroup workflowActionGroup = exists( topLevelGroup );
                    if( workflowActionGroup == null ) {
                        workflowActionGroup = WorkflowWorkbenchTool.WORKFLOW_ACTION_GROUP_MAPPER.getMappingOf( topLevelGroup );
                        // This registration fires a change event.
                        registerWorkflowActionGroup( workflowActionGroup );
                    }

                    // ---------------------------------------------------------------
                    // add child group if needed
                    // ---------------------------------------------------------------
                    WorkflowActionGroup childGroup = getChildWorkflowActionGroup( actionGroup, workflowActionGroup );
                    if( childGroup != null ) {
                        childGroup.add( plugin );
                    }
                    else {
                        workflowActionGroup.add( plugin );
                    }
                }
            }
            else {
                workflowTopLevelGroup.add( plugin );
            }
        }

        @Override
        public void registerWorkflowSnippet( Workflow workflow ) {
            // The snippet group is registered the first time a snippet is added.
            registerWorkflowAction( workflow, workflowSnippetGroup );
        }

        @Override
        public void unregisterWorkflowSnippet( Workflow workflow ) {
            // The snippet group stays registered even after it becomes empty.
            workflowSnippetGroup.remove( workflow );
        }

        @Override
        public Collection<ClcPlugin> getActions( Activity activity ) {
            List<ClcPlugin> result = CreateList.of();

            Collection<ClcPlugin> toplevelPlugins = workflowTopLevelGroup.getPlugins();

            WorkflowActionFilter workflowUseableFilter = WorkflowActionFilterFactory.getWorkflowUseableFilter();

            int progressCounter = 0;

            for ( ClcPlugin plugin : toplevelPlugins ) {
                WorkflowActionFilterSubject filterSubject = WorkflowActionFilterSubject.topLevel( plugin );
                if ( workflowUseableFilter.filter( filterSubject ) ) {
                    result.add( plugin );
                }
                progressCounter++;
                // After the third of four plugins, for example, progress is set to 3 of 4.
                activity.setProgress( progressCounter, toplevelPlugins.size() );
            }

            return result;
        }

        /**
         * A null plugin, or one the group already holds, changes nothing. The group is registered,
         * with an event, only if it is not held yet.
         */
        private void registerWorkflowAction( ClcPlugin plugin, WorkflowActionGroup wActionGroup ) {
            if( plugin != null && !wActionGroup.contains( plugin ) ) {
                wActionGroup.add( plugin );

                if( !workflowActionGroups.contains( wActionGroup ) ) {
                    registerWorkflowActionGroup( wActionGroup );
                }
            }
        }

        /**
         * Walks parent links until the current group's parent has the class key
         * "actiongroup.calculate.topgroup". For example, if group C's parent is B and B's parent
         * is the top group, the result is B. The walk relies on the chain reaching such a group.
         */
        private static ActionGroup getTopLevelActionGroup( ActionGroup actionGroup ) {
            // ---------------------------------------------------------------
            // look for top level group since we only handle one level over the top group
            // ---------------------------------------------------------------
            ActionGroup topLevelGroup = actionGroup;
            while(!topLevelGroup.getParentGroup().getClassKey().equals( "actiongroup.calculate.topgroup" )) {
                topLevelGroup = topLevelGroup.getParentGroup();
            }

            return topLevelGroup;
        }

        private static WorkflowActionGroup getChildWorkflowActionGroup( ActionGroup actionGroup, WorkflowActionGroup workflowActionGroup ) {
            // Looks among the top group's child groups for one that matches actionGroup under the
            // identity filter.
            return IterableTools.filter( workflowActionGroup.getChildGroups(), FilterTools.identityFilter( actionGroup ) );
        }

        /**
         * Linear search by class key that returns the first match, or null.
         */
        private WorkflowActionGroup exists( Identifiable element ) {
            for ( WorkflowActionGroup workflowActionGroup : workflowActionGroups ) {
                if( workflowActionGroup.getClassKey().equals( element.getClassKey() ) ) {
                    return workflowActionGroup;
                }
            }
            return null;
        }

        /**
         * Maps the plain group and registers it, firing an event if it is new.
         */
        public void registerActionGroup( ActionGroup actionGroup ) {
            registerWorkflowActionGroup( WorkflowWorkbenchTool.WORKFLOW_ACTION_GROUP_MAPPER.getMappingOf( actionGroup ), true );
        }

        /**
         * Only queues the pair. The action is attached when registerActionGroups later sees a
         * group with the same class key.
         */
        public void registerWorkflowAction( ClcAction action, ActionGroup actionGroup ) {
            registeredAtStartUp.add( DoubleReference.with( action, actionGroup ) );
        }

        @Override
        public void registerWorkflowActionGroup( WorkflowActionGroup actionGroup ) {
            registerWorkflowActionGroup( actionGroup, true );
        }

    @Override
    public void registerActionGroups( Iterable<? extends ActionGroup> actionGroups ) {
        Collection<WorkflowActionGroup> groups = CreateList.of();

        for (ActionGroup actionGroup : actionGroups) {
            checkForEarlierRegisteredActions( actionGroup );

            WorkflowActionGroup mappingOf = WorkflowWorkbenchTool.WORKFLOW_ACTION_GROUP_MAPPER.getMappingOf( actionGroup );
            registerWorkflowActionGroup( mappingOf, false );
            groups.add( mappingOf );
        }

        workbenchManager.getWorkflowManager().workflowActionGroupRegistered( groups );
    }

    /**
     * Recurses through child groups. Matched pairs are removed through the iterator, so each
     * queued action is attached only once.
     */
    private void checkForEarlierRegisteredActions( ActionGroup actionGroup ) {
        Iterator<DoubleReference<ClcAction, ActionGroup>> iterator = registeredAtStartUp.iterator();
        while ( iterator.hasNext() ) {
            DoubleReference<ClcAction, ActionGroup> reg = iterator.next();
            if ( reg.r2.getClassKey().equals( actionGroup.getClassKey() ) ) {
                actionGroup.addAction( reg.r1 );
                iterator.remove();
            }
        }

        for ( ActionGroup child : actionGroup.getChildGroups() ) {
            checkForEarlierRegisteredActions( child );
        }
    }

    /**
     * The event fires only when the group is newly added and fireChangeEvent is true.
     */
    private void registerWorkflowActionGroup( WorkflowActionGroup actionGroup, boolean fireChangeEvent ) {
            boolean add = workflowActionGroups.add(actionGroup);

            if(add && fireChangeEvent) {
                workbenchManager.getWorkflowManager().workflowActionGroupRegistered(CreateList.<WorkflowActionGroup>of( actionGroup ) );
            }
        }

        public AlgoAction newServerInstalledWorkflow( final Workflow workflow, final String command, ClcIcon clcIcon ) {
            // Defaults the server version to the workflow's own version and the role to ENDUSER.
            return newServerInstalledWorkflow( workflow, command, clcIcon, workflow.getVersion(), WorkflowRole.ENDUSER );
        }

        public AlgoAction newServerInstalledWorkflow( final Workflow workflow, final String command, ClcIcon clcIcon, final double serverVersion, final WorkflowRole role ) {
            // Rejects every role other than ENDUSER and NONE.
            if ( role != WorkflowRole.ENDUSER && role != WorkflowRole.NONE ) {
                throw new IllegalArgumentException( "Only WorkflowRole.ENDUSER or WorkflowRole.NONE allowed" );
            }
            // Copies the given icon and adds the server overlay. The action's icon getter returns
            // this same object on every call.
            final DefaultClcIcon theIcon = new DefaultClcIcon( clcIcon );
            theIcon.addOverLayIcon( new DefaultClcIcon( "actions/server_action_overlay" ) );
            // The id ends in "-server", which is the same suffix removeServerInstalledWorkflow
            // uses. The action group is looked up by the public workflow action group key through
            // manager.
            return new GenericWorkflowAction( workflow, command, workflow.getUniqueId() + "-server" ) {
                private static final long serialVersionUID = 1L;

                @Override
                protected double getServerCompatibleVersion() {
                    return serverVersion;
                }

                @Override
                protected ActionGroup getActionGroup() {
                    return manager.getActionManager().findActionGroup( PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY );
                }

                @Override
                protected ClcIcon getWorkflowIcon() {
                    return theIcon;
                }

                @Override
                protected WorkflowRole getRole() {
                    return role;
                }
            };
        }

        @Override
        public AlgoAction newWorkbenchInstalledWorkflow( final InstallableWorkflow workflow ) {

            // The id ends in "-workbench", which matches the suffix used by
            // getWorkbenchWorkflowAction and removeWorkbenchInstalledWorkflow. The
            // server-compatible version is fixed at 1.0.
            GenericWorkflowAction workflowAction = new GenericWorkflowAction( workflow, WORKFLOW_SERVER_COMMAND, workflow.getUniqueId() + "-workbench" ) {
                private static final long serialVersionUID = 1L;

                @Override
                protected double getServerCompatibleVersion() {
                    return 1.0;
                }

                @Override
                protected ClcIcon getWorkflowIcon() {
                    // Builds a new icon from the workflow's icon on each call.
                    return new DefaultClcIcon( workflow.getIcon() );
                }
            };
            return workflowAction;
        }

        @Override
        public AlgoAction newTestWorkflowAction( final Workflow workflow ) {

            // The ordering object is captured once, and elements are reordered on each
            // getWorkflowElements call.
            final WorkflowElementOrdering<WorkflowElement> order = new WorkflowElementOrdering<>();

            // The name plus a random UUID makes every test action's id distinct, so repeated test
            // runs do not collide.
            GenericWorkflowAction workflowAction = new GenericWorkflowAction( workflow, WORKFLOW_SERVER_COMMAND, workflow.getName() + UUID.randomUUID().toString() ) {

                private static final long serialVersionUID = 1L;

                @Override
                protected void addToActionGroup() {
                    // Test actions are intentionally not added to any action group.
                }

                @Override
                protected Collection<? extends WorkflowElement> getWorkflowElements() {
                    return order.orderElements( workflow );
                }

                @Override
                protected double getServerCompatibleVersion() {
                    return 1.0;
                }
            };
            return workflowAction;
        }

        @Override
        public boolean isWorkflowAction( ClcAction action ) {
            // True only for a GenericWorkflowAction that the action manager still resolves by its
            // class key. A null action gives false.
            return action instanceof GenericWorkflowAction && doesActionExists( action );
        }

        private boolean doesActionExists( ClcAction action ) {
            return action != null && workbenchManager.getActionManager().getAction(action.getClassKey() ) != null;
        }

        @Override
        public Workflow getWorkflow( ClcAction action ) {
            // Returns null for a null action, for non-workflow actions and for actions that are no
            // longer registered.
            if ( !isWorkflowAction( action ) ) {
                return null;
            }
            return ((GenericWorkflowAction) action).getWorkflow();
        }

        public Workflow getWorkbenchWorkflow( WorkbenchManager manager, String workflowId ) {
            // If no action is found under the id, getWorkflow receives null and returns null.
            return getWorkflow( getWorkbenchWorkflowAction( manager, workflowId ) );
        }

        public void removeServerInstalledWorkflow( WorkbenchManager manager, Workflow workflow ) {
            remove( manager, workflow, "-server" );
        }

        @Override
        public AlgoAction getWorkbenchWorkflowAction( WorkbenchManager manager, Workflow workflow ) {
            return getWorkbenchWorkflowAction( manager, workflow.getUniqueId() );
        }

        public AlgoAction getWorkbenchWorkflowAction( WorkbenchManager manager, String workflowId ) {
            // Turns the simple id into a plugin id and appends "-workbench" only when the id does
            // not already end with it, so "x-workbench" is not suffixed twice.
            String theId = WorkflowIdClassification.createWorkflowPluginIdFromSimpleId( workflowId );
            if ( !theId.endsWith("-workbench") ) {
                theId = theId + "-workbench";
            }
            // A null lookup passes the cast unchanged. A non-null action must be an AlgoAction, or
            // the cast throws ClassCastException.
            return (AlgoAction) manager.getActionManager().getAction( theId );
        }

        /**
         * Deregisters the action under the suffixed plugin id and removes it from the workflow's
         * action group if there is one. The workflow manager is notified last.
         */
        private static void remove( WorkbenchManager manager, Workflow workflow, String append ) {
            ActionManager actionManager = manager.getActionManager();
            String id = WorkflowIdClassification.createWorkflowPluginIdFromSimpleId( workflow.getUniqueId() ) + append;
            actionManager.deRegisterAction( id );

            WorkflowManager workflowManager = manager.getWorkflowManager();
            ActionGroup actionGroup = workflowManager.getWorkflowInformation( workflow ).getWorkflowActionGroup();
            if ( actionGroup != null ) {
                actionGroup.removeAction( id );
            }

            workflowManager.workflowRemoved( workflow );
        }

        @Override
        public void removeWorkbenchInstalledWorkflow( WorkbenchManager manager, Workflow workflow ) {
            remove( manager, workflow, "-workbench" );
        }

        /**
         * Identifies its plugins by workflow unique id. The cast assumes only Workflow objects are
         * added, as registerWorkflowSnippet does.
         */
        private static final class WorkflowSnippetActionGroup extends DefaultWorkflowActionGroup {

            private WorkflowSnippetActionGroup() {
                super("Snippets");
            }

            protected String getPluginId( ClcPlugin plugin ) {
                return ((Workflow) plugin).getUniqueId();
            }
        }

        /**
         * Prunes all actions/plugins from this group, i.e., all remains are reported as useable in the current activity
         *
         * @param list     the group to prune
         * @param activity non-<code>null</code> to indicate start and stop.
         */
        private void prune( Collection<WorkflowActionGroup> list, Activity activity ) {
            // Walks each group depth-first with an explicit stack. Progress starts at 0.1, and the
            // remaining 0.9 is split across the top groups, so three groups add 0.3 each. For an
            // empty list the fraction is infinite, but it is never used.
            WorkflowActionFilter workflowUseableFilter = WorkflowActionFilterFactory.getWorkflowUseableFilter();

            Stack<WorkflowActionGroup> stack = new Stack<>();

            activity.setProgress( 0.1 );
            double frac = 0.9 / (list.size() * 1.0);
            for ( WorkflowActionGroup workflowActionGroup : list ) {
                activity.setProgress( activity.getProgress() + frac );
                stack.push( workflowActionGroup );

                while ( !stack.isEmpty() ) {

                    try {
                        // A stop request returns at once and leaves the rest unpruned.
                        activity.checkStop();
                    }
                    catch ( InterruptedException e ) {
                        return;
                    }

                    WorkflowActionGroup pop = stack.pop();

                    // Children are pushed before this group's plugins are checked, and the filter
                    // subject below is built from the stack as it stands at that moment.
                    for ( WorkflowActionGroup each : pop.getChildGroups() ) {
                        stack.push( each );
                    }

                    // Remove plug-ins that are not useable or no longer registered
                    for ( Iterator<ClcPlugin> iterator = pop.getPlugins().iterator(); iterator.hasNext(); ) {
                        ClcPlugin clcPlugin = iterator.next();
                        WorkflowActionFilterSubject filterSubject = WorkflowActionFilterSubject.havingAncestors( stack, clcPlugin );
                        // Plugins that fail the useable filter are removed through the iterator of
                        // getPlugins().
                        if ( !workflowUseableFilter.filter( filterSubject ) ) {
                            iterator.remove();
                        }
                        else if ( clcPlugin instanceof ClcAction ) {
                            // A useable action is also dropped when the action manager no longer
                            // resolves its class key.
                            if ( this.workbenchManager.getActionManager().getAction( ((ClcAction) clcPlugin).getClassKey() ) == null ) {
                                iterator.remove();
                            }
                        }
                    }
                }

            }
        }
    }
