/*
 * Resolves licences in several ways: by id, by the identities that hold them (optionally
 * restricted by a date given at construction), and through JBossQL queries with an in-memory
 * filter; it also validates and then applies updates and inserts. An insert first resolves the
 * enabled identity and resource the new licence links to. Values are licence ids by default, and
 * the protected meetsCriteria, createValue and perform* methods let subclasses change filtering,
 * values and persistence. Every lookup goes through getContext(), so the context must be set
 * first.
 */
package com.lanbevio.acs.core;

import com.lanbevio.acs.core.data.Validator;
import com.lanbevio.acs.core.data.ValidatorFactory;
import com.lanbevio.acs.core.interfaces.IdentityLocal;
import com.lanbevio.acs.core.interfaces.LicenceLocal;
import com.lanbevio.acs.core.interfaces.LicenceLocalHome;
import com.lanbevio.acs.core.interfaces.ResourceLocal;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.jbossql.JBossQLGenerator;
import com.lanbevio.acs.util.jbossql.JBossQLGeneratorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public class LicenceCommandImpl extends CommandImpl implements LicenceCommand
{
    
    /**
     * When null, licences are found by identity and state only; otherwise this date is passed to
     * the finder as well.
     */
    protected Date date;
    
    public LicenceCommandImpl() {
    
    }
    
    public LicenceCommandImpl(Date date) {
        this.date = date;
    } 
    
    /* (non-Javadoc)
     * @see com.lanbevio.acs.core.LicenceCommand#getLicence(java.lang.String)
     */
    public Object getLicence(String licenceId)
    {
        try {
            // A missing or non-enabled licence gives a FinderException, which becomes null.
            LicenceLocal licence = findById(lowerCaseOrNull(licenceId), AcsState.STATE_ENABLED);
            
            if (!meetsCriteria(licence)) return null;
            return createValue(licence);
        }
        catch (FinderException findE) {
            return null;
        }    
    }

    /* (non-Javadoc)
     * @see com.lanbevio.acs.core.LicenceCommand#getLicences(java.lang.String)
     */
    public Set getLicences(String identityId)
    {
        // Wraps the id in a singleton set, so single and multiple identity lookups share one path.
        return getLicences(Collections.singleton(identityId));
    }

    /* (non-Javadoc)
     * @see com.lanbevio.acs.core.LicenceCommand#getLicences(java.util.Set)
     */
    public Set getLicences(Set<String> identityIds)
    {
        Set values = new HashSet();
        // find skips identities whose lookup fails, so one unknown identity does not empty the
        // whole result.
        Collection licences = find(identityIds);
        Iterator iterator = licences.iterator();

        while (iterator.hasNext()) {
            LicenceLocal licence = (LicenceLocal)iterator.next();
            
            if (meetsCriteria(licence)) {
                Object value = createValue(licence);
                
                // A subclass createValue may return a Collection; its elements are flattened into
                // the result rather than nested, so a value [a, b] adds a and b.
                if(value instanceof Collection)
                {
                    values.addAll((Collection)value);
                }
                else
                {
                    values.add(value);
                }
            }
        }
        
        return values;    
    }

    
    /* (non-Javadoc)
     * @see com.lanbevio.acs.core.LicenceCommand#queryLicences(com.lanbevio.acs.core.qry.AcsQuery)
     */
    public Set queryLicences(AcsQuery qry) throws InvalidQueryException
    {
        // The generator supplies both the home query and the filter applied to each licence's map.
        JBossQLGenerator gen = JBossQLGeneratorFactory.getJBossQLGenerator(qry);
        Set results = new HashSet();
        
        try {
            Set licences = getContext().getLicenceLocalHome().query(gen);
            Iterator iter = licences.iterator();
            
            while (iter.hasNext()) {
                LicenceLocal licence = (LicenceLocal)iter.next();

                if (meetsCriteria(licence)) {
                    Map entityMap = licence.getAsMap(qry.includeHierarchy());

                    if (gen.getFilter().accept(entityMap)) results.add(createValue(licence, entityMap));
                }
            }
        }
        catch (FinderException findE) { }
        
        return results;
    }

    public final void updateLicence(String licenceId, Object data) throws InvalidDataException, FinderException
    {
        // The lookup throws FinderException before validation; there is a single licence
        // validator, not one per type.
        LicenceLocal licence = findById(lowerCaseOrNull(licenceId), AcsState.STATE_ENABLED);
        Map validationMap = getValidationMap(data);
        Validator validator = ValidatorFactory.getInstance().
                createValidator("Licence");
        
        validator.validateUpdate(validationMap);
        performUpdate(licence, data);
    }
    
    public final String insertLicence(String identityId, String resourceId, Object data) throws CreateException, InvalidDataException
    {
        IdentityLocal identity = null;
        ResourceLocal resource = null;

        try {
            // The identity id is lowercased before lookup, while the resource id is passed as
            // given. A null id and a FinderException both leave the variable null, and both are
            // reported as InvalidDataException naming the id.
            if (identityId != null)
                identity = getContext().getIdentityLocalHome()
                        .findByIdentityId(identityId.toLowerCase(), AcsState.STATE_ENABLED);
        }

        catch (FinderException findE) { }

        if (identity == null) throw new InvalidDataException("Identity does not exist with id " + identityId);

        try {
            if (resourceId != null)
                resource = getContext().getResourceLocalHome().findByResourceId(resourceId, AcsState.STATE_ENABLED);
        }

        catch (FinderException findE) { }

        if (resource == null) throw new InvalidDataException("Resource does not exist with id " + resourceId);

        // Validation comes after the entity checks, so a missing identity or resource is reported
        // even when the data is also invalid.
        Map validationMap = getValidationMap(data);
        Validator validator = ValidatorFactory.getInstance().
                createValidator("Licence");
        
        validator.validateInsert(validationMap);
        return performCreate(identity, resource, data);
    }
    
    protected LicenceLocal findById(String licenceId, String state) throws FinderException
    {
        LicenceLocalHome home = getContext().getLicenceLocalHome();
    
        return home.findByLicenceId(lowerCaseOrNull(licenceId), state);
    }
    
    protected Collection find(Set<String> identityIds)
    {
        LicenceLocalHome home = getContext().getLicenceLocalHome();
        Collection licences = new ArrayList();
        Iterator<String> iter = identityIds.iterator();
        
        while (iter.hasNext()) {
            // Ids are lowercased before lookup; a FinderException for one id is ignored and the
            // loop goes on.
            String id = iter.next().toLowerCase();
            
            try {
                licences.addAll((date == null) ? home.findByIdentityId(id, AcsState.STATE_ENABLED)
                		                       : home.findByIdentityId(id, AcsState.STATE_ENABLED, date));
            }
            catch (FinderException findE) {}
        }

        return licences;
    }
    
    /**
     * Accepts every licence; subclasses can override this to filter.
     */
    protected boolean meetsCriteria(LicenceLocal licence)
    {
        return true;
    }
    
    /**
     * The default value is the licence id.
     */
    protected Object createValue(LicenceLocal licence)
    {
        return licence.getId();
    }

    protected Object createValue(LicenceLocal licence, Map entityMap)
    {
        return createValue(licence);
    }
    
    protected void performUpdate(LicenceLocal licence, Object data) throws InvalidDataException
    {
        if (data instanceof Map) licence.update((Map)data);
        else throw new IllegalArgumentException("Input Object must be a map, or this method should be overriden");
    }
    
    protected String performCreate(IdentityLocal identity, ResourceLocal resource, Object data) throws CreateException, InvalidDataException
    {
        if (data instanceof Map) {
            // Works on a copy, so the caller's map is unchanged. Type, validFrom and validTo are
            // read as Strings and go to create, and the remaining entries are applied by update.
            Map copy =  new HashMap((Map)data);            
            String type = (String)copy.remove("type");
            String validFrom = (String)copy.remove("validFrom");
            String validTo = (String)copy.remove("validTo");
            
            copy.remove("id"); // will be in the map but must not be updated here.

            LicenceLocal licence = getContext().getLicenceLocalHome().create(type, validFrom, validTo);

            licence.update(copy);        
            // The links are set on the new licence from the identity and resource that
            // insertLicence resolved.
            licence.setIdentity(identity);
            licence.setResource(resource);
            
            return licence.getId();
        }

        else throw new IllegalArgumentException("Input Object must be a map, or this method should be overriden");
    }
}
