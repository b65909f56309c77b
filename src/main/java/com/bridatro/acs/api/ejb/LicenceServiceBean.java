package com.bridatro.acs.api.ejb;

import com.bridatro.acs.api.LicenceService;
import com.bridatro.acs.api.value.AcsRuntimeException;
import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.PropertyDefinition;
import com.bridatro.acs.api.value.query.CombinationLicenceQuery;
import com.bridatro.acs.api.value.query.CompoundLicenceQuery;
import com.bridatro.acs.api.value.query.LicenceQuery;
import com.bridatro.acs.api.value.query.QueryValueHelper;
import com.bridatro.acs.api.value.query.SimpleLicenceQuery;
import com.lanbevio.acs.core.interfaces.Acs;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.core.qry.AcsQueryParameter;
import com.lanbevio.acs.core.values.ACSLicence;
import com.lanbevio.acs.core.values.ACSLicenceMatcher;
import com.lanbevio.acs.core.values.ACSLicenceValue;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Stateless session bean behind LicenceHome/LicenceRemote: the LicenceService over the Acs bean.
 * The comment of a write is recorded as createdBy on create and updatedBy on update. Errors (an unknown licence, a missing identity or resource...) are AcsRuntimeExceptions,
 * application exceptions (ejb-jar.xml) that reach a remote client as they are.
 */
public class LicenceServiceBean extends ApiServiceBean {

    /** The licence as stored, its audit with the comment as createdBy. */
    public Licence addLicence(Licence licence, String comment) {
        ACSLicenceValue value = ValueConverter.toACSLicence(licence);
        value.setCreatedBy(comment);
        try {
            return ValueConverter.toLicence(acs().addLicence(value));
        } catch (Exception e) {
            throw failure(e);
        }
    }

    /** The names of the properties that stored licences carry. */
    public Set<PropertyDefinition> getAllLicencePropertyDefinitions() {
        Set<PropertyDefinition> definitions = new HashSet<PropertyDefinition>();
        for (Iterator i = allLicences().iterator(); i.hasNext();) {
            for (Object name : ((ACSLicence) i.next()).getPropertyMap().keySet()) definitions.add(new PropertyDefinition((String) name));
        }
        return definitions;
    }

    /** The types of the stored licences. */
    public Set<String> getAllLicenceTypes() {
        Set<String> types = new HashSet<String>();
        for (Iterator i = allLicences().iterator(); i.hasNext();) {
            String type = ((ACSLicence) i.next()).getType();
            if (type != null) types.add(type);
        }
        return types;
    }

