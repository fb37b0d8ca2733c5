package org.norreno;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile update and delete response
 *
 */
public interface AsyncResponseUpdate {

    void processFinishUpdate(JSONObject output, int status) throws JSONException; //output: json type  and status: integer
}
