/*
 * Keeps two Cache slots of entries read for one label, a sensitive one and an insensitive one,
 * plus a key read for the same label. All three come through a KeyFactory built from the given
 * Settings. create is the method that fills them: it builds the object, loads each Cache with
 * readEntries for its mode, and stores the result of readKey in keyRef. The public constructor
 * alone leaves keyRef holding null.
 */
package app.label.cache;

import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import resources.Resources;
import settings.Settings;

public class LabelCache {
    private final CacheSlot sensitiveCache;
    private final CacheSlot insensitiveCache;
    private final AtomicMarkableReference keyRef;
    private final KeyFactory factory;
    private final String label;
    private final Resources source;


    private class CacheSlot {
        private final AtomicReference cachedMap = new AtomicReference(null);
        final AtomicMarkableReference cache;
        private final boolean folded;

        public CacheSlot(boolean insensitive) {
            this.folded = insensitive;
            // The insensitive slot's Cache gets 8192 as its second argument and the sensitive one
            // gets 1024; both get 64 as the first.
            Cache newCache = new Cache(64, insensitive ? 8192 : 1024);
            this.cache = new AtomicMarkableReference(newCache, false);
        }

        /**
         * Reads the slot's current Cache through the atomic reference on each call and returns its
         * entry map.
         */
        public Map entries() {
            return ((Cache) this.cache.getReference()).getEntries();
        }
    }

    public LabelCache(String label, Settings settings, Resources source) {
        this.sensitiveCache = new CacheSlot(false);
        this.insensitiveCache = new CacheSlot(true);
        this.keyRef = new AtomicMarkableReference(null, false);
        this.label = label;
        this.factory = new KeyFactory(settings);
        this.source = source;
    }

    public Map getSensitive() {
        return this.sensitiveCache.entries();
    }

    public Map getInsensitive() {
        return this.insensitiveCache.entries();
    }

    /**
     * Builds a new KeyFactory on every call, so each lookup uses the settings exactly as passed.
     */
    public static String keyFor(String value, Settings settings) {
        return new KeyFactory(settings).readKey(value);
    }

    public static LabelCache create(String label, Settings settings, Resources source) {
        KeyFactory factory = new KeyFactory(settings);
        LabelCache cache = new LabelCache(label, settings, source);
        Cache sensitiveEntries = (Cache) cache.sensitiveCache.cache.getReference();
        sensitiveEntries.load(factory.readEntries(label, false));
        Cache insensitiveEntries = (Cache) cache.insensitiveCache.cache.getReference();
        insensitiveEntries.load(factory.readEntries(label, true));
        cache.keyRef.set(factory.readKey(label), false);
        return cache;
    }
}
