// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import java.util.List;

public interface MotifInfoProvider extends InfoProvider {
    List<Motif> getMotifList();
}
