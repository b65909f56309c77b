package com.lanbevio.acs.util.diff;

/**
 * Defines an object which contains a reconciliation strategy for itself.
 */
public interface ReconcilableObject {

    /**
     * Defines the reconciliation action to performed if the object does not
     * appear in the target of the reconciliation.
     */
    public ReconciliationAction ifNotFound();

    /**
     * Defines the reconciliation action to performed if the object is different
     * in the target of the reconciliation.
     */
    public ReconciliationAction ifDifferent();
}
