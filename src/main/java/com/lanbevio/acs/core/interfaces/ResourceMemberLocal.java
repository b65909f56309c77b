package com.lanbevio.acs.core.interfaces;

import com.lanbevio.acs.core.values.ACSRelation;

import java.util.Date;

import javax.ejb.EJBLocalObject;

/**
 * Local view of one parent-child link between two resources. The pair of child and parent ids is
 * the primary key (ResourceMemberPK), so this view reads both ids but offers no setters for them.
 * Relinking means removing this link and creating another. State, comments, audit fields and
 * validity dates stay writable.
 */
public interface ResourceMemberLocal extends EJBLocalObject, ACSRelation {
    /**
     * @return child id -- resourceId
     */
    @Override
    public String getChildId();

    /**
     * @return parent id -- resourceId
     */
    @Override
    public String getParentId();

    /**
     * @return resource member state
     */
    @Override
    public String getState();

    /**
     * @return comments
     */
    @Override
    public String getComments();

    /**
     * @return createdBy
     */
    @Override
    public String getCreatedBy();

    /**
     * @return createdOn
     */
    @Override
    public Date getCreatedOn();

    /**
     * @return updatedBy
     */
    @Override
    public String getUpdatedBy();

    /**
     * @return updatedOn
     */
    @Override
    public Date getUpdatedOn();

    /**
     * @return validFrom
     */
    @Override
    public Date getValidFrom();

    /**
     * @return validTo
     */
    @Override
    public Date getValidTo();

    /**
     * @param type
     */
    @Override
    public void setType(String type);

    /**
     * @param state resource member state
     */
    @Override
    public void setState(String state);

    /**
     * @param comments
     */
    @Override
    public void setComments(String comments);

    /**
     * @param by
     */
    @Override
    public void setCreatedBy(String by);

    /**
     * @param on
     */
    @Override
    public void setCreatedOn(Date on);

    /**
     * @param by
     */
    @Override
    public void setUpdatedBy(String by);

    /**
     * @param on
     */
    @Override
    public void setUpdatedOn(Date on);

    /**
     * @param from
     */
    @Override
    public void setValidFrom(Date from);

    /**
     * @param to
     */
    @Override
    public void setValidTo(Date to);
}
