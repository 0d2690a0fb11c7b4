/*
 * Tests with Robolectric and a local MockWebServer that ZeroPixelManager.sendPixel issues one GET
 * for its pixel URI and then releases the response, and that a null or empty URI sends nothing.
 * JUnit builds a new test instance, and so a new server, for each test, and start and stop run
 * before and after it.
 */
package com.dorsaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZeroPixelManagerTest
{
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception
    {
        server.start();
    }

    @After
    public void stop() throws Exception
    {
        server.shutdown();
    }

    @Test
    public void sendPixelGetsThePixelKeepingItsQueryWithACacheBuster() throws Exception
    {
        server.enqueue(new MockResponse().setBody("GIF89a"));
        Uri pixel = Uri.parse(server.url("/stat/pixel.gif?campaign=7").toString());

        OkHttpClient client = new OkHttpClient();
        new ZeroPixelManager(client, pixel).sendPixel();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        // The path must keep the original query and add a parameter with an empty name and a
        // digits-only value, such as campaign=7&=12345; the path itself is the failure message.
        assertTrue(request.getPath(), request.getPath().matches("/stat/pixel\\.gif\\?campaign=7&=\\d+"));
        // The response is closed, so its connection goes back to the pool.
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 s, because the connection may go back to the pool only
        // after the request has been recorded.
        while (client.connectionPool().idleConnectionCount() == 0 && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        assertEquals(1, client.connectionPool().idleConnectionCount());
    }

    @Test
    public void noPixelUriSendsNothing() throws Exception
    {
        new ZeroPixelManager(new OkHttpClient(), null).sendPixel();
        new ZeroPixelManager(new OkHttpClient(), Uri.EMPTY).sendPixel();

        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        assertEquals(0, server.getRequestCount());
    }
}
