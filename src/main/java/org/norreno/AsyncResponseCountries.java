package org.norreno;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Callback for the countries request
 *
 */
public interface AsyncResponseCountries {

    void processFinishCountries(JSONArray output, int status) throws JSONException; //output is an JSON array
}
