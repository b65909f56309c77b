/*
 * Declares the in-container view of one identity membership record: child and parent ids plus
 * type, state, comments, audit and validity fields.
 */
package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSRelation;

import java.util.Date;

import javax.ejb.EJBLocalObject;

/**
 * The local interface to the identityMember datastore
 */
public interface IdentityMemberLocal extends EJBLocalObject, ACSRelation {
    /**
     * Child and parent ids have getters only, while type, state and the dates can be changed after
     * creation.
     */
    public String getChildId();

    public String getParentId();


    public String getState();

    public String getComments();

    public String getCreatedBy();

    public Date getCreatedOn();

    public String getUpdatedBy();

    public Date getUpdatedOn();

    public Date getValidFrom();

    public Date getValidTo();

    public void setType(String newType);

    public void setState(String in_state);

    public void setComments(String in_comments);

    public void setCreatedBy(String in_createdby);

    public void setCreatedOn(Date in_createDate);

    public void setUpdatedBy(String in_updatedby);

    public void setUpdatedOn(Date in_updateDate);

    public void setValidFrom(Date in_date);

    public void setValidTo(Date in_date);
}
