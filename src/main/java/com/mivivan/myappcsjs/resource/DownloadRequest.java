/*
 * Plain data holder with public mutable fields and no validation; either field may be null.
 */
package com.mivivan.myappcsjs.resource;

/**
 * Pairs a resource URL with its local file path.
 */
public class DownloadRequest {
    
    public String url;

    public String path;
}
