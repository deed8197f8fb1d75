// Stand-in for the IronSource SDK (com.ironsource): no mediation network here.
package com.ironsource.sdk.cache;

public class Resource {
    private final String name;

    public Resource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
