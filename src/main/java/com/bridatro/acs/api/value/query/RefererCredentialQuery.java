package com.bridatro.acs.api.value.query;

public class RefererCredentialQuery extends CredentialQuery {
    private String url = null;

    public RefererCredentialQuery() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !o.getClass().equals(RefererCredentialQuery.class)) {
            return false;
        }

        RefererCredentialQuery other = (RefererCredentialQuery) o;
        // The URL compares ignoring case, but the context compares exactly.
        return ((this.equalsIgnoreCase(this.url, other.url)) && (this.equals(this.getContext(), other.getContext())));
    }

    @Override
    public int hashCode() {
        // case-folded per character so URLs equal ignoring case hash alike
        int urlHash = 0;
        if (this.url != null) {
            for (char c : this.url.toCharArray()) {
                // 'A' and 'a' both contribute 'a' to the hash, so it agrees with equalsIgnoreCase
                // in equals.
                urlHash = 31 * urlHash + Character.toLowerCase(Character.toUpperCase(c));
            }
        }
        int h = 31;
        h = h * 17 + urlHash;
        h = h * 17 + (this.getContext() == null ? 0 : this.getContext().hashCode());
        return h;
    }

    /**
     * Set the URL of the referer.
     *
     * @param url URL to set.
     */
    public void setReferer(String url) {
        this.url = url;
    }

    /**
     * Get the URL of the referer.
     */
    public String getReferer() {
        return this.url;
    }
}
