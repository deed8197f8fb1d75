// Stand-in for the IronSource SDK (com.ironsource): no mediation network here.
package com.ironsource.sdk.cache;

/**
 * Holds the metadata store that ReferenceTracker$1 (in src/main/java) writes to. It has no
 * anonymous class of its own, whose class file would clash with that one.
 */
public class ReferenceTracker {
    public final MetadataStore metadataStore = new MetadataStore();
}
