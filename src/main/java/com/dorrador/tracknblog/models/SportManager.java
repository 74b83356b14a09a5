/*
 * Builds and serves the catalog of sports as a lazily created singleton. The first getInstance
 * call fills a TreeMap keyed by sport id with 27 entries, each with a distinct priority from 0 to
 * 26; later calls return the same instance. getSports returns the catalog in priority order,
 * getPopularSports reorders it by usage counts loaded through TempPref, and getSport looks one up
 * by id with a fallback.
 */
package com.dorrador.tracknblog.models;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TempPref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SportManager {

    /**
     * Null until the first getInstance call; nothing resets it afterward.
     */
    private static SportManager manager;

    /**
     * A TreeMap, so values() iterate by ascending id, not by priority; both list methods sort
     * before returning.
     */
    private Map<Integer, Sport> sportMap = new TreeMap<>();

    private SportManager() {
    }

    public static SportManager getInstance() {
        if (manager == null) {
            manager = new SportManager();
            // Each entry is stored under the same id it carries, so getSport and getSportId agree;
            // the last argument is the priority that orders getSports.
            manager.sportMap.put(Sport.RUNNING, new Sport(Sport.RUNNING, "Running", "&#58928;", 1, R.color.sport_orange, 0));
            manager.sportMap.put(Sport.BICYCLE, new Sport(Sport.BICYCLE, "Cycling", "&#58931;", 1, R.color.sport_orange, 1));
            manager.sportMap.put(Sport.WALKING, new Sport(Sport.WALKING, "Walking", "&#58922;", 1, R.color.sport_orange, 2));
            manager.sportMap.put(Sport.HIKING, new Sport(Sport.HIKING, "Hiking", "&#58923;", 1, R.color.sport_orange, 3));
            manager.sportMap.put(Sport.ROLLER_SKATING, new Sport(Sport.ROLLER_SKATING, "Roller skating", "\ue6aa", 1, R.color.sport_orange, 4));
            manager.sportMap.put(Sport.MOTO, new Sport(Sport.MOTO, "Motorcycling", "&#58926;", 2, R.color.sport_orange_dark, 5));
            manager.sportMap.put(Sport.AUTO, new Sport(Sport.AUTO, "Driving", "&#58925;", 2, R.color.sport_orange_dark, 6));
            manager.sportMap.put(Sport.TRAIN, new Sport(Sport.TRAIN, "Train", "\ue62c", 2, R.color.sport_orange_dark, 7));
            manager.sportMap.put(Sport.QUAD_BIKING, new Sport(Sport.QUAD_BIKING, "Quad biking", "\ue676", 2, R.color.sport_orange_dark, 8));
            manager.sportMap.put(Sport.WIND_SURFING, new Sport(Sport.WIND_SURFING, "Windsurfing", "\ue6a6", 5, R.color.sport_sea, 9));
            manager.sportMap.put(Sport.KITE_SURFING, new Sport(Sport.KITE_SURFING, "Kite surfing", "\ue6a3", 5, R.color.sport_blue, 10));
            manager.sportMap.put(Sport.KAYAKING, new Sport(Sport.KAYAKING, "Kayaking", "\ue625", 5, R.color.sport_sea, 11));
            manager.sportMap.put(Sport.CANOEING, new Sport(Sport.CANOEING, "Canoeing", "\ue6a8", 5, R.color.sport_sea, 12));
            manager.sportMap.put(Sport.ROWING, new Sport(Sport.ROWING, "Rowing", "\ue627", 5, R.color.sport_sea, 13));
            manager.sportMap.put(Sport.SAILING, new Sport(Sport.SAILING, "Sailing", "\ue626", 5, R.color.sport_sea, 14));
            manager.sportMap.put(Sport.MOTOR_YACHTING, new Sport(Sport.MOTOR_YACHTING, "Motor yachting", "\ue628", 5, R.color.sport_sea_dark, 15));
            manager.sportMap.put(Sport.JET_SKIING, new Sport(Sport.JET_SKIING, "Jet Skiing", "\ue6a7", 5, R.color.sport_sea_dark, 16));
            manager.sportMap.put(Sport.BOATING, new Sport(Sport.BOATING, "Boating", "\ue629", 5, R.color.sport_sea, 17));
            manager.sportMap.put(Sport.SNOWMOBILING, new Sport(Sport.SNOWMOBILING, "Snowmobiling", "\ue679", 2, R.color.sport_winter_dark, 18));
            manager.sportMap.put(Sport.XC_SKIING, new Sport(Sport.XC_SKIING, "XC skiing", "\ue674", 1, R.color.sport_winter, 19));
            manager.sportMap.put(Sport.SKI_TOURING, new Sport(Sport.SKI_TOURING, "Ski touring", "\ue6a9", 1, R.color.sport_winter, 20));
            manager.sportMap.put(Sport.PLANE, new Sport(Sport.PLANE, "Airplane", "&#58927;", 3, R.color.sport_blue_dark, 21));
            manager.sportMap.put(Sport.PARAGLIDING, new Sport(Sport.PARAGLIDING, "Paragliding", "&#58932;", 0, R.color.sport_blue, 22));
            manager.sportMap.put(Sport.HANG_GLIDING, new Sport(Sport.HANG_GLIDING, "Hang Gliding", "&#58930;", 0, R.color.sport_blue, 23));
            manager.sportMap.put(Sport.PARAMOTOR, new Sport(Sport.PARAMOTOR, "Paramotor", "&#59053;", 0, R.color.sport_blue, 24));
            manager.sportMap.put(Sport.GLIDING_S, new Sport(Sport.GLIDING_S, "Gliding", "&#58929;", 0, R.color.sport_blue, 25));
            manager.sportMap.put(Sport.SPEED_FLYING, new Sport(Sport.SPEED_FLYING, "Speed flying", "\ue678", 1, R.color.sport_blue, 26));
        }
        return manager;
    }

    /**
     * Filled on the first getSports call and then returned as is, so every caller receives the
     * same list object.
     */
    private List<Sport> allSports = null;

    /**
     * Sorting uses Sport.compareTo, putting Running (priority 0) first and Speed flying (26) last.
     */
    public Collection<Sport> getSports() {
        if (allSports == null) {
            allSports = new ArrayList<>(sportMap.values());
            Collections.sort(allSports);
        }
        return allSports;
    }

    /**
     * Builds a new list on every call. With stats {5: 3, 10: 3, 7: 1}, Cycling (3 uses, priority
     * 1) comes before Hiking (3 uses, priority 3), then Motorcycling (1 use), then the unused
     * sports from Running onward by priority.
     */
    public Collection<Sport> getPopularSports() {
        List<Sport> list = new ArrayList<>(sportMap.values());
        Map<Integer, Integer> stats = TempPref.loadStats();
        // most used first, ties by ascending priority
        Collections.sort(list, (o1, o2) -> {
            Integer v1 = stats.get(o1.getSportId());
            Integer v2 = stats.get(o2.getSportId());
            // Ids missing from the stats map count as zero uses.
            v1 = (v1 == null) ? 0 : v1;
            v2 = (v2 == null) ? 0 : v2;
            if (v1.equals(v2)) {
                return o1.getPriority() - o2.getPriority();
            }
            return v2 - v1;
        });
        return list;
    }

    /**
     * Unknown ids fall back to the entry under key 0 (Sport.GLIDING), which is the one registered
     * as Paragliding, so an unknown id still yields a sport.
     */
    public Sport getSport(Integer id) {
        if (sportMap.containsKey(id)) {
            return sportMap.get(id);
        } else {
            return sportMap.get(Sport.GLIDING);
        }
    }
}
