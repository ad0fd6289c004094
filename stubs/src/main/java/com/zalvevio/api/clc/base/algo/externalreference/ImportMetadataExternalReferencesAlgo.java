// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.algo.externalreference;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Brings in the data objects that rows of a metadata table refer to. */
public class ImportMetadataExternalReferencesAlgo extends Algo {
    public static final String CLASS_KEY = "import_metadata_external_references";

    public ImportMetadataExternalReferencesAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Import External References";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new ImportMetadataExternalReferencesParameters(parameters));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
        throws AlgoException, InterruptedException {
        ImportMetadataExternalReferencesParameters p = new ImportMetadataExternalReferencesParameters(getParameters());
        List<ClcObject> objects = new ArrayList<>();
        for (ClcUrlBean url : p.externalObjects.getAll()) {
            try {
                ClcObject object = ParameterFactoryManager.getParameterFactory().getClcObjectFromUrl(url, getApplicationContext());
                if (object == null) {
                    throw new AlgoException("Could not find " + url.getName());
                }
                objects.add(object);
            } catch (AlgoException e) {
                throw e;
            } catch (Exception e) {
                throw new AlgoException("Could not read " + url.getName() + ": " + e.getMessage());
            }
        }
        handler.postOutputObjects(objects, this);
    }
}
