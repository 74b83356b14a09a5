package com.dorrador.tracknblog.api.http;

/**
 * Body type of calls whose reply the app does not read; it goes through the Gson converter like any
 * other body, unlike retrofit.client.Response, which is the raw HTTP reply.
 */
public class Response {
}
