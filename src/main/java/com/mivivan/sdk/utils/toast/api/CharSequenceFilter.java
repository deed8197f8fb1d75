/*
 * Single-method predicate that decides whether a character sequence is accepted.
 */
package com.mivivan.sdk.utils.toast.api;

public interface CharSequenceFilter {
    boolean accept(CharSequence charSequence);
}
