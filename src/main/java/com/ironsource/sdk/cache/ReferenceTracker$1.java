/*
 * Forwards each callback to the wrapped listener first; on a successful reference it also stamps
 * the resource's metadata, keyed by its name, with the current time in milliseconds.
 */
package com.ironsource.sdk.cache;

import com.ironsource.sdk.listeners.ResourceListener;
import com.ironsource.sdk.model.ResourceError;

import org.json.JSONObject;

public final class ReferenceTracker$1 implements ResourceListener {
	public ReferenceTracker$1(ReferenceTracker owner, ResourceListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	private ReferenceTracker owner;
	private ResourceListener listener;

	@Override
	public final void onReferenced(Resource res) {
		listener.onReferenced(res);

		try {
			// Record when this resource was last referenced
			JSONObject params = new JSONObject() {
				{
					put("lastReferencedTime", System.currentTimeMillis());
				}
			};
			owner.metadataStore.updateMetadata(res.getName(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onError(Resource res, ResourceError error) {
		listener.onError(res, error);
	}
}
