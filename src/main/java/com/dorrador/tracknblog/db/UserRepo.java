/*
 * Stores users and social accounts through its own DatabaseHelper, built once by the lazy
 * singleton. save keeps only the signed-in user or users with an email, writing country and
 * accounts before the user row; getUser reads a user back with the stored accounts. Both lock on
 * the instance.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.Cadr;
import com.dorrador.tracknblog.db.models.SocialAccount;
import com.dorrador.tracknblog.db.models.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class UserRepo {
    private static UserRepo instance;
    public final static Logger log = Logger.getLogger(UserRepo.class.getSimpleName());

    public static UserRepo getInstance() {
        if (instance == null) {
            instance = new UserRepo(App.getContext());
        }
        return instance;
    }


    private DatabaseHelper helper;

    private UserRepo(Context context) {
        helper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Only the user whose id equals User.loadUserID(), or one with a non-empty email, is stored;
     * others are skipped without notice. The old row is deleted by id first so the write fully
     * replaces it.
     */
    public void save(User user) {
        synchronized (this) {

            try {
                if (user.getUserId().equals(User.loadUserID()) ||
                        !TextUtils.isEmpty(user.getEmail())) {
                    getHelper().getUserDao().deleteById(user.getUserId());
                    if (user.getCountry() != null)
                        getHelper().getCountryDao().createOrUpdate(user.getCountry());
                    if (user.getSocialAccounts() != null) {
                        // saveSocialAccounts empties the whole social account table first, so this
                        // replaces every stored account, not only this user's.
                        saveSocialAccounts(user.getSocialAccounts());
                    }
                    getHelper().getUserDao().createOrUpdate(user);
                    Log.d("User", "saved");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(Cadr e) {
        try {
            getHelper().getCadrDao().delete(e);
        } catch (Exception e1) {
        }
    }

    public List<SocialAccount> getSocialAccounts() {
        try {
            return getHelper().getSocialAccountDao().queryForAll();
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }

    public void saveSocialAccounts(final List<SocialAccount> accounts) {
        try {
            // Wipes every account before inserting, so the given list becomes the whole table;
            // null just empties it.
            getHelper().getSocialAccountDao().deleteBuilder().delete();
            if (accounts != null)
                for (SocialAccount acc : accounts) {
                    getHelper().getSocialAccountDao().createOrUpdate(acc);
                }

        } catch (Exception e) {
        }
    }

    public User getUser(Long userID) {
        synchronized (this) {
            try {
                // queryForId gives null for an unknown id, so the next line throws and the method
                // logs and returns null. The attached accounts are the whole table, not filtered
                // by user.
                User user = getHelper().getUserDao().queryForId(userID);
                user.setSocialAccounts(getSocialAccounts());
                return user;
            } catch (Exception e) {
                log.debug("User not found", e);
            }
            return null;
        }
    }
}
