/*
 * Identity query that selects by an external ID together with the context inherited from
 * CredentialQuery; running it passes this object to IdentityService.query.
 */
package com.bridatro.acs.api.value.query;

public class ExternalIdCredentialQuery extends CredentialQuery {
    private String extId = null;

    public ExternalIdCredentialQuery() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !o.getClass().equals(ExternalIdCredentialQuery.class)) {
            return false;
        }

        ExternalIdCredentialQuery other = (ExternalIdCredentialQuery) o;
        // Both fields compare exactly, case included, and null equals only null; hashCode uses the
        // same two fields, so equal queries hash alike.
        return ((this.equals(this.extId, other.extId)) && (this.equals(this.getContext(), other.getContext())));
    }

    @Override
    public int hashCode() {
        int h = 31;
        h = h * 17 + (this.extId == null ? 0 : this.extId.hashCode());
        h = h * 17 + (this.getContext() == null ? 0 : this.getContext().hashCode());
        return h;
    }

    /**
     * Set the external ID
     */
    public void setExternalId(String id) {
        extId = id;
    }

    /**
     * Get the external ID
     */
    public String getExternalId() {
        return extId;
    }
}
