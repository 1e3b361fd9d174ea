package com.example.myapplication;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.functions.Function1;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the request to each candidate endpoint in turn, starting with the active one.
 */
final class FallbackInterceptor implements Interceptor {
    private final EndpointManager endpointManager;
    private final Function1 onAttemptChanged;

    public FallbackInterceptor(EndpointManager endpointManager, Function1 onAttemptChanged) {
        endpointManager.getClass();
        onAttemptChanged.getClass();
        this.endpointManager = endpointManager;
        this.onAttemptChanged = onAttemptChanged;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        try {
            chain.getClass();
            Interceptor.Chain interceptorChain = chain;
            Request originalRequest = interceptorChain.request();
            List<EndpointConfig> candidates = this.endpointManager.getCandidates();
            IOException lastError = null;
            int attempt = 0;
            for (Object obj : candidates) {
                int nextAttempt = attempt + 1;
                EndpointConfig endpoint = (EndpointConfig) obj;
                String urlString = endpoint.getUrl();
                urlString.getClass();
                HttpUrl newUrl = HttpUrl.get(urlString);
                String newHost = newUrl.host();
                Function1 attemptListener = this.onAttemptChanged;
                StringBuilder sb = new StringBuilder("Подключение: ");
                sb.append(endpoint.getLabel());
                sb.append(" сервер (");
                sb.append(newHost);
                sb.append(")   •   Ожидание ответа БД...");
                // The listener hears about each endpoint before the request to it is sent.
                attemptListener.invoke(sb.toString());
                // Same request, moved to the scheme, host and port of this endpoint.
                HttpUrl.Builder builder = originalRequest.url().newBuilder();
                builder.scheme(newUrl.scheme());
                builder.host(newHost);
                builder.port(newUrl.port());
                HttpUrl rebuiltUrl = builder.build();
                Request.Builder requestBuilder = originalRequest.newBuilder();
                requestBuilder.url(rebuiltUrl);
                Request newRequest = requestBuilder.build();
                // lastIndex is compared with the zero-based attempt count to spot the final
                // candidate.
                int lastIndex = candidates.size() - 1;
                try {
                    // Lets the compiler accept the catch of the undeclared IOException.
                    if (false) {
                        throw (IOException) null;
                    }
                    boolean isLast = attempt == lastIndex;
                    Response response = interceptorChain.proceed(newRequest);
                    // Any code under 500, 4xx included, counts as success and makes this endpoint
                    // the active one.
                    if (response.code() < 500) {
                        this.endpointManager.markWorking(endpoint);
                        return response;
                    }
                    // The last endpoint's 5xx response is returned instead of thrown away. Earlier
                    // ones are closed before the next try.
                    if (isLast) {
                        return response;
                    }
                    Log.w("API_FALLBACK", "" + endpoint.getUrl() + " вернул HTTP " + response.code() + ", пробуем следующее зеркало");
                    response.close();
                } catch (IOException e) {
                    // An I/O error moves on to the next endpoint; only the latest error is kept.
                    lastError = e;
                    Log.w("API_FALLBACK", "Ошибка на " + endpoint.getUrl() + ":" + lastError.getMessage());
                }
                attempt = nextAttempt;
            }
            // Null only when there were no candidates, since a last 5xx is returned above.
            if (lastError == null) {
                lastError = new IOException("Все серверы бэкенда недоступны");
            }
            throw lastError;
        } catch (Throwable thrown) {
            // Rethrows unchanged so the I/O error reaches the caller as is.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
