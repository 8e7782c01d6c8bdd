package com.belsavik.app.encoding.activation;

import com.belsavik.e.j.json.JsonObject;

/**
 * Storage of activation records grouped by token id.
 */
public interface ActivationStore {

	/**
	 * 
	 * @param rtxIds the token ids
	 * @return JsonObject holding, for each token id in rtxIds that has
	 *         activations, the timestamp and activation count of its latest
	 *         activation
	 */
	public JsonObject fetchAll(String[] rtxIds);

	/**
	 * Saves an activation.
	 * 
	 * @param activation
	 */
	public void save(Activation activation);

	/**
	 * Keeps only the activations of the given ticket that are later
	 * than the given timestamp.
	 * 
	 * @param ticketId
	 * @param timestamp
	 */
	public void keepActivationsAfter(String ticketId, long timestamp);

	/**
	 * Returns the activations stored for the ticket.
	 */
	public Activation[] getActivations(String ticketId);

}
