// Stand-in for the IronSource SDK (com.ironsource): no mediation network here.
package com.ironsource.sdk.model;

public class ResourceError {
    private final String message;

    public ResourceError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ResourceError{" + message + "}";
    }
}
