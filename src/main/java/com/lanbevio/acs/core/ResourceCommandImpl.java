/*
 * Reads, queries, updates and creates resource entities through the resource local home.
 * getResource and queryResources find enabled resources, filter them with meetsCriteria and map
 * them with createValue, which by default accepts all and returns the id. The final updateResource
 * and insertResource choose a validator by resource type, validate, then delegate to performUpdate
 * or performCreate, which need Map data in this class. Logging goes through a per-instance logger
 * that is rebuilt after deserialization.
 */
package com.lanbevio.acs.core;

import com.lanbevio.acs.core.data.Validator;
import com.lanbevio.acs.core.data.ValidatorFactory;
import com.lanbevio.acs.core.interfaces.ResourceLocal;
import com.lanbevio.acs.core.qry.AcsQuery;
import com.lanbevio.acs.exception.InvalidDataException;
import com.lanbevio.acs.exception.InvalidQueryException;
import com.lanbevio.acs.util.jbossql.JBossQLGenerator;
import com.lanbevio.acs.util.jbossql.JBossQLGeneratorFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base implementation for the ResourceCommand interface.
 */
public class ResourceCommandImpl extends CommandImpl implements ResourceCommand {
    /**
     * Instance logger keyed on getClass(), so subclasses log under their own class name. A log4j
     * Logger is not serializable, so it is left out when the command travels to the Acs bean and
     * looked up again on arrival.
     */
    private transient Logger LOG = Logger.getLogger(getClass());

    public ResourceCommandImpl() {
    }

    /**
     * Default reading leaves the transient logger null, so it is looked up again here; without
     * this the first log call after the command arrives would throw NullPointerException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        LOG = Logger.getLogger(getClass());
    }

    @Override
    public Object getResource(String resourceId) {
        // This message is formatted on every call, while findById formats its own only when debug
        // is enabled.
        LOG.log(Level.DEBUG,
            MessageFormat.format("getResource({0})", resourceId));

        try {
            ResourceLocal resource = findById(lowerCaseOrNull(resourceId),
                    AcsState.STATE_ENABLED);

            if (!meetsCriteria(resource)) {
                return null;
            }

            return createValue(resource);
        } catch (FinderException findE) {
            // Unlike the query path, a failed lookup here is logged at ERROR before null is
            // returned.
            LOG.log(Level.ERROR, "finder exception!", findE);
        }

        return null;
    }

    @Override
    public Set queryResources(AcsQuery qry) throws InvalidQueryException {
        JBossQLGenerator gen = JBossQLGeneratorFactory.getJBossQLGenerator(qry);
        Set results = new HashSet();

        try {
            Set resources = getContext()
                .getResourceLocalHome()
                .query(gen);
            Iterator iter = resources.iterator();

            while (iter.hasNext()) {
                ResourceLocal resource = (ResourceLocal) iter.next();

                if (meetsCriteria(resource)) {
                    // The query's includeHierarchy flag decides what the entity map holds, and the
                    // same map feeds both the generator's filter and createValue.
                    Map entityMap = resource.getAsMap(qry.includeHierarchy());

                    if (gen.getFilter()
                               .accept(entityMap)) {
                        results.add(createValue(resource, entityMap));
                    }
                }
            }
        } catch (FinderException findE) {
        }

        return results;
    }

    @Override
    public final void updateResource(String resourceId, Object data)
        throws InvalidDataException, FinderException {
        // The lookup must come first, because the validator below depends on the stored resource's
        // type.
        ResourceLocal resource = findById(lowerCaseOrNull(resourceId), AcsState.STATE_ENABLED);
        Map validationMap = getValidationMap(data);

        // Updates are checked against the rules for the resource's existing type, not any type
        // given in the data.
        Validator validator = ValidatorFactory.getInstance()
                                              .createValidator("Resource",
                resource.getType());
        validator.validateUpdate(validationMap);

        performUpdate(resource, data);
    }

    @Override
    public final String insertResource(Object data)
        throws CreateException, InvalidDataException {
        Map validationMap = getValidationMap(data);

        // For an insert there is no entity yet, so the type comes from the "type" entry of the
        // validation map; if the entry is missing, null is passed.
        Validator validator = ValidatorFactory.getInstance()
                                              .createValidator("Resource",
                (String) validationMap.get("type"));
        validator.validateInsert(validationMap);

        return performCreate(data);
    }

    protected ResourceLocal findById(String resourceId, String state)
        throws FinderException {
        // The guard avoids building the debug message when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG,
                MessageFormat.format("calling findByResourceId({0},{1})",
                    lowerCaseOrNull(resourceId), state));
        }

        return getContext()
                   .getResourceLocalHome()
                   .findByResourceId(lowerCaseOrNull(resourceId), state);
    }

    protected Object createValue(ResourceLocal resource) {
        return resource.getId();
    }

    protected Object createValue(ResourceLocal resource, Map entityMap) {
        return createValue(resource);
    }

    protected boolean meetsCriteria(ResourceLocal resource) {
        return true;
    }

    protected void performUpdate(ResourceLocal resource, Object data)
        throws InvalidDataException {
        if (data instanceof Map) {
            // Map entries are handed to the entity's update as they are.
            resource.update((Map) data);
        } else {
            throw new IllegalArgumentException(
                "Input Object must be a map, or this method should be overriden");
        }
    }

    protected String performCreate(Object data)
        throws CreateException, InvalidDataException {
        if (data instanceof Map) {
            Map copy = new HashMap((Map) data);
            // The four constructor fields are removed from the copy and the rest is applied by
            // update. Example: {"id":"r1","type":"doc","owner":"x"} creates r1 of type doc with
            // null description and externalId, then updates only owner.
            String id = (String) copy.remove("id");
            String type = (String) copy.remove("type");
            String description = (String) copy.remove("description");
            String externalId = (String) copy.remove("externalId");

            ResourceLocal resource = getContext()
                .getResourceLocalHome()
                .create(id, type, description, externalId);
            resource.update(copy);

            return resource.getId();
        } else {
            throw new IllegalArgumentException(
                "Input Object must be a map, or this method should be overriden");
        }
    }
}
