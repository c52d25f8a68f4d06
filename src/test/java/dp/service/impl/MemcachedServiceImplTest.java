/*
 * Starts an in-process jmemcached daemon on a free local port, registers an XMemcached client and
 * MemcachedServiceImpl in a small annotation context, and checks set, get, del and expiry through
 * the MemcachedService interface. The client is registered before refresh, so it is already there
 * when the context creates MemcachedServiceImpl. stop shuts the client down before the context
 * closes and the daemon stops.
 */
package dp.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.thimbleware.jmemcached.CacheImpl;
import com.thimbleware.jmemcached.Key;
import com.thimbleware.jmemcached.LocalCacheElement;
import com.thimbleware.jmemcached.MemCacheDaemon;
import com.thimbleware.jmemcached.storage.hash.ConcurrentLinkedHashMap;

import dp.service.MemcachedService;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class MemcachedServiceImplTest {
    private static MemCacheDaemon<LocalCacheElement> daemon;
    private static AnnotationConfigApplicationContext context;

    @BeforeClass
    public static void start() throws Exception {
        int port;
        // Binding a ServerSocket to port 0 asks the OS for a free port; try-with-resources closes
        // the socket at once, so the daemon can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // FIFO store limited to 1000 entries and 1 << 20 = 1,048,576 bytes, enough for the two
        // keys used.
        daemon = new MemCacheDaemon<>(new CacheImpl(ConcurrentLinkedHashMap.<Key, LocalCacheElement>create(
                ConcurrentLinkedHashMap.EvictionPolicy.FIFO, 1000, 1 << 20)));
        daemon.setAddr(new InetSocketAddress("127.0.0.1", port));
        daemon.start();
        // The address string uses the same host and port the daemon was bound to.
        MemcachedClient client = new XMemcachedClientBuilder("127.0.0.1:" + port).build();
        context = new AnnotationConfigApplicationContext();
        context.registerBean(MemcachedClient.class, () -> client);
        context.registerBean(MemcachedServiceImpl.class);
        // refresh creates the beans; getBean before it would fail.
        context.refresh();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The client closes its connection while the server is still up.
        context.getBean(MemcachedClient.class).shutdown();
        context.close();
        daemon.stop();
    }

    @Test
    public void setGetDelAndExpire() throws Exception {
        // Fetched by interface, which MemcachedServiceImpl implements.
        MemcachedService memcached = context.getBean(MemcachedService.class);
        memcached.set("k1", "值");
        assertEquals("值", memcached.get("k1"));
        memcached.del("k1");
        assertNull(memcached.get("k1"));
        // An expiry of 1 second for k2; k1 above used the service's default.
        memcached.set("k2", 42, 1);
        assertEquals(42, memcached.get("k2"));
        // Waits 2.1 s, past two whole seconds, because memcached counts expiry in whole seconds.
        Thread.sleep(2100);
        assertNull(memcached.get("k2"));
    }
}
