/*
 * Records one element of a reference data set, the workflow role it serves and its items in use.
 * The helper narrows the items to those with a name selected for the role, which can leave the
 * collection empty.
 */
package com.zalvevio.progene.workflow.guide.refdatausage;

import java.util.Collection;

public class ReferenceDataUsageRow<E, I> {

    private final String role;
    private final E element;
    private final Collection<? extends I> items;

    public ReferenceDataUsageRow(String role, E element, Collection<? extends I> items) {
        this.role = role;
        this.element = element;
        this.items = items;
    }

    public String getRole() {
        return role;
    }

    public E getElement() {
        return element;
    }

    public Collection<? extends I> getItems() {
        return items;
    }


    @Override
    public String toString() {
        return role + ": " + items;
    }
}
