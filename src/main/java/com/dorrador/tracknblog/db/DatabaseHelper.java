/*
 * Opens the SQLite file air.db through ORMLite and builds one table per model class when the file
 * is first created. On a version change it drops all of those tables and builds them again, so
 * rows do not survive an upgrade. Callers reach the tables through getters; each getter creates an
 * ORMLite DAO on first use and keeps it in a field for later calls. clearAll empties a chosen set
 * of tables and leaves the schema in place, and getArgs packs key/value pairs into a map.
 * DevicesRepo, SportsRepo and TrackPointRepo each create their own instance of this helper and go
 * through these getters.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.core.util.Pair;

import com.dorrador.tracknblog.db.models.Cadr;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contact;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Country;
import com.dorrador.tracknblog.db.models.CurrentSport;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.db.models.LikedThis;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.db.models.News;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.db.models.SmartBluetooth;
import com.dorrador.tracknblog.db.models.SocialAccount;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackDelete;
import com.dorrador.tracknblog.db.models.TrackImageDelete;
import com.dorrador.tracknblog.db.models.TrackImageOrder;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.db.models.WidgetChoose;
import com.dorrador.tracknblog.db.models.WidgetSelector;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Database helper which creates and upgrades the database and provides the DAOs for the app.
 */

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "air.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 110;

    // lazily created DAOs, one per table
    private Dao<Cadr, Long> cadrDao = null;
    /**
     * Like cadrDao above, each of these fields stays null until its getter first succeeds. A
     * failed getDao leaves the field null, so the next call to that getter tries again.
     */
    private Dao<CheckIn, Long> checkInDao = null;
    private Dao<Contest, Long> contestDao = null;
    private Dao<Country, Long> countryDao = null;
    /**
     * Keyed by Integer rather than Long. SportsRepo passes a sport id straight to queryForId on
     * this DAO.
     */
    private Dao<CurrentSport, Integer> currentSportDao = null;
    private Dao<Day, Long> dayDao = null;
    /**
     * Built from FeedTrack, the same model as feedTrackDao. The two fields are cached separately:
     * getFeedTrainingDao fills this one and getFeedTrackDao fills the other.
     */
    private Dao<FeedTrack, Long> feedTrainingDao = null;
    private Dao<News, Long> newsDao = null;
    private Dao<FeedItem, Long> feedItemDao = null;
    private Dao<Message, Long> messageDao = null;
    private Dao<Race, Long> raceDao = null;
    private Dao<SmartBluetooth, Long> smartBluetoothDao = null;
    private Dao<SocialAccount, Long> socialAccountDao = null;
    private Dao<Stat, Long> statDao = null;
    private Dao<OfflineImage, Long> offlineImageDao = null;
    private Dao<OnlineTrack, Long> onlineTrackDao = null;
    private Dao<OfflineTrack, Long> offlineTrackDao = null;
    private Dao<FeedTrack, Long> feedTrackDao = null;
    private Dao<OnlineTrackImage, Long> onlineImageDao = null;
    private Dao<User, Long> userDao = null;
    private Dao<WidgetChoose, Long> widgetChooseDao = null;
    private Dao<WidgetSelector, Long> widgetSelectorDao = null;
    private Dao<LikedThis, Long> likedThisDao = null;
    private Dao<TrackImageOrder, Long> imageOrdersDao = null;
    private Dao<TrackImageDelete, Long> imageDeleteDao = null;
    private Dao<TrackPoint, Long> trackPointDao = null;
    private Dao<TrackDelete, Long> trackDeleteDao = null;
    private Dao<Contact, Long> contactsDao = null;

    /**
     * The null argument leaves cursor creation to SQLite's default factory. If no database file
     * exists yet, the framework calls onCreate on first open. If the stored schema version is
     * lower than DATABASE_VERSION, it calls onUpgrade.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Turns the varargs pairs into a map keyed by each pair's first value. For example, ("id", 5)
     * and ("name", "x") give {id=5, name=x}, and with no pairs the map is empty.
     */
    public Map<String, Object> getArgs(Pair<String, Object>... args) {
        Map<String, Object> map = new HashMap<>();
        for (Pair<String, Object> p: args) {
            // A key repeated across pairs keeps the value of the last such pair, because put
            // overwrites the earlier one.
            map.put(p.first, p.second);
        }
        return map;
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // createTableIfNotExists leaves an existing table untouched. A second run against a partly
        // built database therefore only adds the tables that are missing.
        try {
            TableUtils.createTableIfNotExists(connectionSource, Cadr.class);
            TableUtils.createTableIfNotExists(connectionSource, CheckIn.class);
            TableUtils.createTableIfNotExists(connectionSource, Contest.class);
            TableUtils.createTableIfNotExists(connectionSource, Country.class);
            TableUtils.createTableIfNotExists(connectionSource, CurrentSport.class);
            TableUtils.createTableIfNotExists(connectionSource, Day.class);
            TableUtils.createTableIfNotExists(connectionSource, FeedItem.class);
            TableUtils.createTableIfNotExists(connectionSource, News.class);
            TableUtils.createTableIfNotExists(connectionSource, Message.class);
            TableUtils.createTableIfNotExists(connectionSource, Race.class);
            TableUtils.createTableIfNotExists(connectionSource, SmartBluetooth.class);
            TableUtils.createTableIfNotExists(connectionSource, SocialAccount.class);
            TableUtils.createTableIfNotExists(connectionSource, Stat.class);
            TableUtils.createTableIfNotExists(connectionSource, OfflineImage.class);
            TableUtils.createTableIfNotExists(connectionSource, OnlineTrack.class);
            TableUtils.createTableIfNotExists(connectionSource, OfflineTrack.class);
            TableUtils.createTableIfNotExists(connectionSource, FeedTrack.class);
            TableUtils.createTableIfNotExists(connectionSource, OnlineTrackImage.class);
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, WidgetChoose.class);
            TableUtils.createTableIfNotExists(connectionSource, WidgetSelector.class);
            TableUtils.createTableIfNotExists(connectionSource, LikedThis.class);
            TableUtils.createTableIfNotExists(connectionSource, TrackImageDelete.class);
            TableUtils.createTableIfNotExists(connectionSource, TrackImageOrder.class);
            TableUtils.createTableIfNotExists(connectionSource, TrackPoint.class);
            TableUtils.createTableIfNotExists(connectionSource, TrackDelete.class);
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);

        } catch (android.database.SQLException e) {
            // Logged under the class name before rethrowing, so the cause appears in logcat even
            // if whoever catches the RuntimeException discards it.
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        } catch (SQLException e) {
            // A java.sql.SQLException is rethrown as well, so opening the database fails instead
            // of leaving the tables after the failing one uncreated.
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion. Any version bump, such as 109 to 110, drops every
        // model table and rebuilds it empty, so all stored rows are lost. The dropped classes
        // match those created in onCreate, so the rebuild restores the full schema.
        try {
            // The true flag tells ORMLite to ignore errors, so a table missing from an older
            // schema does not stop the remaining drops.
            TableUtils.dropTable(connectionSource, CheckIn.class, true);
            TableUtils.dropTable(connectionSource, Cadr.class, true);
            TableUtils.dropTable(connectionSource, Contest.class, true);
            TableUtils.dropTable(connectionSource, Country.class, true);
            TableUtils.dropTable(connectionSource, CurrentSport.class, true);
            TableUtils.dropTable(connectionSource, Day.class, true);
            TableUtils.dropTable(connectionSource, News.class, true);
            TableUtils.dropTable(connectionSource, FeedItem.class, true);
            TableUtils.dropTable(connectionSource, Message.class, true);
            TableUtils.dropTable(connectionSource, Race.class, true);
            TableUtils.dropTable(connectionSource, SmartBluetooth.class, true);
            TableUtils.dropTable(connectionSource, SocialAccount.class, true);
            TableUtils.dropTable(connectionSource, Stat.class, true);
            TableUtils.dropTable(connectionSource, OfflineImage.class, true);
            TableUtils.dropTable(connectionSource, OnlineTrack.class, true);
            TableUtils.dropTable(connectionSource, OfflineTrack.class, true);
            TableUtils.dropTable(connectionSource, FeedTrack.class, true);
            TableUtils.dropTable(connectionSource, OnlineTrackImage.class, true);
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, WidgetChoose.class, true);
            TableUtils.dropTable(connectionSource, WidgetSelector.class, true);
            TableUtils.dropTable(connectionSource, LikedThis.class, true);
            TableUtils.dropTable(connectionSource, TrackImageOrder.class, true);
            TableUtils.dropTable(connectionSource, TrackImageDelete.class, true);
            TableUtils.dropTable(connectionSource, TrackPoint.class, true);
            TableUtils.dropTable(connectionSource, TrackDelete.class, true);
            TableUtils.dropTable(connectionSource, Contact.class, true);

            // after we drop the old databases, we create the new ones
            onCreate(database, connectionSource);
        } catch (Exception e) {
            // Also catches the RuntimeException thrown by onCreate and wraps it again, so a failed
            // rebuild still aborts the upgrade.
            Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for cadr.
     */
    public Dao<Cadr, Long> getCadrDao() {
        // Every DAO getter follows this pattern. On the first call it creates the DAO from the
        // model class and stores it in the field; later calls return the stored DAO.
        if (cadrDao == null) {
            try {
                cadrDao = getDao(Cadr.class);
            } catch (SQLException e) {
                // On SQLException the stack trace is printed, the field stays null and the getter
                // returns null. The repositories below wrap their DAO calls in catch (Exception),
                // so the resulting NullPointerException falls into their fallback of an empty
                // list, a null result or doing nothing.
                e.printStackTrace();
            }
        }
        return cadrDao;
    }

    public Dao<CheckIn, Long> getCheckInDao() {
        if (checkInDao == null) {
            try {
                checkInDao = getDao(CheckIn.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return checkInDao;
    }

    public Dao<Contest, Long> getContestDao() {
        if (contestDao == null) {
            try {
                contestDao = getDao(Contest.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return contestDao;
    }

    public Dao<Country, Long> getCountryDao() {
        if (countryDao == null) {
            try {
                countryDao = getDao(Country.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return countryDao;
    }

    /**
     * Uses Integer keys to match the CurrentSport model. SportsRepo deletes, re-creates and
     * reorders rows through this DAO.
     */
    public Dao<CurrentSport, Integer> getCurrentSportDao() {
        if (currentSportDao == null) {
            try {
                currentSportDao = getDao(CurrentSport.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return currentSportDao;
    }

    public Dao<Day, Long> getDayDao() {
        if (dayDao == null) {
            try {
                dayDao = getDao(Day.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dayDao;
    }

    public Dao<FeedTrack, Long> getFeedTrainingDao() {
        if (feedTrainingDao == null) {
            try {
                feedTrainingDao = getDao(FeedTrack.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return feedTrainingDao;
    }

    public Dao<Message, Long> getMessageDao() {
        if (messageDao == null) {
            try {
                messageDao = getDao(Message.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return messageDao;
    }

    public Dao<Race, Long> getRaceDao() {
        if (raceDao == null) {
            try {
                raceDao = getDao(Race.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return raceDao;
    }

    /**
     * Backs DevicesRepo, which looks devices up by their mac column.
     */
    public Dao<SmartBluetooth, Long> getSmartBluetoothDao() {
        if (smartBluetoothDao == null) {
            try {
                smartBluetoothDao = getDao(SmartBluetooth.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return smartBluetoothDao;
    }

    public Dao<SocialAccount, Long> getSocialAccountDao() {
        if (socialAccountDao == null) {
            try {
                socialAccountDao = getDao(SocialAccount.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return socialAccountDao;
    }

    public Dao<Stat, Long> getStatDao() {
        if (statDao == null) {
            try {
                statDao = getDao(Stat.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return statDao;
    }

    public Dao<OfflineImage, Long> getOfflineImageDao() {
        if (offlineImageDao == null) {
            try {
                offlineImageDao = getDao(OfflineImage.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return offlineImageDao;
    }

    public Dao<OnlineTrack, Long> getOnlineTrackDao() {
        if (onlineTrackDao == null) {
            try {
                onlineTrackDao = getDao(OnlineTrack.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return onlineTrackDao;
    }

    public Dao<OfflineTrack, Long> getOfflineTrackDao() {
        if (offlineTrackDao == null) {
            try {
                offlineTrackDao = getDao(OfflineTrack.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return offlineTrackDao;
    }

    /**
     * Caches a second DAO for FeedTrack, independent of the one held for getFeedTrainingDao.
     */
    public Dao<FeedTrack, Long> getFeedTrackDao() {
        if (feedTrackDao == null) {
            try {
                feedTrackDao = getDao(FeedTrack.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return feedTrackDao;
    }

    public Dao<OnlineTrackImage, Long> getOnlineImageDao() {
        if (onlineImageDao == null) {
            try {
                onlineImageDao = getDao(OnlineTrackImage.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return onlineImageDao;
    }

    public Dao<User, Long> getUserDao() {
        if (userDao == null) {
            try {
                userDao = getDao(User.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return userDao;
    }

    public Dao<WidgetChoose, Long> getWidgetChooseDao() {
        if (widgetChooseDao == null) {
            try {
                widgetChooseDao = getDao(WidgetChoose.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return widgetChooseDao;
    }

    public Dao<WidgetSelector, Long> getWidgetSelectorDao() {
        if (widgetSelectorDao == null) {
            try {
                widgetSelectorDao = getDao(WidgetSelector.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return widgetSelectorDao;
    }

    public Dao<FeedItem, Long> getFeedItemDao() {
        if (feedItemDao == null) {
            try {
                feedItemDao = getDao(FeedItem.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return feedItemDao;
    }

    public Dao<News, Long> getNewsDao() {
        if (newsDao == null) {
            try {
                newsDao = getDao(News.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return newsDao;
    }

    public Dao<LikedThis, Long> getLikedThisDao() {
        if (likedThisDao == null) {
            try {
                likedThisDao = getDao(LikedThis.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return likedThisDao;
    }

    public Dao<TrackImageOrder, Long> getImageOrderDao() {
        if (imageOrdersDao == null) {
            try {
                imageOrdersDao = getDao(TrackImageOrder.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return imageOrdersDao;
    }

    public Dao<TrackImageDelete, Long> getImageDeleteDao() {
        if (imageDeleteDao == null) {
            try {
                imageDeleteDao = getDao(TrackImageDelete.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return imageDeleteDao;
    }

    public Dao<TrackDelete, Long> getTrackDeleteDao() {
        if (trackDeleteDao == null) {
            try {
                trackDeleteDao = getDao(TrackDelete.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return trackDeleteDao;

    }

    /**
     * Backs TrackPointRepo, whose queries and deletes filter on the trackID column.
     */
    public Dao<TrackPoint, Long> getTrackPointDao() {
        if (trackPointDao == null) {
            try {
                trackPointDao = getDao(TrackPoint.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return trackPointDao;
    }

    public Dao<Contact, Long> getContactDao() {
        if (contactsDao == null) {
            try {
                contactsDao = getDao(Contact.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return contactsDao;
    }

    /**
     * Deletes every row from the listed tables but keeps their schema, so the DAOs cached above
     * stay usable. Cadr, CurrentSport, Day, Race, SmartBluetooth, SocialAccount, WidgetChoose,
     * WidgetSelector and TrackPoint are not listed and keep their rows. The tables are cleared one
     * call at a time with no surrounding transaction. Any exception ends the method silently and
     * leaves the tables after the failing one as they were.
     */
    public void clearAll() {
        try {
            TableUtils.clearTable(connectionSource, User.class);
            TableUtils.clearTable(connectionSource, FeedTrack.class);
            TableUtils.clearTable(connectionSource, News.class);
            TableUtils.clearTable(connectionSource, FeedItem.class);
            TableUtils.clearTable(connectionSource, Country.class);
            TableUtils.clearTable(connectionSource, Message.class);
            TableUtils.clearTable(connectionSource, OnlineTrack.class);
            TableUtils.clearTable(connectionSource, OfflineTrack.class);
            TableUtils.clearTable(connectionSource, OnlineTrackImage.class);
            TableUtils.clearTable(connectionSource, OfflineImage.class);
            TableUtils.clearTable(connectionSource, TrackImageDelete.class);
            TableUtils.clearTable(connectionSource, TrackImageOrder.class);
            TableUtils.clearTable(connectionSource, Stat.class);
            TableUtils.clearTable(connectionSource, Contest.class);
            TableUtils.clearTable(connectionSource, CheckIn.class);
            TableUtils.clearTable(connectionSource, LikedThis.class);
            TableUtils.clearTable(connectionSource, TrackDelete.class);
            TableUtils.clearTable(connectionSource, Contact.class);
        } catch (Exception e) {

        }
    }

}
