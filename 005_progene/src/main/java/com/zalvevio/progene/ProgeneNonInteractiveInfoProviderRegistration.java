package com.zalvevio.progene;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProviderConstants;
import com.zalvevio.progene.editors.sequencecluster.info.AbstractReadPlotInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.CoverageInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.DoubleMatchInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.NonPerfectMatchInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.PairedEndDistanceInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.PairedEndSingleReadsInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.SplicedMatchInfoProviderModel;
import com.zalvevio.progene.hydroplot.AbstractHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.CornetteHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.EisenbergHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.EngelmanHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.HoppWoodsHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.JaninHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.KyteDoolittleHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.RoseHydroPlotInfoProviderModel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers the plot models of the info providers that need no editor or side panel (the
 * hydrophobicity and assembly tracks), so their values can be computed without a workbench
 * window, for example when a track is exported or printed from the command line. Each model is
 * a prototype: clone it for the editor model of the object to plot. Registering again replaces
 * the models registered before.
 */
public final class ProgeneNonInteractiveInfoProviderRegistration {

    private static final Map<String, Object> MODELS = new LinkedHashMap<String, Object>();

    private ProgeneNonInteractiveInfoProviderRegistration() {
    }

    public static void registerNonInteractiveInfoProviders() {
        int[] windowLengths = InfoProviderConstants.PROTEIN_WINDOW_LENGTHS;
        synchronized (MODELS) {
            register(new KyteDoolittleHydroPlotInfoProviderModel(windowLengths));
            register(new CornetteHydroPlotInfoProviderModel(windowLengths));
            register(new EngelmanHydroPlotInfoProviderModel(windowLengths));
            register(new EisenbergHydroPlotInfoProviderModel(windowLengths));
            register(new RoseHydroPlotInfoProviderModel(windowLengths));
            register(new JaninHydroPlotInfoProviderModel(windowLengths));
            register(new HoppWoodsHydroPlotInfoProviderModel(windowLengths));
            register(new CoverageInfoProviderModel());
            register(new PairedEndDistanceInfoProviderModel());
            register(new PairedEndSingleReadsInfoProviderModel());
            register(new DoubleMatchInfoProviderModel());
            register(new NonPerfectMatchInfoProviderModel());
            register(new SplicedMatchInfoProviderModel());
        }
    }

    /**
     * The registered prototype models by provider id, in registration order.
     */
    public static Map<String, Object> getRegisteredModels() {
        synchronized (MODELS) {
            return Collections.unmodifiableMap(new LinkedHashMap<String, Object>(MODELS));
        }
    }

    private static void register(AbstractHydroPlotInfoProviderModel model) {
        MODELS.put(model.getId(), model);
    }

    private static void register(AbstractReadPlotInfoProviderModel model) {
        MODELS.put(model.getId(), model);
    }
}
