// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;

/** A contents factory that hands on to another unless a subclass overrides. */
public class DelegatingWizardContentsFactory extends WizardContentsFactory {
    protected final WizardContentsFactory delegate;

    public DelegatingWizardContentsFactory(WizardContentsFactory delegate) {
        this.delegate = delegate;
    }

    public WizardContentsFactory getDelegate() {
        return delegate;
    }

    @Override
    public WizardWidget widget(WizardState state, Key<?> key) {
        return delegate.widget(state, key);
    }

    @Override
    public Browsers browsers(WizardState state) {
        return delegate.browsers(state);
    }
}
