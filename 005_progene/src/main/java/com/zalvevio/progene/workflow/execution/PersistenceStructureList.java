package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;

import java.util.List;

/**
 * Marker interface to be able to refer to Lists<PersistenceStructure>
 */

public interface PersistenceStructureList extends List<PersistenceStructure> {
}
