package com.lanbevio.acs.core.values;

import com.lanbevio.acs.util.diff.ReconcilableObject;
import com.lanbevio.acs.util.diff.ReconciliationAction;

import java.text.MessageFormat;

/**
 * ReconcilableObject implementation of ACSLicence
 */
public class ReconcilableACSLicenceValue 
    extends ACSLicenceValue 
    implements ReconcilableObject {
    /**
     * Both actions start as Fail, but the constructor always overwrites them with its arguments,
     * null ones included.
     */
    private ReconciliationAction ifDifferent = ReconciliationAction.Fail;
    private ReconciliationAction ifNotFound = ReconciliationAction.Fail;

    /**
     * @param licence the licence to copy
     * @param ifNotFound the action to take if the licence is not found
     * @param ifDifferent the action to take if the licence differs
     */
    public ReconcilableACSLicenceValue(
        ACSLicence licence,
        ReconciliationAction ifNotFound,
        ReconciliationAction ifDifferent)
    {
        super(licence, true);
        this.ifNotFound = ifNotFound;
        this.ifDifferent = ifDifferent;
    }

    /**
     * @inheritDoc
     */
    public ReconciliationAction ifDifferent() {
        return ifDifferent;
    }
    
    /**
     * @inheritDoc
     */
    public ReconciliationAction ifNotFound() {
        return ifNotFound;
    }

    /**
     * @inheritDoc
     */
    public String toString() {
        // The superclass string supplies the licence fields, and the two reconciliation actions
        // are appended after it.
        return MessageFormat.format("ReconcilableACSLicenceValue: [{0}, ifNotFound={1}, ifDifferent={2}]", super.toString(), ifNotFound, ifDifferent);
    }
}
