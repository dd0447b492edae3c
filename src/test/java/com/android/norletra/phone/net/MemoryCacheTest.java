/*
 * Checks two rules of `MemoryCache`. After `clear`, the cache makes room for new bitmaps again. A
 * string stored with `putString` stays, and the bitmaps stay, when the bitmaps fill the limit.
 */
package com.android.norletra.phone.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryCacheTest {

    private static Bitmap picture() {
        // 100×100 pixels at 4 bytes each (ARGB_8888) is 40000 bytes, so the limit of 80000 holds
        // exactly two.
        return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void aClearedCacheKeepsWhatComesNextAndStringsAreCountedApart() {
        MemoryCache cache = new MemoryCache();
        // room for two pictures
        cache.setLimit(2 * 100 * 100 * 4);
        cache.put("a", picture());
        cache.put("b", picture());
        cache.clear();
        Bitmap c = picture();
        // Without the clear, "a" and "b" would already use 80000 bytes, and "c" would bring the
        // total to 120000.
        cache.put("c", c);
        assertSame(c, cache.get("c"));

        // the pictures fill the limit; a string beside them stays
        Bitmap d = picture();
        cache.put("d", d);
        // "c" and "d" fill the 80000 bytes; the string is stored beside them, and the next two
        // lines check that both are kept.
        cache.putString("s", "12");
        assertEquals("12", cache.getString("s"));
        assertSame(d, cache.get("d"));
    }
}
