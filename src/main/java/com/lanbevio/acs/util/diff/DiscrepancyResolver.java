/*
 * Compares a source with a target, either as single objects or as collections matched by a
 * comparator, and returns the operations that reconcile them.
 */
package com.lanbevio.acs.util.diff;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public interface DiscrepancyResolver<P, Q> {

    public List<ReconciliationOperation<? extends Q>> diff(final P source, final P target) throws ReconciliationException;

    public List<ReconciliationOperation<? extends Q>> diff(final Collection<P> source, final Collection<P> target, final Comparator<P> comparator)
            throws ReconciliationException;
}
