package org.norreno;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for API requests that return a JSON object
 *
 */
public interface AsyncResponse {

    void processFinish(JSONObject output, int status) throws JSONException; //output: json type  and status: integer
}
