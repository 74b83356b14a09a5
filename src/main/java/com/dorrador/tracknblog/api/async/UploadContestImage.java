/*
 * Uploads a photo to a contest day along with a description. execute checks that the file exists,
 * decodes it through BitmapUtils, converts the bitmap to bytes and passes them with the original
 * file through GeoTagImage.writeExifToStream, then sends the result as a JPEG. It returns false if
 * the file is missing, cannot be decoded or cannot be re-encoded, and true once the upload call
 * returns.
 */
package com.dorrador.tracknblog.api.async;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.ImageWrapper;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.GeoTagImage;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UploadContestImage extends ServerRequest<Boolean> {
	
	Uri imageUri;
	String desc;
	String contestID;
	String dayID;
	
	public UploadContestImage(Uri uri,String desc,String contestID, String dayID){
		this.imageUri = uri;
		this.contestID = contestID;
		this.dayID = dayID;
		this.desc = desc;
	}

	@Override
	public Boolean execute() {
		byte[] image = null;
		if (!new File(imageUri.getPath()).exists()){
			return false;
		}
		Bitmap bitmap = BitmapUtils.decodeFileDayBlog(imageUri,700,350);
		if (bitmap==null){
			return false;
		} else {
			ByteArrayOutputStream baos;
            try {
                baos = new ByteArrayOutputStream();
                byte[] bitmapBytes=BitmapUtils.bitmapToBytes(bitmap);
                GeoTagImage.writeExifToStream(new File(imageUri.getPath()), bitmapBytes, baos);
                image=baos.toByteArray();
                bitmap.recycle();
                baos.reset();
            } catch (Exception e){
                e.printStackTrace();
            }
		}
		if (image==null){
			return false;
		}
		ApiRequest.getService().uploadContestImage(contestID
							  ,dayID,new ImageWrapper("image/JPEG", image),desc);
		return true;
	}

}
