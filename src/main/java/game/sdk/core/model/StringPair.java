/*
 * Mutable holder for two strings, stored as given, nulls included.
 */
package game.sdk.core.model;

/**
 * 通用二元组。
 */
public class StringPair {
    public String first;
    public String second;

    public StringPair(String s1, String s2) {
        this.first = s1;
        this.second = s2;
    }
}
