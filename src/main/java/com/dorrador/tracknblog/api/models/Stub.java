package com.dorrador.tracknblog.api.models;

/**
 * An empty JSON object, for POSTs that need a body but send no data.
 */
public class Stub {
}
