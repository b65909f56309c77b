package com.lanbevio.acs.core;

import java.util.Set;

/**
 * Interface declaration for resource licence commands
 */
public interface ResourceLicenceCommand extends Command {
    /**
     * Retrieves the licence attributes for the specified identity and resource.
     *
     * @param identityId the identity id to use.
     * @param resourceId the resource id to use.
     * @return a Set of <b>Object</b> representing the licence for the specified identity and
     *         resource.
     */
    public Set getLicences(String identityId, String resourceId);

    /**
     * Retrieves the licence attributes for each identity and the resource.
     *
     * @param identityIds the set of <b>String</b> representing the identity ids.
     * @param resourceId the resource id to use.
     * @return a Set of <b>Object</b> representing the identity id, resource id and licence
     *         attributes for each identity and the resource.
     */
    public Set getLicences(Set<String> identityIds, String resourceId);

    /**
     * Retrieves the licence attributes for each of the resources.
     *
     * @param identityIds the set of <b>String</b> representing the identity ids.
     * @param resourceIds the set of <b>String</b> representing the resource ids.
     * @return a Set of <b>Object</b> representing the identity id, resource id and licence
     *         attributes for each identity and resource.
     */
    public Set getLicences(Set<String> identityIds, Set<String> resourceIds);
}
