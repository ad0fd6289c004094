// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence;

/** Carries a PersistenceException where no checked exception may be thrown. */
public class PersistenceExceptionUnchecked extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public PersistenceExceptionUnchecked(PersistenceException cause) {
        super(cause);
    }

    @Override
    public synchronized PersistenceException getCause() {
        return (PersistenceException) super.getCause();
    }
}
