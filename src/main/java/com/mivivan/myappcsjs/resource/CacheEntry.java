package com.mivivan.myappcsjs.resource;

/**
 * Pairs a resource URL with its local file path.
 */
public class CacheEntry {
    
    public String url;

    public String path;
}
