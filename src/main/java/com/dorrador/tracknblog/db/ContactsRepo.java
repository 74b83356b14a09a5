/*
 * Reads and writes Contact rows through one lazily created repository with its own DatabaseHelper.
 * Callers use getInstance, then list, add or remove contacts.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsRepo
{
	private static ContactsRepo instance;
	private DatabaseHelper helper;

	public static ContactsRepo getInstance()
	{
		if (instance == null)
			instance = new ContactsRepo(App.getContext());
		return instance;
	}

	private ContactsRepo(Context context)
	{
		helper = new DatabaseHelper(context);
	}

	private DatabaseHelper getHelper()
	{
		return helper;
	}

	public List<Contact> getContacts()
	{
		try
		{
			return getHelper().getContactDao().queryForAll();
		}catch (Exception e)
		{
			// A failed query yields an empty list rather than null.
			return new ArrayList<Contact>();
		}
	}

	public void addContact(Contact contact)
	{
		try
		{
			// Exceptions are discarded without logging, so a failed write or delete is silent to
			// the caller.
			getHelper().getContactDao().createOrUpdate(contact);
		}catch (Exception e)
		{
		}
	}

	public void removeContact(Contact contact)
	{
		try
		{
			getHelper().getContactDao().delete(contact);
		}catch (Exception e)
		{
		}
	}
}
