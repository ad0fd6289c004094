// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.report.ReportElement;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.io.Serializable;

// Common ground of the algorithms: input objects, progress and stop through an activity, saved settings.
public abstract class AbstractAlgorithm implements GuiAlgorithm, InputObjectsAlgorithm, CreateObjectsAlgorithm,
        ReportElementAlgorithm, UserSettingsStateable {
    protected Activity progressMeasurer = new ProgressMeasurer();
    private ClcObject[] objects = new ClcObject[0];
    private Serializable userState;

    protected String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean acceptsObject(Class<?> type) {
        return ClcObject.class.isAssignableFrom(type);
    }

    @Override
    public void setObjects(ClcObject[] objects) {
        this.objects = objects == null ? new ClcObject[0] : objects.clone();
    }

    @Override
    public ClcObject[] getInputObjects() {
        return objects.clone();
    }

    @Override
    public void setToDefault() {
    }

    @Override
    public void setActivity(Activity activity) {
        this.progressMeasurer = activity == null ? new ProgressMeasurer() : activity;
    }

    public Activity getActivity() {
        return progressMeasurer;
    }

    // A part of the progress, for a sub-task taking the given fraction.
    public Activity getChildMeasurer(double fraction) {
        return progressMeasurer.getChildActivity(fraction);
    }

    public void setProgress(double progress) {
        progressMeasurer.setProgress(progress);
    }

    public boolean shouldStop() {
        return progressMeasurer.shouldStop();
    }

    public void checkStop() throws InterruptedException {
        progressMeasurer.checkStop();
    }

    @Override
    public ClcObject[] getOutputObjects() {
        return new ClcObject[0];
    }

    @Override
    public Class<?>[] getOutputTypes() {
        return new Class<?>[0];
    }

    @Override
    public int getOutputObjectsCount() {
        ClcObject[] out = getOutputObjects();
        return out == null ? 0 : out.length;
    }

    @Override
    public boolean mayModifyInput() {
        return false;
    }

    @Override
    public void addHistoryInfo(HistoryEntry entry) {
    }

    @Override
    public ReportElement getReportElement(WorkbenchManager manager) {
        return null;
    }

    @Override
    public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager manager, ClcWizardStepModel nextStep) {
        return nextStep;
    }

    @Override
    public ClcWizardStepView getStepView(int index, ClcWizardStepModel model) {
        return null;
    }

    @Override
    public boolean isCommitable() {
        return true;
    }

    @Override
    public WorkbenchManager getManager() {
        return null;
    }

    @Override
    public Serializable getUserState() {
        return userState;
    }

    @Override
    public void setUserState(Serializable state) {
        this.userState = state;
    }

    @Override
    public void cleanup() {
        objects = new ClcObject[0];
    }
}
