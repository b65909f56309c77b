package com.lanbevio.acs;

import static com.lanbevio.acs.AcsTestSupport.identityService;
import static com.lanbevio.acs.AcsTestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridatro.acs.api.IdentityService;
import com.bridatro.acs.api.util.DelegatingIdentityService;
import com.bridatro.acs.api.value.Identity;
import com.bridatro.acs.api.value.Login;
import com.bridatro.acs.api.value.UsernameInUseException;

import org.junit.Test;

public class IdentityServiceJobsTest {

    static IdentityService service() throws Exception {
        DelegatingIdentityService d = new DelegatingIdentityService();
        d.setDelegate(identityService());
        return d;
    }

    @Test
    public void probe() throws Exception {
        IdentityService s = service();
        Identity i = new Identity();
        i.setName("Ann");
        i.setType("person");
        i = s.addIdentity(i, "tester");
        System.out.println("ADDED " + i);
        Login l = new Login();
        l.setContext("web");
        l.setUsername(unique("ann"));
        Login added = s.addLogin(i, l, "tester");
        System.out.println("LOGIN " + added);
        try {
            s.addLogin(i, l, "tester");
            fail();
        } catch (Throwable e) {
            System.out.println("CAUGHT " + e.getClass() + " " + e.getMessage() + " cause " + e.getCause());
        }
    }
}
