/*
 * Builds absolute URLs on ApiRequest.SERVER_URL. Image paths that already start with "http" pass
 * through unchanged, and each flag URL is lowercased as a whole.
 */
package com.dorrador.tracknblog.api.http;

public class UrlResolver {
    public static String getImageUrl(String url) {
        if (url != null && url.startsWith("http")) {
            return url;
        }
        return ApiRequest.SERVER_URL + url;
    }

    public static String getFlagPicUrl(String code) {
        return (ApiRequest.SERVER_URL + "static/flags/" + code + ".gif").toLowerCase();
    }
}
