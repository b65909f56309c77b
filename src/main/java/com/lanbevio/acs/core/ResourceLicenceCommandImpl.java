/*
 * Fetches licence entities for sets of identity ids and resource ids, optionally narrowed by a
 * date, a type or both, fixed at construction. find splits both id sets into batches of 15 and
 * calls one of two local-home finders for every pair of batches, gathering all results into one
 * list. getLicences then filters that list with meetsCriteria and turns each licence into values
 * with createValue, while getLicenceObjects returns the entities themselves. The single-id
 * overloads wrap their ids in singleton sets, so all lookups take the same path.
 */
package com.lanbevio.acs.core;

import com.lanbevio.acs.core.interfaces.LicenceLocal;
import com.lanbevio.acs.core.interfaces.LicenceLocalHome;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.FinderException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base implementation for Resource Licence Command
 */
public class ResourceLicenceCommandImpl extends CommandImpl
    implements ResourceLicenceCommand {
    /**
     * Static fields are not serialized, so this logger needs no readObject handling; it logs under
     * this class name even when a subclass runs.
     */
    private static final Logger LOG = Logger.getLogger(ResourceLicenceCommandImpl.class);
    /**
     * A null date or type means no such restriction; which of the two is set decides the finder
     * that find calls. Both are final, so a command's filter cannot change after construction.
     */
    protected final Date date;
    protected final String type;

    /**
     * With neither filter set, find uses the plain finder on ids and state only.
     */
    public ResourceLicenceCommandImpl() {
        date = null;
        type = null;
    }

    /**
     * Date only: find calls the id finder overload that takes the date as well.
     */
    public ResourceLicenceCommandImpl(Date date) {
        this.date = date;
        type = null;
    }

    /**
     * Type only: find calls the type finder without a date.
     */
    public ResourceLicenceCommandImpl(String type) {
        date = null;
        this.type = type;
    }

    /**
     * Both set: find calls the type finder with the date appended.
     */
    public ResourceLicenceCommandImpl(Date date, String type) {
        this.date = date;
        this.type = type;
    }

    @Override
    public Set getLicences(String identityId, String resourceId) {
        // Single ids become one-element sets, so every overload ends in the set-based method.
        return getLicences(Collections.singleton(identityId),
            Collections.singleton(resourceId));
    }

    @Override
    public Set getLicences(Set<String> identityIds, String resourceId) {
        return getLicences(identityIds, Collections.singleton(resourceId));
    }

    @Override
    public Set getLicences(Set<String> identityIds, Set<String> resourceIds) {
        // A HashSet, so equal values produced from different licences appear only once.
        Set values = new HashSet();
        Collection licences = find(identityIds, resourceIds);
        Iterator iterator = licences.iterator();

        while (iterator.hasNext()) {
            LicenceLocal licence = (LicenceLocal) iterator.next();

            if (meetsCriteria(licence)) {
                // createValue may return a Collection, whose elements are added one by one instead
                // of the collection itself.
                Object value = createValue(licence);

                if (value instanceof Collection) {
                    values.addAll((Collection) value);
                } else {
                    values.add(value);
                }
            }
        }

        return values;
    }

    /**
     * Returns the licence entities directly, skipping meetsCriteria and createValue.
     */
    public Set getLicenceObjects(Set<String> identityIds, Set<String> resourceIds) {
        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG,
                MessageFormat.format("getLicenceObjects({0},{1})",
                    identityIds, resourceIds));
        }

        Set values = new HashSet();
        values.addAll(find(identityIds, resourceIds));

        return values;
    }

    /**
     * Default accepts every licence; subclasses override to drop some.
     */
    protected boolean meetsCriteria(LicenceLocal licence) {
        return true;
    }

    /**
     * Default value is the licence id; an override may return a Collection, which getLicences
     * flattens.
     */
    protected Object createValue(LicenceLocal licence) {
        return licence.getId();
    }

    protected Collection find(Set<String> identityIds, Set<String> resourceIds) {
        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG,
                MessageFormat.format("find({0},{1})", identityIds, resourceIds));
        }

        // Padded 14 slots past the set size so the last batch can always read 15 slots. Example:
        // 20 resource ids give a 34-slot array; batches start at 0 and 15, and the second reads
        // slots 15 to 29, of which 20 to 29 are null.
        Object[] resIds = toArray(resourceIds, resourceIds.size() + 14);
        Object[] identIds = toArray(identityIds, identityIds.size() + 14);

        LicenceLocalHome home = getContext()
                                    .getLicenceLocalHome();
        // Results from all batch pairs are appended here unfiltered; duplicates are only merged
        // later if the caller puts them in a set.
        Collection licences = new ArrayList();

        // Handle up to 15 resources and identities at a time.
        for (int r = 0; r < resourceIds.size(); r += 15) {
            for (int i = 0; i < identityIds.size(); i += 15) {
                // A FinderException drops only this pair of batches; the loops go on, so the other
                // batches' licences are still returned.
                try {
                    // The four branches differ only in which finder and trailing arguments they
                    // use; all pass the same 15 identity and 15 resource slots, with unused slots
                    // as null.
                    if ((date == null) && (type == null)) {
                        licences.addAll(home.findByIdentityIdsResourceIds(
                                stringOrNull(identIds[i]),
                                stringOrNull(identIds[i + 1]),
                                stringOrNull(identIds[i + 2]),
                                stringOrNull(identIds[i + 3]),
                                stringOrNull(identIds[i + 4]),
                                stringOrNull(identIds[i + 5]),
                                stringOrNull(identIds[i + 6]),
                                stringOrNull(identIds[i + 7]),
                                stringOrNull(identIds[i + 8]),
                                stringOrNull(identIds[i + 9]),
                                stringOrNull(identIds[i + 10]),
                                stringOrNull(identIds[i + 11]),
                                stringOrNull(identIds[i + 12]),
                                stringOrNull(identIds[i + 13]),
                                stringOrNull(identIds[i + 14]),
                                stringOrNull(resIds[r]),
                                stringOrNull(resIds[r + 1]),
                                stringOrNull(resIds[r + 2]),
                                stringOrNull(resIds[r + 3]),
                                stringOrNull(resIds[r + 4]),
                                stringOrNull(resIds[r + 5]),
                                stringOrNull(resIds[r + 6]),
                                stringOrNull(resIds[r + 7]),
                                stringOrNull(resIds[r + 8]),
                                stringOrNull(resIds[r + 9]),
                                stringOrNull(resIds[r + 10]),
                                stringOrNull(resIds[r + 11]),
                                stringOrNull(resIds[r + 12]),
                                stringOrNull(resIds[r + 13]),
                                stringOrNull(resIds[r + 14]), AcsState.STATE_ENABLED));
                    } else if (date == null) {
                        // Type set and no date: the type finder, with the type before the state.
                        licences.addAll(home.findByIdentityIdsResourceIdsType(
                                stringOrNull(identIds[i]),
                                stringOrNull(identIds[i + 1]),
                                stringOrNull(identIds[i + 2]),
                                stringOrNull(identIds[i + 3]),
                                stringOrNull(identIds[i + 4]),
                                stringOrNull(identIds[i + 5]),
                                stringOrNull(identIds[i + 6]),
                                stringOrNull(identIds[i + 7]),
                                stringOrNull(identIds[i + 8]),
                                stringOrNull(identIds[i + 9]),
                                stringOrNull(identIds[i + 10]),
                                stringOrNull(identIds[i + 11]),
                                stringOrNull(identIds[i + 12]),
                                stringOrNull(identIds[i + 13]),
                                stringOrNull(identIds[i + 14]),
                                stringOrNull(resIds[r]),
                                stringOrNull(resIds[r + 1]),
                                stringOrNull(resIds[r + 2]),
                                stringOrNull(resIds[r + 3]),
                                stringOrNull(resIds[r + 4]),
                                stringOrNull(resIds[r + 5]),
                                stringOrNull(resIds[r + 6]),
                                stringOrNull(resIds[r + 7]),
                                stringOrNull(resIds[r + 8]),
                                stringOrNull(resIds[r + 9]),
                                stringOrNull(resIds[r + 10]),
                                stringOrNull(resIds[r + 11]),
                                stringOrNull(resIds[r + 12]),
                                stringOrNull(resIds[r + 13]),
                                stringOrNull(resIds[r + 14]), type, AcsState.STATE_ENABLED));
                    } else if (type == null) {
                        // Date set and no type: the id finder overload with the date after the
                        // state.
                        licences.addAll(home.findByIdentityIdsResourceIds(
                                stringOrNull(identIds[i]),
                                stringOrNull(identIds[i + 1]),
                                stringOrNull(identIds[i + 2]),
                                stringOrNull(identIds[i + 3]),
                                stringOrNull(identIds[i + 4]),
                                stringOrNull(identIds[i + 5]),
                                stringOrNull(identIds[i + 6]),
                                stringOrNull(identIds[i + 7]),
                                stringOrNull(identIds[i + 8]),
                                stringOrNull(identIds[i + 9]),
                                stringOrNull(identIds[i + 10]),
                                stringOrNull(identIds[i + 11]),
                                stringOrNull(identIds[i + 12]),
                                stringOrNull(identIds[i + 13]),
                                stringOrNull(identIds[i + 14]),
                                stringOrNull(resIds[r]),
                                stringOrNull(resIds[r + 1]),
                                stringOrNull(resIds[r + 2]),
                                stringOrNull(resIds[r + 3]),
                                stringOrNull(resIds[r + 4]),
                                stringOrNull(resIds[r + 5]),
                                stringOrNull(resIds[r + 6]),
                                stringOrNull(resIds[r + 7]),
                                stringOrNull(resIds[r + 8]),
                                stringOrNull(resIds[r + 9]),
                                stringOrNull(resIds[r + 10]),
                                stringOrNull(resIds[r + 11]),
                                stringOrNull(resIds[r + 12]),
                                stringOrNull(resIds[r + 13]),
                                stringOrNull(resIds[r + 14]), AcsState.STATE_ENABLED, date));
                    } else {
                        // Both set: the type finder with type, state and then date.
                        licences.addAll(home.findByIdentityIdsResourceIdsType(
                                stringOrNull(identIds[i]),
                                stringOrNull(identIds[i + 1]),
                                stringOrNull(identIds[i + 2]),
                                stringOrNull(identIds[i + 3]),
                                stringOrNull(identIds[i + 4]),
                                stringOrNull(identIds[i + 5]),
                                stringOrNull(identIds[i + 6]),
                                stringOrNull(identIds[i + 7]),
                                stringOrNull(identIds[i + 8]),
                                stringOrNull(identIds[i + 9]),
                                stringOrNull(identIds[i + 10]),
                                stringOrNull(identIds[i + 11]),
                                stringOrNull(identIds[i + 12]),
                                stringOrNull(identIds[i + 13]),
                                stringOrNull(identIds[i + 14]),
                                stringOrNull(resIds[r]),
                                stringOrNull(resIds[r + 1]),
                                stringOrNull(resIds[r + 2]),
                                stringOrNull(resIds[r + 3]),
                                stringOrNull(resIds[r + 4]),
                                stringOrNull(resIds[r + 5]),
                                stringOrNull(resIds[r + 6]),
                                stringOrNull(resIds[r + 7]),
                                stringOrNull(resIds[r + 8]),
                                stringOrNull(resIds[r + 9]),
                                stringOrNull(resIds[r + 10]),
                                stringOrNull(resIds[r + 11]),
                                stringOrNull(resIds[r + 12]),
                                stringOrNull(resIds[r + 13]),
                                stringOrNull(resIds[r + 14]), type, AcsState.STATE_ENABLED,
                                date));
                    }
                } catch (FinderException findE) {
                }
            }
        }

        return licences;
    }

    /**
     * Copies elements in the set's iteration order into a new array; any slots beyond the set's
     * size stay null.
     */
    protected static Object[] toArray(Set set, int arraySize) {
        Object[] array = new Object[arraySize];
        Iterator iter = set.iterator();

        // Stops at whichever runs out first, so a set larger than arraySize is cut short rather
        // than overflowing the array.
        for (int i = 0; (i < array.length) && iter.hasNext(); i++) {
            array[i] = iter.next();
        }

        return array;
    }

    protected static String stringOrNull(Object obj) {
        // Converts an id to lowercase text; null padding slots stay null, so the finders receive
        // null for empty positions.
        return (obj != null) ? obj.toString()
                                  .toLowerCase() : null;
    }
}
