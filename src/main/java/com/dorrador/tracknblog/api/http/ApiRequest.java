/*
 * Builds the app's single Retrofit ApiService when the class loads and turns Retrofit failures
 * into results callers can use. Every request passes through ApiRequestInterceptor for its auth
 * header and is parsed with the default Gson setup. On a 403, the error handler clears the stored
 * token and logs the user out before the error reaches the caller. getError and getServerError
 * read a JSON error body from an HTTP failure, and resolveError maps any failure to a string
 * resource for display.
 */
package com.dorrador.tracknblog.api.http;

import com.dorrador.tracknblog.BuildConfig;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.utils.GsonConfig;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.google.gson.Gson;

import org.apache.log4j.Logger;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

public class ApiRequest {
    public static final String SERVER_URL = RunConfiguration.apiUrl;
    /**
     * The two parts are joined without a separator, so SERVER_URL has to end in a slash: a server
     * URL ending in "/" gives "<server>/api". UrlResolver builds its URLs the same way.
     */
    public static final String API_URL = SERVER_URL + "api";
    public static final Logger log = Logger.getLogger(ApiRequest.class.getSimpleName());

    static ApiService service;

    static {
        createService();
    }

    private static void createService() {

        final Gson gson = GsonConfig.buildDefaultJson();

        service = new RestAdapter.Builder()
                .setRequestInterceptor(new ApiRequestInterceptor())
                .setErrorHandler(error -> {
                    // A 403 means the stored token is no longer valid: drop it and log the user out
                    if (error.getResponse() != null && error.getResponse().getStatus() == 403) {
                        log.debug("Logout, Request url:" + error.getUrl());
                        Token.clearToken();
                        MainActivity activity = MainActivity.getActivity();
                        if (activity != null) {
                            activity.logOut();
                        }
                    }
                    // The error goes back unchanged, so callers still see the 403 failure after
                    // the logout.
                    return error;
                })
                .setEndpoint(API_URL)
                .setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setConverter(new GsonConverter(gson))
                .build()
                .create(ApiService.class);
    }

    public static ApiService getService() {
        // If the field is null at this point, the service is built here.
        if (service == null) {
            createService();
        }
        return service;
    }

    public static <T> T getError(RetrofitError error, Class<T> clazz) {
        // A network failure has no response body, so it gives null. A body that is not a
        // TypedByteArray, or that fails to parse into clazz, also gives null.
        if (!error.isNetworkError()) {
            try {
                String bodyString = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                final Gson gson = GsonConfig.buildDefaultJson();
                T e = gson.fromJson(bodyString, clazz);
                return e;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static com.dorrador.tracknblog.api.models.Error getServerError(RetrofitError error){
        return getError(error, com.dorrador.tracknblog.api.models.Error.class);
    }

    public static int resolveError(RetrofitError error) {
        if (error.isNetworkError()) {
            return R.string.network_error;
        }
        if (error.getResponse() != null) {
            // A network failure is checked first. After that, a 503 gives server_error and a 404
            // gives request_error, while a 3xx status or a missing response falls through to
            // undef_error.
            if (error.getResponse().getStatus() >= 500) {
                return R.string.server_error;
            } else if (error.getResponse().getStatus() >= 400) {
                return R.string.request_error;
            }
        }

        return R.string.undef_error;
    }
}
