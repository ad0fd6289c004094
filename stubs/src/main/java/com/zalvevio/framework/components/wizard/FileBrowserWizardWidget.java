// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.wizard;

import com.zalvevio.api.base.algorithm.parameter.keys.FileKey;
import com.zalvevio.api.clc.gui.wizard.WizardState;

import java.util.Objects;

/** File choosing for file keys. */
public abstract class FileBrowserWizardWidget {
    /** Where files may be chosen from for the key. No server here: local files only. */
    public static BrowserCapabilities getBrowserCapabilities(WizardState state, FileKey key) {
        return new BrowserCapabilities(true, false, false, null);
    }

    public static class BrowserCapabilities {
        public final boolean localSelection;
        public final boolean remoteSelection;
        public final boolean cloudSelection;
        public final Object remoteAccountRestrictor;

        public BrowserCapabilities(boolean localSelection, boolean remoteSelection, boolean cloudSelection, Object remoteAccountRestrictor) {
            this.localSelection = localSelection;
            this.remoteSelection = remoteSelection;
            this.cloudSelection = cloudSelection;
            this.remoteAccountRestrictor = remoteAccountRestrictor;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof BrowserCapabilities)) {
                return false;
            }
            BrowserCapabilities c = (BrowserCapabilities) o;
            return localSelection == c.localSelection && remoteSelection == c.remoteSelection
                    && cloudSelection == c.cloudSelection && Objects.equals(remoteAccountRestrictor, c.remoteAccountRestrictor);
        }

        @Override
        public int hashCode() {
            return Objects.hash(localSelection, remoteSelection, cloudSelection, remoteAccountRestrictor);
        }
    }
}
