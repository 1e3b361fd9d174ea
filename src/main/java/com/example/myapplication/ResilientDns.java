/*
 * DNS resolver for OkHttp that asks a list of labelled resolvers in order and returns the first
 * non-empty address list. Failures are logged with the resolver's label, and when no resolver
 * yields addresses the last failure is thrown.
 */
package com.example.myapplication;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import kotlin.Pair;
import okhttp3.Dns;

final class ResilientDns implements Dns {
    private final List<Pair<String, Dns>> resolvers;

    public ResilientDns(List<Pair<String, Dns>> resolvers) {
        resolvers.getClass();
        this.resolvers = resolvers;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        host.getClass();
        UnknownHostException lastError = null;
        // Each entry pairs a resolver's label with the resolver.
        for (Pair<String, Dns> entry : this.resolvers) {
            String label = entry.getFirst();
            Dns resolver = entry.getSecond();
            try {
                List<InetAddress> addresses = resolver.lookup(host);
                // An empty result moves on to the next resolver without recording an error.
                if (!addresses.isEmpty()) {
                    return addresses;
                }
            } catch (UnknownHostException e) {
                lastError = e;
                Log.w("API_DNS", label + " не смог отрезолвить " + host + ":" + lastError.getMessage());
            } catch (Exception e2) {
                Log.w("API_DNS", "Ошибка " + label + " для " + host + ":" + e2.getMessage());
                // Other exceptions are wrapped with their message only, since lookup declares only
                // UnknownHostException.
                lastError = new UnknownHostException(e2.getMessage());
            }
        }
        if (lastError == null) {
            // Reached when the list is empty or every resolver returned no addresses without
            // throwing.
            lastError = new UnknownHostException("Не удалось отрезолвить ".concat(host));
        }
        throw lastError;
    }
}
