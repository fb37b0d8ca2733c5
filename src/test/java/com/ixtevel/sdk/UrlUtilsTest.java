/*
 * Checks UrlUtils: reading the domain and scheme of a URL, building a query string from a map, and
 * parsing a query string back into a map.
 */
package com.ixtevel.sdk;

import static org.junit.Assert.assertEquals;

import com.ixtevel.sdk.utils.UrlUtils;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UrlUtilsTest {

    @Test
    public void domainDropsWwwAndSchemeIsRead() throws Exception {
        // A leading www is dropped, but other subdomains such as play are kept.
        assertEquals("adgaterewards.com", UrlUtils.getDomainName("https://www.adgaterewards.com/vc/1"));
        assertEquals("play.google.com", UrlUtils.getDomainName("https://play.google.com/store"));
        assertEquals("market", UrlUtils.getScheme("market://details?id=app"));
    }

    @Test
    public void queryStringBeginsWithOsAndEncodesValues() {
        // The query always begins with os=android, even for a null map.
        assertEquals("?os=android", UrlUtils.createUrlParametersFromMap(null));
        HashMap<String, String> params = new HashMap<>();
        params.put("s2", "Ann Lee&co");
        // Values are form-encoded: the space becomes + and the ampersand %26.
        assertEquals("?os=android&s2=Ann+Lee%26co", UrlUtils.createUrlParametersFromMap(params));
    }

    @Test
    public void mapKeepsRawPairsOrDecodesTheListedKeys() {
        String query = "a=1&b=x%20y&c&d=&e=1=2";
        // Pairs without =, with an empty value or with more than one = are dropped, and values
        // stay undecoded when no keys are listed.
        assertEquals(Map.of("a", "1", "b", "x%20y"), UrlUtils.createMapFromParams(query, null));
        // Listing keys both limits the map to those keys and URL-decodes their values.
        assertEquals(Map.of("b", "x y"), UrlUtils.createMapFromParams(query, Collections.singleton("b")));
    }
}
