package com.dorrador.tracknblog.api.http;

import retrofit.mime.TypedByteArray;

/**
 * Image bytes for a multipart part. Retrofit names a part's file only when the body gives a file
 * name, and servers take a part without one as a plain field, so this one always has a name.
 */
public class ImageWrapper extends TypedByteArray {

    public ImageWrapper(String mimeType, byte[] bytes) {
        super(mimeType, bytes);
    }

    @Override
    public String fileName() {
        return "image.jpg";
    }
}
