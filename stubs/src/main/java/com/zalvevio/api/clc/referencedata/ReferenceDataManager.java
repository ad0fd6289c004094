// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.clc.referencedata.role.KnownRole;
import com.zalvevio.api.clc.referencedata.role.KnownRoles;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The workbench's reference-data library, kept locally: the set groups and known roles it is given
 * (the workbench's downloads are not rebuilt), starting empty. Listeners are told of every change.
 */
public class ReferenceDataManager implements ReferenceDataFacade {
    private final List<ReferenceDataSetGroup> groups = new CopyOnWriteArrayList<>();
    private final List<KnownRole> knownRoles = new CopyOnWriteArrayList<>();
    private final List<ReferenceDataGroupedEventListener> listeners = new CopyOnWriteArrayList<>();

    /** Adds a group of sets (as a finished download does) and the roles its data fill. */
    public void add(ReferenceDataSetGroup group, KnownRole... roles) {
        groups.add(group);
        knownRoles.addAll(List.of(roles));
        forceRefresh();
    }

    @Override
    public Collection<ReferenceDataSetGroup> getReferenceDataSetGroups(Activity activity) {
        return new ArrayList<>(groups);
    }

    @Override
    public Collection<ReferenceDataLocation> getAvailableDataLocations() {
        return List.of(ReferenceDataLocation.LOCAL);
    }

    @Override
    public Collection<ReferenceDataLocation> getAvailableDataLocationsForExecution() {
        return List.of(ReferenceDataLocation.LOCAL);
    }

    @Override
    public KnownRoles getKnownRoles(Activity activity) {
        return new KnownRoles(knownRoles);
    }

    /** The set of this name and version in any group or sub-group, or null. */
    @Override
    public ReferenceDataSet getQiagenReferenceDataSet(String name, String version) {
        Deque<ReferenceDataSetGroup> left = new ArrayDeque<>(groups);
        while (!left.isEmpty()) {
            ReferenceDataSetGroup group = left.pop();
            for (ReferenceDataSet set : group.getDataSets()) {
                if (Objects.equals(name, set.getName()) && Objects.equals(version, set.getLibraryVersion())) {
                    return set;
                }
            }
            left.addAll(group.getSubGroups());
        }
        return null;
    }

    @Override
    public void addReferenceDataGroupedEventListener(ReferenceDataGroupedEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeReferenceDataGroupedEventListener(ReferenceDataGroupedEventListener listener) {
        listeners.remove(listener);
    }

    /** Reloads the library: what it holds is what it was given, so its listeners are told it changed. */
    @Override
    public void forceRefresh() {
        ReferenceDataEventGroup changes = new ReferenceDataEventGroup();
        for (ReferenceDataGroupedEventListener l : listeners) {
            l.onEventGroupEnd(changes);
        }
    }
}
