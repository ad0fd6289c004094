// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.validation;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

// Result of validating a workflow: per-element failures plus whole-workflow messages.
public class WorkflowValidationObject {
    public static class WorkflowElementValidation {
        private final WorkflowElement element;
        private final List<String> errors = new ArrayList<>();

        public WorkflowElementValidation(WorkflowElement element) {
            this.element = element;
        }

        public static WorkflowElementValidation createFor(WorkflowElement element) {
            return new WorkflowElementValidation(element);
        }

        public static WorkflowElementValidation createForHavingFailedValidation(WorkflowElement element, String message) {
            WorkflowElementValidation v = new WorkflowElementValidation(element);
            v.addFailedValidation(message);
            return v;
        }

        public void addFailedValidation(String message) {
            errors.add(message);
        }

        public WorkflowElement getElement() { return element; }

        public List<String> getErrors() { return errors; }

        public boolean isValid() { return errors.isEmpty(); }
    }

    // Concurrent: the editor validates in a background thread while its window reads the result.
    private final List<WorkflowElementValidation> validations = new CopyOnWriteArrayList<>();
    private final Map<WorkflowElementValidation, WorkflowValidationSource> sources = new ConcurrentHashMap<>();
    private final Set<String> totalValidation = new CopyOnWriteArraySet<>();

    public void addValidation(WorkflowElementValidation validation) {
        validations.add(validation);
        sources.put(validation, WorkflowValidationSource.DEFAULT);
    }

    /** Drops the element's validations. */
    public void remove(WorkflowElement element) {
        validations.removeIf(v -> v.getElement() == element);
        sources.keySet().removeIf(v -> v.getElement() == element);
    }

    /** Drops the element's validations reported by the given source. */
    public void removeFrom(WorkflowElement element, WorkflowValidationSource source) {
        validations.removeIf(v -> v.getElement() == element && sources.get(v) == source);
        sources.keySet().removeIf(v -> v.getElement() == element && !validations.contains(v));
    }

    public Collection<WorkflowElementValidation> getValidations() { return validations; }

    public void addTotalValidation(String message) { totalValidation.add(message); }

    public void removeTotalValidation(String message) { totalValidation.remove(message); }

    public Collection<String> getTotalValidation() { return totalValidation; }

    public void removeAll() {
        validations.clear();
        sources.clear();
        totalValidation.clear();
    }

    public boolean isValid() {
        if (!totalValidation.isEmpty()) {
            return false;
        }
        for (WorkflowElementValidation v : validations) {
            if (!v.isValid()) {
                return false;
            }
        }
        return true;
    }
}
