// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.utils;

import com.zalvevio.api.structure.base.datatypes.BiologicalUnitTransformation;
import com.zalvevio.api.structure.base.datatypes.Chain;
import com.zalvevio.api.structure.base.datatypes.Project;
import java.util.HashSet;
import java.util.Set;

public abstract class BiologicalUnitTransformationUtils {
    // True when the file is its own biological unit: no unit, or one identity operator over all chains.
    public static boolean projectContainsOnlyBiologicalUnit(Project project) {
        if (project.getBiologicalUnits().isEmpty()) {
            return true;
        }
        if (project.getBiologicalUnits().size() != 1) {
            return false;
        }
        BiologicalUnitTransformation but = project.getBiologicalUnits().get(0);
        Set<String> ids = new HashSet<>();
        for (Chain c : project.getChains()) {
            ids.add(c.getIdentifier());
        }
        return but.getOperators().size() == 1 && isIdentity(but.getOperators().get(0)) && but.getChainIdentifiers().containsAll(ids);
    }

    public static void removeBiologicalUnitInformation(Project project) {
        project.getBiologicalUnits().clear();
        for (Chain c : project.getChains()) {
            c.getBiologicalUnits().clear();
        }
    }

    // The first unit that contains the chain, or null.
    public static BiologicalUnitTransformation getBestBiologicalUnit(Chain chain) {
        return chain == null || chain.getBiologicalUnits().isEmpty() ? null : chain.getBiologicalUnits().get(0);
    }

    private static boolean isIdentity(double[][] m) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                if (Math.abs(m[i][j] - (i == j ? 1 : 0)) > 1e-6) {
                    return false;
                }
            }
        }
        return true;
    }
}
