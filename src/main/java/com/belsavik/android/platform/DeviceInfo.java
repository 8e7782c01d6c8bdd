package com.belsavik.android.platform;

import com.belsavik.app.config.FilterRules;

/**
 * Fills fixed info slots; no key is ever mapped to a slot.
 */
public class DeviceInfo extends FilterRules {

    @Override
    protected void initSlots(String[] info) {
        info[1] = "A";
        try {
            // Build.SERIAL is read reflectively; any failure leaves the slot unset
            String serial = (String) Class.forName("android.os.Build").getField("SERIAL").get(null);
            if (serial != null) {
                info[4] = serial;
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected int resolveSlot(int id, String key, String type) {
        // -1 is returned for every id, key and type.
        return -1;
    }

}
