/*
 * Creates the Acs bean through its home looked up over remoteLookup, inserts an identity with that
 * remote bean, and reads the name back through acs().
 */
package com.lanbevio.acs;

import static com.lanbevio.acs.AcsTestSupport.acs;
import static com.lanbevio.acs.AcsTestSupport.data;
import static com.lanbevio.acs.AcsTestSupport.remoteLookup;
import static com.lanbevio.acs.AcsTestSupport.unique;
import static org.junit.Assert.assertEquals;

import com.lanbevio.acs.core.IdentityCommandImpl;
import com.lanbevio.acs.core.interfaces.Acs;
import com.lanbevio.acs.core.interfaces.AcsHome;

import org.junit.Test;

/** The start: the container, remotable as Start.main makes it, serves a remote client over ejbd://localhost:4201. */
public class StartTest {

    @Test
    public void remoteClientReachesAcsOverEjbd() throws Exception {
        // create on the home gives the remote Acs bean.
        Acs remote = ((AcsHome) remoteLookup(AcsHome.JNDI_NAME)).create();
        String name = unique("Remote");
        String id = remote.insertIdentity(data("name", name, "type", "institution"), new IdentityCommandImpl());
        assertEquals(name, acs().getIdentity(id, false).getName());
    }
}
