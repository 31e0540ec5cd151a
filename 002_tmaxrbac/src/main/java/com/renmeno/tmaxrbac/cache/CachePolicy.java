/*
 * Lazily builds one shared Ehcache CacheManager, either from the resource cachemanager.xml found
 * beside this class or from a file path. Both setters are synchronized and act only while no
 * manager exists, so the first successful call wins and later calls, even with another path,
 * change nothing. On any failure the stack trace is printed and the manager stays null.
 */
package com.renmeno.tmaxrbac.cache;

import java.io.FileInputStream;
import java.io.InputStream;

import net.sf.ehcache.CacheManager;

public class CachePolicy {
    private static CacheManager manager;

    /**
     * Cached on first use so the class lookup runs once.
     */
    static Class cachePolicyClass;

    public synchronized static void setManager () {
        try {
            if ( manager == null ) {
                InputStream cas = ( cachePolicyClass == null ?(cachePolicyClass = classForName("com.renmeno.tmaxrbac.cache.CachePolicy")):cachePolicyClass ).getResourceAsStream("cachemanager.xml");
                manager = new CacheManager(cas);
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    public synchronized static void setManager ( String path ) {
        try {
            if ( manager == null ) {
                InputStream cas = new FileInputStream(path);
                manager = new CacheManager(cas);
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    public static CacheManager createCacheManager () {
        // Returns null if the resource could not be read or parsed.
        setManager();
        return manager;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
