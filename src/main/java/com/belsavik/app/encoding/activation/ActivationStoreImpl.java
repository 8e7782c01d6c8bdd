package com.belsavik.app.encoding.activation;

import com.belsavik.e.j.json.JsonArray;
import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.app.storage.KeyValueStore;

/**
 * Each id's activations are one JSON array under "activations-" + id. Every call locks this
 * instance, so the load-modify-store steps of save and keepActivationsAfter never interleave.
 */
public class ActivationStoreImpl implements ActivationStore {

	private KeyValueStore keyValueStore;
	private JsonFactory bundleFactory;

	public ActivationStoreImpl(KeyValueStore valueStore, JsonFactory bundleFactory) {
		this.keyValueStore = valueStore;
		this.bundleFactory = bundleFactory;
	}

	@Override
	public JsonObject fetchAll(String[] rtxIds) {
		synchronized (this) {

			final JsonObject result = bundleFactory.newObject();

			for (int i = 0; i < rtxIds.length; i++) {

				final Activation[] activations = getActivations(rtxIds[i]);
				// Ids without stored activations are left out of the result.
				if (activations.length == 0) {
					continue;
				}

				Activation mostRecent = activations[0];
				for (int j = 1; j < activations.length; j++) {
					// The strict comparison keeps the first stored entry among equal timestamps.
					if (activations[j].getTimestamp() > mostRecent.getTimestamp()) {
						mostRecent = activations[j];
					}
				}

				final JsonObject bundle = bundleFactory.newObject();
				bundle.putLong("timestamp", mostRecent.getTimestamp());
				bundle.putLong("activationCount", mostRecent.getActivationCount());

				result.putObject(rtxIds[i], bundle);
			}

			return result;
		}
	}

	@Override
	public Activation[] getActivations(String rtxId) {
		synchronized (this) {

			final JsonArray list = loadBundle(rtxId);
			final Activation[] activations = new Activation[list.size()];
			for (int i = 0; i < list.size(); i++) {
				activations[i] = new ActivationToken(list.get(i));
			}

			return activations;
		}
	}

	@Override
	public synchronized void save(Activation activation) {
		final JsonObject a = new ActivationToken(activation.getId(), activation.getTimestamp(), activation
				.getActivationCount()).toBundle(bundleFactory);

		final JsonArray activations = loadBundle(activation.getId());
		activations.add(a);

		storeBundle(activation.getId(), activations);
	}

	@Override
	public void keepActivationsAfter(String rtxId, long timestamp) {
		synchronized (this) {

			Activation[] activations = getActivations(rtxId);
			// Sized for the worst case; only the first count entries are filled, hence count is
			// passed to buildBundle.
			Activation[] keepActivations = new Activation[activations.length];
			int count = 0;

			for (int i = 0; i < activations.length; i++) {
				final Activation a = activations[i];

				// Strictly later only: an activation at exactly timestamp is dropped. If none
				// remain, the key is removed rather than storing an empty array.
				if (timestamp < a.getTimestamp()) {
					keepActivations[count++] = a;
				}
			}

			if (count > 0) {
				final JsonArray keep = buildBundle(keepActivations, count);
				storeBundle(rtxId, keep);
			} else {
				deleteActivations(rtxId);
			}
		}
	}

	/**
	 * Return the bundle array for the first count activations.
	 * 
	 * @param activations
	 * @param count
	 * @return the JsonArray holding the activations
	 */
	private JsonArray buildBundle(Activation[] activations, int count) {
		final JsonArray keep = bundleFactory.newArray();
		for (int i = 0; i < count; i++) {
			final Activation a = activations[i];
			final JsonObject o = new ActivationToken(a.getId(), a.getTimestamp(), a
					.getActivationCount()).toBundle(bundleFactory);
			keep.add(o);
		}

		return keep;
	}

	/**
	 * Load the bundle for the given ticket-id.
	 * 
	 * @param rtxId
	 * @return the JsonArray for the ticket-id's bundle
	 */
	private JsonArray loadBundle(String rtxId) {

		// A missing key yields an empty array, so callers never get null.
		final String json = this.keyValueStore.getValue("activations-" + rtxId);
		if (json != null) {
			return bundleFactory.parseArray(json);
		} else {
			return bundleFactory.newArray();
		}

	}

	/**
	 * Store the given bundle under the given ticket-id
	 * 
	 * @param rtxId
	 * @param bundle
	 */
	private void storeBundle(String rtxId, JsonArray bundle) {
		this.keyValueStore.putValue("activations-" + rtxId, bundle.toJsonString());
	}

	private void deleteActivations(String rtxId) {
		this.keyValueStore.removeValue("activations-" + rtxId);
	}

}
