/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.mivivan.myappcsjs.update;

public interface BaseUpdateListener {

}
