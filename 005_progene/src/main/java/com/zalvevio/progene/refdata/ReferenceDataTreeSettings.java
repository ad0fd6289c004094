/*
 * Supplies the leaf level, only-available flag and optional restrictor the tree model reads.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.free.gui.components.TypeRestrictor;

public interface ReferenceDataTreeSettings {
	ReferenceDataLeafLevel getLeafLevel();

	boolean isOnlyAvailable();

	TypeRestrictor getRestrictor();
}
