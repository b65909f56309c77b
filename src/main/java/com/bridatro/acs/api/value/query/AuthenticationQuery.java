package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.IdentityService;
import com.bridatro.acs.api.value.Identity;
import com.bridatro.acs.api.value.Login;

import java.rmi.RemoteException;
import java.util.Set;

/**
 * Selects identities by a Login template and an Identity template. Neither template is ever null,
 * so equals and hashCode need no null checks.
 */
public class AuthenticationQuery implements IdentityQuery {
    private Login login = new Login();
    private Identity identity = new Identity();
    private boolean lenient = false;

    public AuthenticationQuery() {
    }

    @Override
    public String toString() {
        return String.format("%s[login=%s,identity=%s,lenient=%s]", AuthenticationQuery.class.getName(), this.login, this.identity, this.lenient);
    }

    @Override
    public boolean equals(Object o) {
        // The class must match exactly, so a subclass instance is never equal to this one, even
        // with the same fields.
        if (o == null || !o.getClass().equals(AuthenticationQuery.class)) {
            return false;
        }

        AuthenticationQuery other = (AuthenticationQuery) o;
        return ((this.lenient == other.lenient) && (this.login.equals(other.login)) && (this.identity.equals(other.identity)));
    }

    @Override
    public int hashCode() {
        int h = 31;
        // The lenient flag enters the hash first: true gives 31*17+1 = 528 and false gives 527
        // before the templates are added.
        h = h * 17 + (this.lenient ? 1 : 0);
        h = h * 17 + this.login.hashCode();
        h = h * 17 + this.identity.hashCode();
        return h;
    }

    /**
     * @see #setLoginQuery setLoginQuery
     */
    public void setQuery(Login login) {
        this.setLoginQuery(login);
    }

    /**
     * @see #getLoginQuery getLoginQuery
     */
    public Login getQuery() {
        return this.getLoginQuery();
    }

    /**
     * Set the Login to be used to select identities during the query.  Template
     * values can be used.  See
     * {@link com.bridatro.acs.api.value.query QueryValueHelper} for more details.
     *
     * @param login Login to use for query.
     */
    public void setLoginQuery(Login login) {
        // A null argument becomes an empty Login, which keeps the non-null rule that equals and
        // hashCode rely on.
        if (login == null) { login = new Login(); }
        this.login = login;
    }

    /**
     * Get the Login used as the query template.
     *
     * @return Login used in query.
     */
    public Login getLoginQuery() {
        // Returns the held template itself, not a copy.
        return this.login;
    }

    /**
     * Set the Identity to be used to select identities during the query.  Template
     * values can be used.  See
     * {@link com.bridatro.acs.api.value.query QueryValueHelper} for more details.
     *
     * @param identity Identity to use for query.
     */
    public void setIdentityQuery(Identity identity) {
        // A null argument becomes an empty Identity, as in setLoginQuery.
        if (identity == null) { identity = new Identity(); }
        this.identity = identity;
    }

    /**
     * Get the Identity used as the query template.
     *
     * @return Identity used in query.
     */
    public Identity getIdentityQuery() {
        return this.identity;
    }

    /**
     * Indicate that a 'lenient' query should be executed.
     *
     * @param lenient Indicate if the query should be lenient.
     */
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    /**
     * Check to see if the resulting Identity query is 'lenient'
     */
    public boolean isLenient() {
        return this.lenient;
    }

    /**
     * Run the query against the given IdentityService.
     *
     * @param ctx IdentityService to query.
     * @return Set containing zero or more Identity objects.
     */
    public Set<Identity> query(IdentityService ctx) throws RemoteException {
        // The returned set comes straight from the service.
        return ctx.query(this);
    }
}
