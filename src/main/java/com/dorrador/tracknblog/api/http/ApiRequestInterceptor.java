/*
 * Adds an "Authorization: Token <stored token>" header to each request while Token holds a stored
 * value; with none stored, the request goes out without that header.
 */
package com.dorrador.tracknblog.api.http;

import com.dorrador.tracknblog.api.models.Token;

import retrofit.RequestInterceptor;

public class ApiRequestInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
        String tokenStr = getTokenStr();
        if(getTokenStr()!=null){
            request.addHeader("Authorization", tokenStr);
        }
    }

    private static String getTokenStr() {
        String token = Token.getTokenPref();
        if(token==null){
            return null;
        }
        return "Token " + token;
    }

}
