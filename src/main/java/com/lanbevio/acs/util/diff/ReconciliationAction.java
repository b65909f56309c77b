package com.lanbevio.acs.util.diff;

/**
 * Defines the detailed set of reconciliation actions which may be taken if a
 * <code>Reconcilable</code> object is encountered during the reconciliation of
 * two or more target object collections.
 */
public enum ReconciliationAction {

    /**
     * Creates the reconcilable object in the target of the reconciliation. This
     * action should only be applied when the object does not appear in the
     * target of the reconciliation.
     */
    Create,
    /**
     * Ignores the object
     */
    Ignore,
    /**
     * Synchronise changes between the source and the target of the
     * reconciliation. This action should only be applied when the object is
     * different in the target of the reconciliation.
     */
    Sync,
    /**
     * Update the target but dont merge changes from the source
     */
    Update,
    /**
     * Remove the reconcilable object from the target of the reconciliation.
     * This action should only be applied when the object does not appear in the
     * target of the reconciliation.
     */
    Remove,
    /**
     * Fail the reconciliation in a controlled manor.  For instance if an sql
     * operation is deemed to break a foreign key constraint.
     */
    Fail;
}
