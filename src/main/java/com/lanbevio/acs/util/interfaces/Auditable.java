/*
 * Read and write contract for an entity's audit fields: free-text comments, a validity window from
 * validFrom to validTo, and who created and last updated the entity and when each happened.
 */
package com.lanbevio.acs.util.interfaces;

import java.util.Date;

/**
 * Enables and entity bean for auditing values
 */
public interface Auditable {

    public String       getComments();
    public void         setComments(final String value);

    public Date         getValidFrom();
    public void         setValidFrom(final Date value);

    public Date         getValidTo();
    public void         setValidTo(final Date value);

    public Date         getCreatedOn();
    public void         setCreatedOn(final Date value);

    public String       getCreatedBy();
    public void         setCreatedBy(final String value);

    public Date         getUpdatedOn();
    public void         setUpdatedOn(final Date value);

    public String       getUpdatedBy();
    public void         setUpdatedBy(final String value);
}
