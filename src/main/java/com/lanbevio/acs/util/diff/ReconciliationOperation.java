package com.lanbevio.acs.util.diff;

/**
 * One reconciliation step. Calling reconcile performs it and returns a value of type E.
 */
public interface ReconciliationOperation<E> {

    /**
     * Executes a operation to reconcile some object.
     * @throws ReconciliationException
     */
    E reconcile() throws ReconciliationException;
}
