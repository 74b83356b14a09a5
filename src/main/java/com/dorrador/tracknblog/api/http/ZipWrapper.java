package com.dorrador.tracknblog.api.http;

import retrofit.mime.TypedByteArray;

/**
 * Zip archive bytes for a multipart part, sent with a file name as ImageWrapper does for images.
 */
public class ZipWrapper extends TypedByteArray {

    public ZipWrapper(String mimeType, byte[] bytes) {
        super(mimeType, bytes);
    }

    @Override
    public String fileName() {
        return "logs.zip";
    }
}
