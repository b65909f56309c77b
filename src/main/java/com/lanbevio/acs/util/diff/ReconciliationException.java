/*
 * Checked failure raised when a reconciliation cannot go on, with a message and optionally its
 * cause.
 */
package com.lanbevio.acs.util.diff;

public class ReconciliationException extends Exception {

    public ReconciliationException(final String msg) {
        super(msg);
    }

    public ReconciliationException(final String msg, final Throwable cause) {
        super(msg, cause);
    }
}
