/*
 * Keeps race-related data in the local database: contests with their countries, one Day per
 * contest, a single current check-in, and messages grouped by race, all through one lazily created
 * repository with its own DatabaseHelper. Most writes replace what was stored, either by clearing
 * a table or by deleting matching rows first. Every method catches its own exceptions and answers
 * null, an empty list or nothing. saveMessages ties the message methods together: it keeps stored
 * read flags, then calls getMyMessages to prune rows missing from the received list.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.utils.DateFormat;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

public class ContestRepo
{
	private static ContestRepo instance;
	private DatabaseHelper helper;

	public static ContestRepo getInstance()
	{
		if (instance == null)
			instance = new ContestRepo(App.getContext());
		return instance;
	}

	private ContestRepo(Context context)
	{
		helper = new DatabaseHelper(context);
	}

	private DatabaseHelper getHelper()
	{
		return helper;
	}

	public void clearRaces()
	{
		try
		{
			TableUtils.clearTable(getHelper().getConnectionSource(), Race.class);
		}catch (Exception e)
		{
		}
	}

	public void clearDays()
	{
		try
		{
			TableUtils.clearTable(getHelper().getConnectionSource(), Day.class);
		}catch (Exception e)
		{
		}
	}

	public void saveDay(Day day)
	{
		try
		{
			// Every Day row with this contestId is deleted before the insert, so this path keeps
			// at most one Day per contest. If the insert then fails, that contest is left with no
			// Day.
			DeleteBuilder builder = getHelper().getDayDao().deleteBuilder();
			builder.where().eq("contestId", day.getContestId());
			builder.delete();
			getHelper().getDayDao().createOrUpdate(day);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public Day getDay(Long contestId)
	{
		try
		{
			// Returns the first match, or null when nothing matches or the query fails.
			List<Day> cols = getHelper().getDayDao().queryForEq("contestId", contestId);
			if(cols.isEmpty())
				return null;
			else
				return cols.get(0);
		}catch (Exception e)
		{
			return null;
		}
	}

	public void clearCheckIn()
	{
		try
		{
			TableUtils.clearTable(getHelper().getConnectionSource(), CheckIn.class);
		}catch (Exception e)
		{
		}
	}

	public void saveContests(List<Contest> contests)
	{
		try
		{
			// Clearing first makes the given list replace all stored contests. If an exception
			// occurs mid-loop, the contests written so far stay and the rest are missing.
			clearContest();
			for (Contest contest : contests)
			{
				getHelper().getCountryDao().createOrUpdate(contest.getCountry());
				getHelper().getContestDao().createOrUpdate(contest);
			}
		}catch (Exception e)
		{
		}
	}

	public Contest getContest(Long serverId)
	{
		try
		{
			return getHelper().getContestDao().queryForId(serverId);
		}catch (Exception e)
		{
			return null;
		}
	}

	public List<Contest> getContests()
	{
		try
		{
			List<Contest> col = getHelper().getContestDao().queryForAll();
			// An empty table yields null, not an empty list, so callers must check for null.
			if (col.isEmpty())
				return null;
			else
				return col;
		}catch (Exception e)
		{
			return null;
		}
	}

	public void clearContest()
	{
		try
		{
			TableUtils.clearTable(getHelper().getConnectionSource(), Contest.class);
		}catch (Exception e)
		{
		}
	}

	public void saveCheckIn(CheckIn model)
	{
		try
		{
			// The table is cleared first, so at most one check-in is stored and getCheckIn returns
			// it.
			TableUtils.clearTable(getHelper().getConnectionSource(), CheckIn.class);
			getHelper().getCheckInDao().createOrUpdate(model);
		}catch (Exception e)
		{
		}
	}

	public CheckIn getCheckIn()
	{
		try
		{
			List<CheckIn> col = getHelper().getCheckInDao().queryForAll();
			if (col.isEmpty())
				return null;
			else
				return col.get(0);
		}catch (Exception e)
		{
			return null;
		}
	}

	public List<Message> getUnread(String raceId)
	{
		try
		{
			QueryBuilder builder = getHelper().getMessageDao().queryBuilder();

			// Matches rows of this race with read equal to 0, a non-null toID and a body not
			// starting with "system".
			builder.where().eq("read", 0).and().isNotNull("toID").and().not().like("body", "system%").and().eq("raceID", raceId);
			return builder.query();
		}catch (Exception e)
		{
			e.printStackTrace();
			return new ArrayList<Message>();
		}
	}

	public List<Message> getMyMessages(String raceId)
	{
		try
		{
			QueryBuilder builder = getHelper().getMessageDao().queryBuilder();
			builder.where().not().like("body", "system%").and().eq("raceID", raceId);
			// Sorts ascending by the millisecond timestamp that saveMessages derives from each
			// message's date.
			builder.orderBy("timestamp", true);
			return builder.query();
		}catch (Exception e)
		{
			return new ArrayList<Message>();
		}
	}

	public void saveMessage(Message message)
	{
		try
		{
			getHelper().getMessageDao().createOrUpdate(message);
		}catch (Exception e)
		{
		}
	}

	public void saveMessages(List<Message> messages, String raceId)
	{
		try
		{
			List<Long> ids = new ArrayList<Long>();
			for (Message message : messages)
			{
				// An already stored message keeps its read flag, so receiving it again does not
				// make a read message unread.
				Message old = getMessageById(message.getMessageID());
				if (old != null)
				{
					message.setMessageID(old.getMessageID());
					message.setRead(old.getRead());
				}
				if(message.isSystemMessage())
					message.setRead(1);
				// If the date cannot be parsed, the loop stops: earlier messages stay saved and
				// the pruning below is skipped.
				message.setTimestamp(DateFormat.parseDate(message.getDate()).getMillis());
				message.setRaceID(raceId);
				getHelper().getMessageDao().createOrUpdate(message);
				ids.add(message.getMessageID());
			}
			// drop stored messages that are no longer in the received list
			List<Message> myMessages = getMyMessages(raceId);
			// Only rows returned by getMyMessages are checked, so stored rows whose body starts
			// with "system" are never pruned here. Example: stored ids 1, 2, 3 and received ids 2,
			// 3, 4 end with 4 inserted and 1 deleted.
			for (Message message : myMessages)
			{
				if (!ids.contains(message.getMessageID()))
				{
					getHelper().getMessageDao().delete(message);
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public Message getMessageById(Long id)
	{
		try
		{
			// Returns null when no row has this id or when the query fails.
			return getHelper().getMessageDao().queryForId(id);
		}catch (Exception e)
		{
			return null;
		}
	}
}
