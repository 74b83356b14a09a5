/*
 * Updates the user's profile: an optional bitmap is JPEG-compressed at quality 80 and uploaded
 * first, then the profile fields are sent. A returned user has its ID saved and its record stored
 * locally; otherwise the result is null.
 */
package com.dorrador.tracknblog.api.async;

import android.graphics.Bitmap;
import android.util.Log;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.ImageWrapper;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;

import java.io.ByteArrayOutputStream;

public class ChangeProfileRequest extends ServerRequest<User> {

    UserRegister userRegister;
    String userID;
    Bitmap userpic;

    public ChangeProfileRequest(UserRegister userRegister, String userID, Bitmap userpic) {
        this.userRegister = userRegister;
        this.userID = userID;
        this.userpic = userpic;
    }

    @Override
    public User execute() {
        // The picture goes up before the field change, so if the upload throws, the profile fields
        // are not sent.
        if(userpic != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            userpic.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            byte[] data = bos.toByteArray();

            ApiRequest.getService().uploadProfileImage(userID, new ImageWrapper("image/JPEG", data));
        }
        User user = ApiRequest.getService().changeProfile(userID, userRegister);
        Log.d("User", "user=" + user);
        if(user != null) {
            User.saveUserID(user.getUserId());
            UserRepo.getInstance().save(user);
            return user;
        }
        return null;
    }
}
