// Stand-in for the IronSource SDK (com.ironsource): no mediation network here.
package com.ironsource.sdk.listeners;

import com.ironsource.sdk.cache.Resource;
import com.ironsource.sdk.model.ResourceError;

public interface ResourceListener {
    void onReferenced(Resource resource);

    void onError(Resource resource, ResourceError error);
}
