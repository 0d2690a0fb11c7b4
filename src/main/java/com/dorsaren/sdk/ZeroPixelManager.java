/*
 * Sends a one-off GET to a configured pixel address without blocking the caller, adding a varying
 * query value to each request, and ignores the outcome. The client and address are fixed at
 * construction.
 */
package com.dorsaren.sdk;

import android.net.Uri;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class ZeroPixelManager {
    private OkHttpClient client;
    private Uri pixelUri;

    ZeroPixelManager(OkHttpClient client, Uri pixelUri) {
        this.client = client;
        this.pixelUri = pixelUri;
    }

    void sendPixel() {
        // A null or Uri.EMPTY address turns the call into a no-op, so nothing is queued.
        if (pixelUri == null || pixelUri.equals(Uri.EMPTY)) return;
        // timestamp plus a random offset keeps the pixel request from being cached
        String randString = Long.toString((long) (new Date().getTime() + Math.ceil(Math.random() * 10000)));

        // The appended value is the current time in ms plus 0 to 10000. For example, at 5000 ms
        // with a random draw of 0.42 it is 5000 + 4200 = 9200.
        Uri uri = pixelUri.buildUpon()
                .appendQueryParameter("", randString)
                .build();

        Request request = new Request.Builder().url(uri.toString()).get().build();
        // enqueue returns at once, and OkHttp runs the callbacks on its own dispatcher threads.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new StringBuilder().append("Zero pixel stat failed. Msg: ").append(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response hands its connection back to the client.
                response.close();
            }
        });
    }
}
