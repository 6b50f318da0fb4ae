/*
 * Keeps an LRU map of copied model objects keyed by two strings. Both put and get copy the value,
 * so cached objects are never shared with callers.
 */
package com.brivirel.am3.storage;

import android.util.LruCache;

public class ModelCache<T> {

    private static class Entry<T> {

        private T value;

        public Entry(T value) {
            this.value = value;
        }
    }

    public interface Copier<T> {

        T copy(T src);
    }

    private int maxSize;
    private LruCache<String, Entry<T>> lru;
    private Copier<T> copier;

    public ModelCache(int maxSize, Copier<T> copier) {
        this.maxSize = maxSize;
        this.copier = copier;
    }

    public synchronized T get(String id, String name) {
        if (lru == null) {
            return null;
        }
        // The key is the two strings joined, so id "a" with name "bc" gives "abc".
        Entry<T> entry = lru.get(id + name);
        if (entry == null) {
            return null;
        }
        return entry.value != null ? copier.copy(entry.value) : null;
    }

    public synchronized void put(String id, String name, T value) {
        if (lru == null) {
            // The LRU map is built on the first put, and maxSize counts entries.
            lru = new LruCache<>(maxSize);
        }
        lru.put(id + name, new Entry<T>(copier.copy(value)));
    }

    public synchronized void remove(String id, String name) {
        if (lru != null) {
            lru.remove(id + name);
        }
    }
}
