/*
 * Small URL helpers. They extract a host or scheme with java.net.URI, build a query string that
 * always starts with os=android, and parse an ampersand-separated string of key=value pairs into a
 * map. Checked encoding exceptions are rethrown unchecked, since UTF-8 is always supported.
 */
package com.ixtevel.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;

public class UrlUtils {

    public static final String PLAY_STORE_SCHEME = "market";
    public static final String PLAY_STORE_DOMAIN = "play.google.com";

    public static final String ADGATE_REWARDS_DOMAIN = "adgaterewards.com";
    public static final String ADGATE_REWARDS_SURVEY_PATTERN = ".*adgaterewards.com.*/vc/.*/users/.*/surveys.*";

    @NonNull
    public static String getDomainName(@NonNull String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        if (domain == null)
            throw new URISyntaxException(url, "No host");
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    public static String getScheme(@NonNull String url) throws URISyntaxException {
        URI uri = new URI(url);
        return uri.getScheme();
    }

    public static String createUrlParametersFromMap(@Nullable HashMap<String, String> params) {
        if (params == null) {
            return "?os=android";
        }

        StringBuilder result = new StringBuilder();
        // Every result begins with the os parameter, so each map entry is appended after '&'. For
        // example, {a: "x y"} gives "?os=android&a=x+y". Entries follow HashMap iteration order,
        // not insertion order.
        result.append("?os=android");

        for (String key : params.keySet()) {
            if (result.length() == 0) {
                result.append('?');
            } else {
                result.append('&');
            }

            result.append(key);
            result.append('=');

            String value;
            try {
                // URLEncoder applies form encoding, so spaces become '+'.
                value = URLEncoder.encode(params.get(key), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new RuntimeException("Never thrown");
            }

            result.append(value);
        }

        return result.toString();
    }


    @NonNull
    public static HashMap<String, String> createMapFromParams(@NonNull String url, @Nullable Collection<String> ignoreValues) {
        String[] params = url.split("&");

        HashMap<String, String> urlParameters = new HashMap<>();
        for (String param : params) {
            // Pairs that do not split into exactly two parts are skipped. "a" and "a=" give one
            // part (split drops trailing empties), and "a=b=c" gives three.
            String[] splits = param.split("=");
            if (splits.length != 2) {
                continue;
            }

            String key = splits[0];
            String value = splits[1];

            // With a null collection, every pair is kept with its raw, still-encoded value.
            // Otherwise only keys the collection contains are kept, and their values are
            // URL-decoded.
            if (ignoreValues == null) {
                urlParameters.put(key, value);
            } else if (ignoreValues.contains(key)) {
                try {
                    urlParameters.put(key, URLDecoder.decode(value, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    throw new RuntimeException("Never thrown");
                }
            }
        }

        return urlParameters;
    }
}
