/*
 * OkHttp interceptor that sends each request to the endpoints in EndpointManager's order until one
 * answers below HTTP 500. Before each attempt the callback receives a status text naming the
 * endpoint and its host. A success calls markWorking, so later requests start from that endpoint.
 */
package com.example.myapplication;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class FallbackInterceptor implements Interceptor {
    private final EndpointManager endpointManager;
    private final Function1<String, Unit> onAttemptChanged;

    public FallbackInterceptor(EndpointManager endpointManager, Function1<String, Unit> onAttemptChanged) {
        endpointManager.getClass();
        onAttemptChanged.getClass();
        this.endpointManager = endpointManager;
        this.onAttemptChanged = onAttemptChanged;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        chain.getClass();
        Request originalRequest = chain.request();
        List<EndpointConfig> candidates = this.endpointManager.getCandidates();
        IOException lastError = null;
        int attempt = 0;
        for (EndpointConfig endpoint : candidates) {
            // HttpUrl.get throws IllegalArgumentException for a malformed endpoint URL, and that
            // exception propagates out of intercept.
            HttpUrl newUrl = HttpUrl.get(endpoint.getUrl());
            String newHost = newUrl.host();
            this.onAttemptChanged.invoke("Подключение: " + endpoint.getLabel() + " сервер (" + newHost
                    + ")   •   Ожидание ответа БД...");
            // Same request, moved to the scheme, host and port of this endpoint.
            HttpUrl rebuiltUrl = originalRequest.url().newBuilder()
                    .scheme(newUrl.scheme()).host(newHost).port(newUrl.port()).build();
            Request newRequest = originalRequest.newBuilder().url(rebuiltUrl).build();
            int lastIndex = candidates.size() - 1;
            try {
                boolean isLast = attempt == lastIndex;
                Response response = chain.proceed(newRequest);
                // Any status below 500, including 4xx, counts as the endpoint working and is
                // returned as is.
                if (response.code() < 500) {
                    this.endpointManager.markWorking(endpoint);
                    return response;
                }
                // A 5xx from the last candidate is returned rather than thrown, so the caller
                // still gets the server's response.
                if (isLast) {
                    return response;
                }
                Log.w("API_FALLBACK", endpoint.getUrl() + " вернул HTTP " + response.code() + ", пробуем следующее зеркало");
                // OkHttp rejects a further proceed call while an earlier response is still open,
                // so the response is closed here.
                response.close();
            } catch (IOException e) {
                // Connection failures are logged and the loop moves on; only the most recent one
                // is kept.
                lastError = e;
                Log.w("API_FALLBACK", "Ошибка на " + endpoint.getUrl() + ":" + lastError.getMessage());
            }
            attempt++;
        }
        if (lastError == null) {
            // Reached only with no candidates, because a last attempt either returns its response
            // or sets lastError.
            lastError = new IOException("Все серверы бэкенда недоступны");
        }
        throw lastError;
    }
}
