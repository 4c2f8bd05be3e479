// Stand-in for the ad plugin, which this project does not hold; it reaches no ad service.
package com.xiaomi.ad.common.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin's request: toString() gives the JSON that the stand-in ad's load() reads.
 */
public class AdRequest {
    public String upId;
    public int adCount;

    @Override
    public String toString() {
        try {
            return new JSONObject().put("upId", upId).put("adCount", adCount).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
