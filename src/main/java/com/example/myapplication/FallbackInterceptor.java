package com.example.myapplication;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import unnamed.ChainImpl;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.InterceptorChain;
import unnamed.ParsedUrl;
import unnamed.RequestBuilder;
import unnamed.RequestInterceptor;
import unnamed.SingleArgFunction;
import unnamed.UrlBuilder;

/**
 * Sends the request to each candidate endpoint in turn, starting with the active one.
 */
final class FallbackInterceptor implements RequestInterceptor {
    private final EndpointManager endpointManager;
    private final SingleArgFunction onAttemptChanged;

    public FallbackInterceptor(EndpointManager endpointManager, SingleArgFunction onAttemptChanged) {
        endpointManager.getClass();
        onAttemptChanged.getClass();
        this.endpointManager = endpointManager;
        this.onAttemptChanged = onAttemptChanged;
    }

    @Override
    public HttpResponse intercept(InterceptorChain chain) {
        try {
            chain.getClass();
            ChainImpl interceptorChain = (ChainImpl) chain;
            HttpRequest originalRequest = interceptorChain.request;
            List<EndpointConfig> candidates = this.endpointManager.getCandidates();
            IOException lastError = null;
            int attempt = 0;
            for (Object obj : candidates) {
                int nextAttempt = attempt + 1;
                EndpointConfig endpoint = (EndpointConfig) obj;
                String urlString = endpoint.getUrl();
                urlString.getClass();
                UrlBuilder urlBuilder = new UrlBuilder();
                urlBuilder.parse(null, urlString);
                ParsedUrl newUrl = urlBuilder.build();
                String newHost = newUrl.host;
                SingleArgFunction attemptListener = this.onAttemptChanged;
                StringBuilder sb = new StringBuilder("Подключение: ");
                sb.append(endpoint.getLabel());
                sb.append(" сервер (");
                sb.append(newHost);
                sb.append(")   •   Ожидание ответа БД...");
                // The listener hears about each endpoint before the request to it is sent.
                attemptListener.invoke(sb.toString());
                // Same request, moved to the scheme, host and port of this endpoint.
                UrlBuilder builder = originalRequest.url.newBuilder();
                builder.scheme(newUrl.scheme);
                builder.host(newHost);
                builder.port(newUrl.port);
                ParsedUrl rebuiltUrl = builder.build();
                RequestBuilder requestBuilder = originalRequest.newBuilder();
                requestBuilder.url = rebuiltUrl;
                HttpRequest newRequest = requestBuilder.build();
                // lastIndex is compared with the zero-based attempt count to spot the final
                // candidate.
                int lastIndex = candidates.size() - 1;
                try {
                    // Lets the compiler accept the catch of the undeclared IOException.
                    if (false) {
                        throw (IOException) null;
                    }
                    boolean isLast = attempt == lastIndex;
                    HttpResponse response = interceptorChain.proceed(newRequest);
                    // Any code under 500, 4xx included, counts as success and makes this endpoint
                    // the active one.
                    if (response.code < 500) {
                        this.endpointManager.markWorking(endpoint);
                        return response;
                    }
                    // The last endpoint's 5xx response is returned instead of thrown away. Earlier
                    // ones are closed before the next try.
                    if (isLast) {
                        return response;
                    }
                    Log.w("API_FALLBACK", "" + endpoint.getUrl() + " вернул HTTP " + response.code + ", пробуем следующее зеркало");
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
