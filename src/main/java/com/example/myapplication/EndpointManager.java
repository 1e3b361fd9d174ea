/*
 * Tracks which endpoint in a fixed list is active and persists that index in private shared
 * preferences across restarts. The index lives in an AtomicInteger. getCandidates orders the
 * endpoints starting from it, and markWorking moves it to an endpoint that answered.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.ranges.IntRange;

final class EndpointManager {
    private final AtomicInteger currentIndex;
    private final List<EndpointConfig> endpoints;
    private final SharedPreferences prefs;

    public EndpointManager(Context context, List<EndpointConfig> endpoints) {
        context.getClass();
        endpoints.getClass();
        this.endpoints = endpoints;
        this.prefs = context.getSharedPreferences("fastnet_network_prefs", Context.MODE_PRIVATE);
        int saved = this.prefs.getInt("active_endpoint_index", 0);
        // An empty endpoint list makes the range 0..-1, which is empty, so the constructor throws.
        IntRange closedRange = new IntRange(0, endpoints.size() - 1);
        if (closedRange.isEmpty()) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: " + closedRange + '.');
        }
        // Clamp the saved index into the range of known endpoints.
        if (saved < 0) {
            saved = 0;
        } else if (saved > closedRange.getLast()) {
            // For example, a saved index of 5 with three endpoints becomes 2.
            saved = closedRange.getLast();
        }
        this.currentIndex = new AtomicInteger(saved);
    }

    public final List<EndpointConfig> getCandidates() {
        int index = this.currentIndex.get();
        int size = this.endpoints.size();
        List<EndpointConfig> candidates = new ArrayList<>(size);
        // Rotates the list: with three endpoints and index 1 the order is 1, 2, 0, so the active
        // endpoint is tried first.
        for (int i = 0; i < size; i++) {
            candidates.add(this.endpoints.get((index + i) % this.endpoints.size()));
        }
        return candidates;
    }

    public final EndpointConfig getCurrentEndpoint() {
        return this.endpoints.get(this.currentIndex.get());
    }

    public final void markWorking(EndpointConfig endpoint) {
        endpoint.getClass();
        int index = this.endpoints.indexOf(endpoint);
        // indexOf returns the first equal entry. An unknown endpoint, or the current one, changes
        // nothing and skips the write.
        if (index == -1 || index == this.currentIndex.get()) {
            return;
        }
        this.currentIndex.set(index);
        this.prefs.edit().putInt("active_endpoint_index", index).apply();
        Log.d("API_FALLBACK", "Переключено на рабочее зеркало: " + endpoint.getUrl());
    }
}
