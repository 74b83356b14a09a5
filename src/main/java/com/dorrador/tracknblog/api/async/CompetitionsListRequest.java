/*
 * Refreshes contest data: it clears stored days, fetches the contest list, and for each contest
 * gets this user's paraglider entry and the day matching the contest's real time. The first
 * contest where this device's tracker is checked in is saved as the check-in; the list is then
 * stored, and the stored check-in is cleared when none matched.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Paraglider;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Tracker;

import java.util.List;

public class CompetitionsListRequest extends ServerRequest<List<Contest>> {

    /**
     * An instance field, so it is not reset between execute calls on the same object; once true,
     * later runs neither save nor clear a check-in.
     */
    boolean checked;

    @Override
    public List<Contest> execute() {
        // The locally saved user ID selects the user whose email identifies the paraglider entry.
        User user = UserRepo.getInstance().getUser(User.loadUserID());
        List<Contest> list = ApiRequest.getService().listContest();
        ContestRepo.getInstance().clearDays();
        for(Contest contest : list) {
            String filterDate = contest.getContestRealTime();
            Paraglider paraglider = ApiRequest.getService().getParaglider(String.valueOf(contest.getContestId()), user.getEmail());
            // A failure fetching or saving one day is ignored so the other contests still load; a
            // failure in getParaglider is outside this and ends execute.
            try {
                Day day = ApiRequest.getService().getDay(String.valueOf(contest.getContestId()), filterDate);
                day.setContestId(contest.getContestId());
                ContestRepo.getInstance().saveDay(day);
            } catch (Exception e) {
            }
            // Only the first contest where this tracker is checked in is saved as the check-in;
            // later contests still get their day fetched.
            if(!checked && isCheckedIn(paraglider)) {
                CheckIn checkIn = new CheckIn();
                checkIn.setContestId(contest.getContestId());
                checkIn.setEndTime(contest.getEndTime());
                checkIn.setStartTime(contest.getStartTime());
                ContestRepo.getInstance().saveCheckIn(checkIn);
                checked = true;
            }
        }
        ContestRepo.getInstance().saveContests(list);
        if(!checked) {
            ContestRepo.getInstance().clearCheckIn();
        }
        return list;
    }

    /**
     * True only when the status is exactly "checked_in" and the entry's tracker equals this
     * device's stored tracker ID.
     */
    private boolean isCheckedIn(Paraglider paraglider) {
        String trackerID = Tracker.getTrackerPref().getTrackerId();
        return "checked_in".equals(paraglider.getCheckInStatus()) && (trackerID.equals(paraglider.getTracker()));
    }

}
