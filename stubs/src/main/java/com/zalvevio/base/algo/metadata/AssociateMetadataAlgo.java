// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.metadata;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Associates the input elements with the rows of metadata tables whose keys their names match. */
public class AssociateMetadataAlgo extends Algo {
    public static final String CLASS_KEY = "associate_metadata";
    private final MetadataTableObject table;

    /** With a table, new parameters refer to it. */
    public AssociateMetadataAlgo(ApplicationContext applicationContext, MetadataTableObject table) {
        super(applicationContext);
        this.table = table;
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Associate Data Automatically";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new AssociateMetadataParameters(parameters));
    }

    @Override
    public AlgoParameters createNewDefaultParameterObject() {
        AlgoParameters p = super.createNewDefaultParameterObject();
        if (table != null) {
            new AssociateMetadataParameters(p).tables.putClcObjects(Collections.singletonList(table));
        }
        return p;
    }

    /** Posts the elements whose associations changed; elements matching no key are reported as messages. */
    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws AlgoException, InterruptedException {
        AssociateMetadataParameters p = new AssociateMetadataParameters(getParameters());
        List<MetadataTableObject> tables = p.getTableObjects(getApplicationContext());
        if (tables.isEmpty()) {
            throw new AlgoException("No metadata table to associate with");
        }
        String role = p.role.get();
        if (role == null || role.isBlank()) {
            throw new AlgoException("No role given for the associations");
        }
        MatchingScheme scheme = p.matchingScheme.get() == null ? MatchingScheme.getDefault() : p.matchingScheme.get();
        List<ClcObject> inputs = new ArrayList<>();
        for (ClcObject o : getInputObjects()) {
            if (!tables.contains(o)) {
                inputs.add(o);
            }
        }
        List<ClcObject> changed = new ArrayList<>();
        AutoAssociator.runAutoAssociate(inputs, tables, scheme, MetadataRole.valueOf(role), message -> handler.postMessage(message, this),
                new AutoAssociator.AutoAssociatorCallback() {
                    @Override
                    public void modifyObjects(Runnable runnable) throws InterruptedException {
                        try {
                            objectModificationExecutor.execute(() -> {
                                runnable.run();
                                return null;
                            });
                        } catch (InterruptedException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }

                    @Override
                    public void doneModifyingObject(ClcObject object) {
                        if (object.isDirty()) {
                            changed.add(object);
                        }
                    }
                }, getApplicationContext(), new ProgressMeasurer());
        handler.postOutputObjects(changed, this);
    }
}
