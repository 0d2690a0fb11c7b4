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
        server.enqueue(new MockResponse());
        Uri pixel = Uri.parse(server.url("/stat/pixel.gif?campaign=7").toString());

        new ZeroPixelManager(new OkHttpClient(), pixel).sendPixel();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        assertTrue(request.getPath(), request.getPath().matches("/stat/pixel\\.gif\\?campaign=7&=\\d+"));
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
