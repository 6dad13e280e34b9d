package cn.jiguang.dns;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xbill.DNS.ResolverConfig;

// J28: the SRV query is built and sent to the configured DNS servers; here the only server is this machine and the
// name is a localhost one, so nothing leaves the machine and the lookup ends with an empty set. A bad name is no query.
@RunWith(RobolectricTestRunner.class)
public class DnsResolverTest {

    @After
    public void restore() {
        System.clearProperty("dns.server");
        ResolverConfig.refresh();
    }

    @Test
    public void srvLookupAgainstLoopbackOnly() {
        System.setProperty("dns.server", "127.0.0.1");
        ResolverConfig.refresh();
        assertTrue(DnsResolver.queryDns("_im._tcp.localhost").isEmpty());
        assertNull(DnsResolver.queryDns("a".repeat(64) + ".localhost"));
    }
}
