package com.lanbevio.acs;

import static com.lanbevio.acs.AcsTestSupport.acs;
import static com.lanbevio.acs.AcsTestSupport.data;
import static com.lanbevio.acs.AcsTestSupport.unique;
import static org.junit.Assert.assertEquals;

import com.lanbevio.acs.core.IdentityCommandImpl;
import com.lanbevio.acs.core.interfaces.Acs;
import com.lanbevio.acs.core.interfaces.AcsHome;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

/** The start: the container, remotable as Start.main makes it, serves a remote client over ejbd://localhost:4201. */
public class StartJobTest {

    @Test
    public void remoteClientReachesAcsOverEjbd() throws Exception {
        Acs local = acs();
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
        p.put(Context.PROVIDER_URL, "ejbd://localhost:4201");
        Acs remote = ((AcsHome) new InitialContext(p).lookup(AcsHome.JNDI_NAME)).create();
        String name = unique("Remote");
        String id = remote.insertIdentity(data("name", name, "type", "institution"), new IdentityCommandImpl());
        assertEquals(name, local.getIdentity(id, false).getName());
    }
}
