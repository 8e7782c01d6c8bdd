package com.belsavik.app.config;

import com.belsavik.core.ServiceLocator;
import com.belsavik.e.j.json.JsonObject;
import com.belsavik.util.CredentialEncoder;

import java.util.HashMap;

public class AppConfig
{
    private String sessionId;

    /**
     * Maps each build brand to its environment name; a brand missing from the map falls back to
     * the store environment in getEnvironment.
     */
    private final HashMap environmentsByBrand = new HashMap();
    
    private String euLiveEnvironment = "EULIVE";
    private String liveEnvironment = "LIVE";
    private String storeEnvironment = "STORE";
    
    public AppConfig()
    {
        environmentsByBrand.put("ACE", liveEnvironment);
        environmentsByBrand.put("BUSTANG", liveEnvironment);
        environmentsByBrand.put("DPTI", liveEnvironment);
        environmentsByBrand.put("FIF", liveEnvironment);
        environmentsByBrand.put("HTM", euLiveEnvironment);
        environmentsByBrand.put("MBTA", liveEnvironment);
        environmentsByBrand.put("ML", liveEnvironment);
        environmentsByBrand.put("MTA", liveEnvironment);
        environmentsByBrand.put("NEWM", euLiveEnvironment);
        environmentsByBrand.put("NICE", liveEnvironment);
        environmentsByBrand.put("Preston", euLiveEnvironment);
        environmentsByBrand.put("RTC", liveEnvironment);
        environmentsByBrand.put("RTD", liveEnvironment);
        environmentsByBrand.put("SMART", liveEnvironment);
        environmentsByBrand.put("TC", storeEnvironment);
        environmentsByBrand.put("TFA", euLiveEnvironment);
    }

    /**
     * Same as the base properties, plus the build number when it is non-null.
     */
    public JsonObject getFullProperties()
    {
        JsonObject properties = getBaseProperties();

        putIfNotNull(properties, "buildNumber", getBuildNumber());
        return properties;
    }

    public JsonObject getBaseProperties()
    {

        JsonObject properties = ServiceLocator.jsonFactory.newObject();

        putIfNotNull(properties, "buildStage", getBuildStage());
        putIfNotNull(properties, "buildBrand", getBuildBrand());
        putIfNotNull(properties, "sessionId", getSessionId());
        putIfNotNull(properties, "uniqueId", ServiceLocator.fileStore.getUniqueId());
        putIfNotNull(properties, "deviceId", ServiceLocator.fileStore.getDeviceId());
        putIfNotNull(properties, "deviceModel", ServiceLocator.fileStore.getModel());
        putIfNotNull(properties, "platformName", ServiceLocator.fileStore.getPlatform());
        putIfNotNull(properties, "appVersion", ServiceLocator.fileStore.getAppVersion());

        return properties;
    }

    /**
     * Null values are skipped, so a missing value leaves its key absent rather than set to null.
     */
    private void putIfNotNull(JsonObject bundle, String key, String value)
    {
        if (value != null)
        {
            bundle.putString(key, value);
        }
    }

    public String getBuildNumber()
    {
        return ServiceLocator.fileStore.getBuildNumber();
    }

    /**
     * Testing stages are returned as the environment itself; any other stage takes the brand's
     * entry. With stage "STORE" and brand "NXDUNDEE", which is not in the map, the result is
     * "STORE". getBuildStage must not return null here.
     */
    public String getEnvironment()
    {
        final String stage = getBuildStage();

        // If the build stage designates a testing environment, use it.
        if (stage.equals("DEV")
                || stage.equals("FEATURE")
                || stage.equals("QA")
                || stage.equals("INTEGRATION")
                || stage.equals("UAT"))
        {
            return stage;
        }

        // Derive the environment from the brand
        final String brand = getBuildBrand();
        final Object value = this.environmentsByBrand.get(brand);
        if (value == null)
        {
            return storeEnvironment;
        }
        else
        {
            return value.toString();
        }

    }

    /**
     * Created on first use from 32 random bytes and then kept for this object's lifetime;
     * synchronized so concurrent first callers get the same id.
     */
    private synchronized String getSessionId()
    {
        if (this.sessionId == null)
        {
            // Create a new session Id
            final String id = CredentialEncoder.encodeToken(ServiceLocator.cipherSource.nextBytes(32));

            // Store the new session id if none is set yet.
            if (this.sessionId == null)
            {
                this.sessionId = id;
            }

        }
        return this.sessionId;
    }

    /**
     * Stage, region and brand are fixed values for this build.
     */
    public String getBuildStage()
    {
        return "STORE";
    }

    public String getRegion()
    {
        return "eu";
    }

    public String getBuildBrand()
    {
        return "NXDUNDEE";
    }
}
