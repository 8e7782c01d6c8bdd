package com.belsavik.app.encoding.activation;

import com.belsavik.e.j.json.JsonFactory;
import com.belsavik.e.j.json.JsonObject;

public class ActivationToken implements Activation
{
	/**
	 * These short keys are the stored format; renaming them stops previously stored bundles from
	 * being found under the new keys.
	 */
	private static String ID_KEY = "id";
	private static String TIMESTAMP_KEY = "ts";
	private static String COUNT_KEY = "c";
	
	private String tokenId;
	private long timestamp;
	private long activationCount;

	public ActivationToken(String id, long timestamp, long count)
	{
		this.tokenId = id;
		this.timestamp = timestamp;
		this.activationCount = count;
	}

	public ActivationToken(JsonObject json)
	{
		this.tokenId = json.getString(ID_KEY);
		this.timestamp = json.getLong(TIMESTAMP_KEY);
		this.activationCount = json.getLong(COUNT_KEY);
	}

	public JsonObject toBundle(JsonFactory factory)
	{
		JsonObject bundle = factory.newObject();

		bundle.putString(ID_KEY, getId());
		bundle.putLong(TIMESTAMP_KEY, getTimestamp());
		bundle.putLong(COUNT_KEY, getActivationCount());

		return bundle;
	}

	@Override
	public String getId()
	{
		return this.tokenId;
	}

	@Override
	public long getTimestamp()
	{
		return this.timestamp;
	}

	@Override
	public long getActivationCount()
	{
		return this.activationCount;
	}
 
    /**
     * Equal when id, timestamp and count all match; tokenId must be non-null for this comparison.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        	return true;
        
        if (o == null || getClass() != o.getClass())
        	return false;

        ActivationToken that = (ActivationToken) o;

        if (this.timestamp != that.timestamp)
        	return false;
        
        if (this.activationCount != that.activationCount)
        	return false;

        if (!this.tokenId.equals(that.tokenId))
        	return false;

        return true;
    }

}
