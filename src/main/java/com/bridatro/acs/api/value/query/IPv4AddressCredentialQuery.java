/*
 * Identity query that selects by an IPv4 address, held as four ints, together with the inherited
 * context. The address is copied on the way in and on the way out, so outside code cannot change
 * the stored array. Equality and hashing compare the four values and the context.
 */
package com.bridatro.acs.api.value.query;

import java.text.MessageFormat;
import java.util.Arrays;

public class IPv4AddressCredentialQuery extends CredentialQuery {
    /**
     * Holds {0,0,0,0} until setIpAddress is called.
     */
    private int[] ip = new int[4];

    public IPv4AddressCredentialQuery() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !o.getClass().equals(IPv4AddressCredentialQuery.class)) {
            return false;
        }

        IPv4AddressCredentialQuery other = (IPv4AddressCredentialQuery) o;
        return ((Arrays.equals(this.ip, other.ip)) && (this.equals(this.getContext(), other.getContext())));
    }

    @Override
    public int hashCode() {
        int h = 31;
        h = h * 17 + (this.ip == null ? 0 : Arrays.hashCode(this.ip));
        h = h * 17 + (this.getContext() == null ? 0 : this.getContext().hashCode());
        return h;
    }

    /**
     * Set the IPv4 address.
     *
     * @param address IPv4 address as an array of 4 integers.
     */
    public void setIpAddress(int[] address) {
        // Only the length is checked: {10,0,0,1} is copied element by element, while a
        // three-element array throws before anything is stored.
        if (address.length != 4) {
            throw new IllegalArgumentException(MessageFormat.format("invalid IP address: {0}", Arrays.toString(address)));
        }
        System.arraycopy(address, 0, this.ip, 0, this.ip.length);
    }

    /**
     * Get a copy of the IPv4 address as an array of 4 integers.
     */
    public int[] getIpAddress() {
        // Returns a new array, so edits by the caller leave this query's address untouched.
        int[] copy = new int[4];
        System.arraycopy(this.ip, 0, copy, 0, this.ip.length);
        return copy;
    }
}
