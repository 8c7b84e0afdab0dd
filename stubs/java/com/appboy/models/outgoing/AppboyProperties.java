/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy.models.outgoing;

import org.json.JSONException;
import org.json.JSONObject;

/** Properties attached to a custom event: a copy of the JSON object it was made from. */
public class AppboyProperties {
    private final JSONObject mProperties;

    public AppboyProperties(JSONObject properties) {
        JSONObject copy = new JSONObject();
        if (properties != null) {
            try {
                copy = new JSONObject(properties.toString());
            } catch (JSONException e) {
                copy = new JSONObject();
            }
        }
        mProperties = copy;
    }

    /** A copy of the properties. */
    public JSONObject getJsonObject() {
        try {
            return new JSONObject(mProperties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return mProperties.toString();
    }
}
