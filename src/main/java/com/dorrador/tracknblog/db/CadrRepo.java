/*
 * Keeps Cadr records in the local database through one lazily created repository that owns its own
 * DatabaseHelper, built from the application context. Callers get it through getInstance and then
 * save, delete or list records. Each of these three methods catches every exception, so callers
 * never see a failure.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.Cadr;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CadrRepo
{
	private static CadrRepo instance;
	private DatabaseHelper helper;
	private final Logger log = Logger.getLogger(CadrRepo.class.getSimpleName());

	private CadrRepo(Context context)
	{
		helper = new DatabaseHelper(context);
	}

	public static CadrRepo getInstance()
	{
		if (instance == null)
			instance = new CadrRepo(App.getContext());
		return instance;
	}

	private DatabaseHelper getHelper()
	{
		return helper;
	}

	public void save(Cadr cadr)
	{
		try
		{
			getHelper().getCadrDao().createOrUpdate(cadr);
		}catch (Exception e)
		{
			log.debug("error saving", e);
		}
	}

	public void delete(Cadr cadr)
	{
		try
		{
			getHelper().getCadrDao().delete(cadr);
		}catch (Exception e)
		{
			log.error("error deleting", e);
		}
	}

	public List<Cadr> getAll()
	{
		try
		{
			return getHelper().getCadrDao().queryForAll();
		}catch (Exception e)
		{
			// On any query failure the caller gets an empty list, never null.
			return new ArrayList<Cadr>();
		}
	}
}
