package com.mivivan.myappcsjs.resource;

/**
 * Pairs a resource URL with its local file path.
 */
public class DownloadRequest {
    
    public String name;

    public String path;
}
