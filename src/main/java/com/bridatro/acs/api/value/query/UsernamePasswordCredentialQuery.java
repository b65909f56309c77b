/*
 * Matches credentials by username, password characters and the inherited context. The password is
 * kept as a private char array that is copied on every set and get, so callers never share it.
 */
package com.bridatro.acs.api.value.query;

import java.util.Arrays;

/**
 * Username/password credential query
 *
 */
public class UsernamePasswordCredentialQuery extends CredentialQuery {
    /**
     * Shared default for a query with no password. It is never written to, because setPassword
     * replaces the reference with a new array.
     */
    private static final char EMPTY_PASSWORD[] = new char[0];

    private String username = null;
    private char password[] = EMPTY_PASSWORD;

    public UsernamePasswordCredentialQuery() {
        // EMPTY
    }

    public boolean equals(Object o) {
        if (o != null && o.getClass().equals(UsernamePasswordCredentialQuery.class)) {
        	UsernamePasswordCredentialQuery other = (UsernamePasswordCredentialQuery) o;
            return equalsIgnoreCase(username, other.username) && Arrays.equals(password, other.password)
                    && equals(getContext(), other.getContext());
        }
        return false;
    }

    public int hashCode() {
        int h = 31;
        // Lowercasing here gives usernames that differ only in case the same hash.
        h = h * 17 + (username == null ? 0 : username.toLowerCase().hashCode());
        h = h * 17 + Arrays.hashCode(password);
        h = h * 17 + (getContext() == null ? 0 : getContext().hashCode());
        return h;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(char password[]) {
        // A null array throws NullPointerException here, while an empty one stores a new
        // zero-length copy.
        this.password = new char[password.length];
        System.arraycopy(password, 0, this.password, 0, password.length);
    }

    public char[] getPassword() {
        char p[] = new char[password.length];
        System.arraycopy(password, 0, p, 0, password.length);
        return p;
    }
}
