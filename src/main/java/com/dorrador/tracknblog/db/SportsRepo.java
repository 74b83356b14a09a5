/*
 * Keeps an ordered list of sports in the CurrentSport table, storing only a sport id and a
 * position per row. On read it turns the ids back into Sport objects through SportManager.
 * saveCurrentSports rewrites the whole list and addCurrentSport appends one entry. The read and
 * write methods fall back to an empty list, or do nothing, on error.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.CurrentSport;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class SportsRepo {
    private static SportsRepo instance;

    public static SportsRepo getInstance() {
        if(instance == null) {
            instance = new SportsRepo(App.getContext());
        }
        return instance;
    }

    private DatabaseHelper helper;

    private SportsRepo(Context context) {
        helper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    public List<Sport> getCurrentSports() {
        try {
            List<Sport> result = new ArrayList<>();
            QueryBuilder<CurrentSport, Integer> qb = getHelper().getCurrentSportDao().queryBuilder();
            // Sorting by ascending position restores the order saveCurrentSports wrote, with index
            // 0 first.
            qb.orderBy("position", true);
            List<CurrentSport> sports = qb.query();
            SportManager instance = SportManager.getInstance();
            for(CurrentSport sport: sports) {
                result.add(instance.getSport(sport.getSportId()));
            }
            return result;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void saveCurrentSports(List<Sport> sports) {
        try {
            // Deletes all rows first, so sports left out of the new list disappear and positions
            // restart at 0. For example, [Run, Bike] yields the rows (Run, 0) and (Bike, 1). An
            // error partway through leaves only the rows written so far.
            getHelper().getCurrentSportDao().deleteBuilder().delete();
            for(int i = 0; i < sports.size(); i++) {
                CurrentSport sport = new CurrentSport();
                sport.setSportId(sports.get(i).getSportId());
                sport.setPosition(i);
                getHelper().getCurrentSportDao().createOrUpdate(sport);
            }
        } catch (Exception e) {

        }
    }

    public void addCurrentSport(CurrentSport sport) {
        try {
            // queryForId uses the sport id as the key, so a sport already in the list stays where
            // it is.
            if (getHelper().getCurrentSportDao().queryForId(sport.getSportId()) == null) {
                // Appends after the existing entries: with three saved sports at positions 0 to 2,
                // the new one gets 3. If getCurrentSports fails it returns an empty list, and the
                // new sport then gets position 0.
                sport.setPosition(getCurrentSports().size());
                getHelper().getCurrentSportDao().createOrUpdate(sport);
            }
        } catch (Exception e) {

        }
    }
}
