/*
 * Unit tests for EventCache: a direct trace of its keep-then-flush rule, and a round trip through
 * HttpSender where a failed batch must be cached again. The second test sends to a port that
 * refuses connections and relies on HttpSender reporting that failure back to the cache.
 */
package com.garbelor.event;

import com.garbelor.event.http.HttpSender;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vip.garbelor.naicha.HostDevice;

import static org.junit.Assert.assertEquals;

public class EventCacheTest {

    @Test
    public void keptEventsGoJoinedOnceWithTheNextAnswer() {
        List<String> sent = new ArrayList<>();
        // Records every batch the cache hands to its upload target.
        EventCache cache = new EventCache(sent::add);
        // A success with nothing cached sends nothing.
        cache.onCallback(true, "x");
        assertEquals(List.of(), sent);

        cache.onCallback(false, "a");
        cache.onCallback(false, "b");
        cache.onCallback(true, "c");
        cache.onCallback(true, "d");
        // "c" and "d" succeeded, so only the two kept payloads are sent, in one batch.
        assertEquals(List.of("a,b"), sent);
    }

    @Test
    public void batchWhosePostFailsIsKeptAgain() throws Exception {
        // A port with no listener, so the sender's request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            HostDevice.proxyTo(closed.getLocalPort());
        }
        List<String> resent = Collections.synchronizedList(new ArrayList<>());
        EventCache cache = new EventCache(resent::add);
        // The sender is built with a null context.
        HttpSender sender = new HttpSender(null);
        sender.setCache(cache);

        sender.sendEvent("a");
        // Keeps reporting successes for up to five seconds until the failed "a" is back in the
        // cache and gets flushed.
        for (int i = 0; i < 50 && resent.isEmpty(); i++) {
            Thread.sleep(100);
            cache.onCallback(true, "next");
        }
        // Only "a" is resent; the succeeding "next" is never cached.
        assertEquals(List.of("a"), resent);
    }
}