    /** The licence, or null when there is none with that id. */
    public Licence getLicence(String licenceID) {
        try {
            return ValueConverter.toLicence(acs().getLicence(licenceID, false));
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Simple and Combination queries run here; Union and Intersection run their conditions
     * through this service.
     */
    public Set<Licence> query(LicenceQuery q) {
        if (q instanceof SimpleLicenceQuery) return simple((SimpleLicenceQuery) q);
        if (q instanceof CombinationLicenceQuery) return combination((CombinationLicenceQuery) q);
        if (q instanceof CompoundLicenceQuery) {
            try {
                return new HashSet<Licence>(q.query(self()));
            } catch (RemoteException e) {
                throw new EJBException(e);
            }
        }
        throw new AcsRuntimeException("Unsupported licence query: " + q);
    }

    /** Deletes the stored licence of the licence's id. */
    public void removeLicence(Licence licence, String comment) {
        try {
            acs().deleteLicence(licence.getId());
        } catch (FinderException e) {
            throw new AcsRuntimeException("Licence does not exist with id " + licence.getId(), e);
        } catch (RemoveException e) {
            throw new EJBException(e);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /** Writes the licence's values onto the stored licence of its id, with the comment as updatedBy. */
    public Licence updateLicence(Licence licence, String comment) {
        ACSLicenceValue value = ValueConverter.toACSLicence(licence);
        value.setUpdatedBy(comment);
        try {
            return ValueConverter.toLicence(acs().updateLicence(value));
        } catch (Exception e) {
            throw failure(e);
        }
    }

    /**
     * The bulk update (Acs.updateLicences): the licences are paired by id with the stored ones that
     * the query selects (null: all); a licence without a pair is created (comment as createdBy), a
     * pair that differs is updated (comment as updatedBy). Gives the licences that the query
     * selects once the update is done.
     */
    public Set<Licence> updateLicences(LicenceQuery q, Set<Licence> licences, String comment) {
        Set<String> selected = new HashSet<String>();
        for (Licence l : (q == null) ? toLicences(allLicences()) : query(q)) selected.add(l.getId());
        List<ACSLicence> given = new ArrayList<ACSLicence>();
        for (Licence l : licences) {
            ACSLicenceValue value = ValueConverter.toACSLicence(l);
            if (value.getId() != null && selected.contains(value.getId())) value.setUpdatedBy(comment);
            else value.setCreatedBy(comment);
            given.add(value);
        }
        try {
            acs().updateLicences((q == null) ? null : new IdMatcher(selected), given.toArray(ACSLicence.EMPTY_ARRAY), null);
        } catch (Exception e) {
            throw failure(e);
        }
        return (q == null) ? toLicences(allLicences()) : query(q);
    }

    /*================ Queries ================*/

    /**
     * Exact: each field the template sets matches by value (strings ignoring case); lenient: id,
     * identity id, resource id, notes and properties match as regular expressions anywhere in the
     * value. Type, state and the validity dates always match by value.
     */
    private Set<Licence> simple(SimpleLicenceQuery q) {
        Licence t = q.getQuery();
        boolean lenient = q.isLenient();
        AcsQuery narrowing = new AcsQuery(AcsQuery.LICENCE);
        if (!lenient) {
            if (t.getId() != null) narrowing.addParameter(new AcsQueryParameter("id", t.getId()));
            if (t.getIdentityId() != null) narrowing.addParameter(new AcsQueryParameter("identityId", t.getIdentityId().toLowerCase()));
            if (t.getResourceId() != null) narrowing.addParameter(new AcsQueryParameter("resourceId", t.getResourceId().toLowerCase()));
        }
        Set<Licence> result = new HashSet<Licence>();
        for (Licence l : toLicences(licences(narrowing))) {
            boolean b = text(l.getId(), t.getId(), lenient) && text(l.getIdentityId(), t.getIdentityId(), lenient)
                    && text(l.getResourceId(), t.getResourceId(), lenient) && text(l.getNotes(), t.getNotes(), lenient);
            for (Map.Entry<String, String> e : t.getProperties().entrySet()) b &= text(l.getProperty(e.getKey()), e.getValue(), lenient);
            b &= QueryValueHelper.matchesTemplateValue(l.getType(), t.getType())
                    && QueryValueHelper.matchesTemplateValue(l.getState(), t.getState())
                    && QueryValueHelper.matchesTemplateValue(l.getValidFrom(), t.getValidFrom())
                    && QueryValueHelper.matchesTemplateValue(l.getValidTo(), t.getValidTo());
            if (b) result.add(l);
        }
        return result;
    }

    /**
     * A licence matches when each non-empty set holds its identity id, resource id (ids ignoring
     * case), type and state, and it is valid at the date (when given).
     */
    private Set<Licence> combination(CombinationLicenceQuery q) {
        Set<String> identityIds = lowerCase(q.getIdentityIds());
        Set<String> resourceIds = lowerCase(q.getResourceIds());
        List<AcsQuery> narrowing = new ArrayList<AcsQuery>();
        Set<String> ids = identityIds.isEmpty() ? resourceIds : identityIds;
        for (String id : ids) {
            AcsQuery query = new AcsQuery(AcsQuery.LICENCE);
            query.addParameter(new AcsQueryParameter(identityIds.isEmpty() ? "resourceId" : "identityId", id));
            narrowing.add(query);
        }
        if (ids.isEmpty()) narrowing.add(null);
        Date date = q.getDate();
        Set<Licence> result = new HashSet<Licence>();
        for (AcsQuery query : narrowing) {
            for (Licence l : toLicences(licences(query))) {
                if ((identityIds.isEmpty() || identityIds.contains(l.getIdentityId()))
                        && (resourceIds.isEmpty() || resourceIds.contains(l.getResourceId()))
                        && (q.getTypes().isEmpty() || q.getTypes().contains(l.getType()))
                        && (q.getStates().isEmpty() || q.getStates().contains(l.getState()))
                        && (date == null || ((l.getValidFrom() == null || !l.getValidFrom().after(date))
                                && (l.getValidTo() == null || !l.getValidTo().before(date))))) {
                    result.add(l);
                }
            }
        }
        return result;
    }

    private static Set<String> lowerCase(Set<String> ids) {
        Set<String> lower = new HashSet<String>();
        for (String id : ids) if (id != null) lower.add(id.toLowerCase());
        return lower;
    }

    /** Accepts the licences with one of the ids; the bulk update's selection. */
    static class IdMatcher implements ACSLicenceMatcher {
        private final Set<String> ids;

        IdMatcher(Set<String> ids) {
            this.ids = new HashSet<String>(ids);
        }

        public boolean matches(ACSLicence licence) {
            return ids.contains(licence.getId());
        }

        public ACSLicence getTemplate() {
            return null;
        }
    }

    /*================ The core ================*/

    private LicenceService self() {
        return (LicenceService) sessionContext.getEJBObject();
    }

    /** The full values of the licences that the query selects (null: all). */
    private static Collection licences(AcsQuery query) {
        try {
            return acs().queryLicences((ACSLicenceMatcher) null, query);
        } catch (Exception e) {
            throw failure(e);
        }
    }

    private static Collection allLicences() {
        return licences(null);
    }

    private static Set<Licence> toLicences(Collection values) {
        Set<Licence> licences = new HashSet<Licence>();
        for (Iterator i = values.iterator(); i.hasNext();) licences.add(ValueConverter.toLicence((ACSLicence) i.next()));
        return licences;
    }
}
