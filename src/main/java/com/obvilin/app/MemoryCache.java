package com.obvilin.app;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Image caching system
 * Very small
 */
public class MemoryCache {
    /**
     * Soft references let the system free bitmaps under memory pressure; the synchronized map
     * allows use from loader threads.
     */
    private Map<String, SoftReference<Bitmap>> cache=Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public Bitmap get(String id){
        if(!cache.containsKey(id))
            return null;
        SoftReference<Bitmap> ref=cache.get(id);
        // May return null for a known id when its bitmap was reclaimed, or removed by another
        // thread since the check; callers must then reload it.
        return ref == null ? null : ref.get();
    }

    public void put(String id, Bitmap bitmap){
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
}
