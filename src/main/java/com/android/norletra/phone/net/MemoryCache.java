/*
 * Keeps bitmaps and strings in memory under string keys, each kind in its own access-ordered map
 * with its own running byte total. put and putString subtract the size of any value they replace,
 * add the new value's size, then call their check method. The check method walks entries from
 * least recently accessed and removes them until the total is back within the limit. The
 * constructor sets that limit from the runtime's maximum heap, and clear empties both maps and
 * zeroes both totals.
 */
package com.android.norletra.phone.net;

import android.graphics.Bitmap;

import norletra.core.log.Trace;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 在内存中缓存图片
 */
public class MemoryCache {
    /**
     * Bitmaps and strings each have their own counter, both checked against the same limit, so
     * evicting one kind always lowers the count that is over it.
     */
    private static final String TAG = "MemoryCache";

    /**
     * With access order on, get and put move an entry to the end but containsKey does not, so
     * iteration starts at the entry left alone longest, and that is the one the eviction loops
     * remove first.
     */
    private Map<String, Bitmap> cache = Collections
            .synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    
    //Preload VIEW的数字缓存器
    private Map<String, String> stringCache = Collections
            .synchronizedMap(new LinkedHashMap<String, String>(10, 1.5f, true));//Last argument true for LRU ordering

    // 现有的内存缓存大小
    private long size = 0;
    // the strings' share, counted apart
    private long stringSize = 0;

    // 限制大小，构造时设为可用内存的1/8
    private long limit = 1000000;

    /**
     * With a 256 MB maximum heap, the cache may hold 32 MB of bitmaps and, counted separately, 32
     * MB of strings.
     */
    public MemoryCache() {
        // 使用可用大小的1/8作为缓存
        setLimit(Runtime.getRuntime().maxMemory() / 8);
    }

    /**
     * @param new_limit
     *            设置缓存限制
     */
    public void setLimit(long new_limit) {
        // Only the check methods compare against the limit, so a lower value evicts nothing until
        // the next put or putString.
        limit = new_limit;
        // Dividing by 1024. twice gives megabytes as a double, so 33554432 is logged as 32.0MB.
        Trace.i("MemoryCache will use up to " + limit / 1024. / 1024.
                + "MB");
    }

    /**
     * @param id
     * @return 返回图片
     */
    public Bitmap get(String id) {
        Bitmap result = null;
        // A hit goes through get, which marks the entry as most recently used and moves it last in
        // eviction order; a miss returns null.
        try {
            // NullPointerException...HashMap允许key为null或value为null；如果为HashTable则不行
            if (!cache.containsKey(id)) 
                result = null;
            else 
                result = cache.get(id);
        } catch (NullPointerException npe) {
            
        }
        // 如果存在返回
        return result;
    }

    /**
     * @param id
     * @param bitmap
     *            存入图片
     */
    public void put(String id, Bitmap bitmap) {
        try {
            // The old value's size is subtracted before overwriting, so size stays the sum of the
            // current values; without this, putting the same id twice would count its bytes twice.
            if (cache.containsKey(id)) 
                // 如果已有则先减去先前的大小；然后再put
                size -= getSizeInBytes(cache.get(id));
            cache.put(id, bitmap);// put
            // increase the size
            size += getSizeInBytes(bitmap);
            // 检查现有的内存是否超限
            checkSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 检查当前size,且size超过限制，应该删除
     *
     */
    private void checkSize() {
        // Take a limit of 100 with entries of 60 and 30, then a new 50: the total is 140, the
        // oldest entry (60) is removed, 80 is within the limit, and the loop stops. A single
        // bitmap larger than the limit empties the map, itself included, because it sits last in
        // the order.
        if (size > limit) {
            // 初始化遍历器
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
            /*
             * 按访问顺序遍历，从最久未使用的开始移除
             */
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                // The size is read from the entry before it is removed, so the total drops by
                // exactly what leaves the map.
                size -= getSizeInBytes(entry.getValue());
                iter.remove();
                if (size <= limit) {
                    // 直到低于限额，break
                    break;
                }
            }
            Trace.i("MemoryCacheClean cache. New size "
                    + cache.size());
        }
    }

    /**
     * Both totals are zeroed along with the maps, so later puts count from an empty cache.
     */
    public void clear() {
        cache.clear();
        stringCache.clear();
        size = 0;
        stringSize = 0;
    }

    /**
     * @param bitmap
     * @return 图片的字节大小
     */
    long getSizeInBytes(Bitmap bitmap) {
        // A null bitmap counts as zero bytes; otherwise the size is bytes per row times rows, so
        // 400 bytes over 100 rows gives 40000.
        if (bitmap == null)
            return 0;
        // rowbytes:(一行像素所占用的数据) * (像素总行数)
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public void putString(String id, String string) {
        try {
            // Only strings are evicted here, so they are counted apart from the bitmaps.
            if (stringCache.containsKey(id)) 
                stringSize -= getStringSizeInBytes(stringCache.get(id));
            stringCache.put(id, string);
            // increase the size
            stringSize += getStringSizeInBytes(string);
            // 检查现有的内存是否超限
            checkStringSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    
    /**
     * Mirrors get: a hit moves the entry last in the strings' eviction order, and a miss gives
     * null.
     */
    public String getString(String id) {
        String result = null;
        try {
            if (!stringCache.containsKey(id)) 
                result = null;
            else 
                result = stringCache.get(id);
        } catch (NullPointerException npe) {
            
        }
        return result;
    }
    
    private void checkStringSize() {
        // This log line is written on every putString, even when nothing is removed.
        Trace.i("MemoryCachestringCache size=" + stringSize + " length=" + stringCache.size());
        if (stringSize > limit) {
            Iterator<Map.Entry<String, String>> iter = stringCache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                stringSize -= getStringSizeInBytes(entry.getValue());
                iter.remove();
                if (stringSize <= limit) 
                    break;
            }
            Trace.i("MemoryCacheClean stringCache. New size " + stringCache.size());
        }
    }

    long getStringSizeInBytes(String string) {
        if (string == null)
            return 0;
        // Counts encoded bytes in the platform default charset rather than characters: under
        // UTF-8, "abc" is 3 bytes and a single CJK character is also 3.
        return string.getBytes().length;
    }
}
