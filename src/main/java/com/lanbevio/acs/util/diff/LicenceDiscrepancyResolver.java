package com.lanbevio.acs.util.diff;

import com.lanbevio.acs.core.values.ACSLicence;
import com.lanbevio.acs.core.values.ACSLicenceValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Reconciles given licences (the source) with stored ones (the target). A given licence is paired
 * with the first stored licence that the comparator finds equal to it. With no pair it follows its
 * ifNotFound action, and a pair that differs follows its ifDifferent action; a plain licence (not
 * a ReconcilableObject, or an action left null) is created when not found and updated when
 * different. Create inserts the given licence, Update and Sync write the given values onto the
 * stored licence, Remove deletes the stored licence, Ignore does nothing (nor do Update, Sync and
 * Remove with no stored licence), and Fail makes diff throw, so nothing is written. Stored
 * licences with no pair are not touched. The subclass does the writing.
 */
public abstract class LicenceDiscrepancyResolver implements DiscrepancyResolver<ACSLicence, ACSLicence> {

    /** Inserts the given licence. */
    protected abstract ACSLicence create(ACSLicence given) throws Exception;

    /** Writes the values onto the stored licence that has the value's id. */
    protected abstract ACSLicence update(ACSLicence values) throws Exception;

    /** Deletes the stored licence. */
    protected abstract ACSLicence remove(ACSLicence stored) throws Exception;

    /** @param target the stored licence paired with the source, or null */
    public List<ReconciliationOperation<? extends ACSLicence>> diff(final ACSLicence source, final ACSLicence target)
            throws ReconciliationException {
        List<ReconciliationOperation<? extends ACSLicence>> operations = new ArrayList<ReconciliationOperation<? extends ACSLicence>>();
        if (target == null) {
            add(operations, action(source, true), source, null);
        } else if (differs(source, target)) {
            add(operations, action(source, false), source, target);
        }
        return operations;
    }

    public List<ReconciliationOperation<? extends ACSLicence>> diff(final Collection<ACSLicence> source,
            final Collection<ACSLicence> target, final Comparator<ACSLicence> comparator) throws ReconciliationException {
        List<ReconciliationOperation<? extends ACSLicence>> operations = new ArrayList<ReconciliationOperation<? extends ACSLicence>>();
        for (Iterator<ACSLicence> i = source.iterator(); i.hasNext();) {
            ACSLicence given = i.next();
            ACSLicence pair = null;
            for (Iterator<ACSLicence> j = target.iterator(); j.hasNext() && pair == null;) {
                ACSLicence stored = j.next();
                if (comparator.compare(given, stored) == 0) pair = stored;
            }
            operations.addAll(diff(given, pair));
        }
        return operations;
    }

    private static ReconciliationAction action(ACSLicence given, boolean notFound) {
        ReconciliationAction action = null;
        if (given instanceof ReconcilableObject) {
            action = notFound ? ((ReconcilableObject) given).ifNotFound() : ((ReconcilableObject) given).ifDifferent();
        }
        if (action == null) action = notFound ? ReconciliationAction.Create : ReconciliationAction.Update;
        return action;
    }

    private void add(List<ReconciliationOperation<? extends ACSLicence>> operations, ReconciliationAction action,
            final ACSLicence given, final ACSLicence stored) throws ReconciliationException {
        switch (action) {
        case Fail:
            throw new ReconciliationException((stored == null) ? "Licence not found: " + given
                    : "Licence " + stored.getId() + " differs: " + given);
        case Create:
            operations.add(new Operation(given) {
                ACSLicence run() throws Exception {
                    return create(given);
                }
            });
            break;
        case Update:
        case Sync:
            if (stored == null) break;
            operations.add(new Operation(given) {
                ACSLicence run() throws Exception {
                    ACSLicenceValue values = new ACSLicenceValue(given, false);
                    values.setId(stored.getId());
                    return update(values);
                }
            });
            break;
        case Remove:
            if (stored == null) break;
            operations.add(new Operation(stored) {
                ACSLicence run() throws Exception {
                    return remove(stored);
                }
            });
            break;
        default: // Ignore
        }
    }

    /** Identity, resource, type, state, validity, comments and properties. */
    protected boolean differs(ACSLicence given, ACSLicence stored) {
        return !same(given.getIdentityId(), stored.getIdentityId()) || !same(given.getResourceId(), stored.getResourceId())
                || !same(given.getType(), stored.getType()) || !same(given.getState(), stored.getState())
                || !sameDate(given.getValidFrom(), stored.getValidFrom()) || !sameDate(given.getValidTo(), stored.getValidTo())
                || !same(given.getComments(), stored.getComments()) || !same(given.getPropertyMap(), stored.getPropertyMap());
    }

    private static boolean same(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    private static boolean sameDate(Date a, Date b) {
        return (a == null) ? b == null : b != null && a.getTime() == b.getTime();
    }

    private abstract static class Operation implements ReconciliationOperation<ACSLicence> {
        private final ACSLicence licence;

        Operation(ACSLicence licence) {
            this.licence = licence;
        }

        abstract ACSLicence run() throws Exception;

        public ACSLicence reconcile() throws ReconciliationException {
            try {
                return run();
            } catch (Exception e) {
                throw new ReconciliationException("Cannot reconcile " + licence + ": " + e.getMessage(), e);
            }
        }
    }
}
