/*
 * Robolectric tests for the page bridge's dataList SQL command on the rf_data table and for its
 * getContacts command. Each test drives a Start host with text commands and compares the exact
 * reply line, including the ext value passed back. Contacts replaces the platform contacts
 * provider with fixed rows.
 */
package com.dalnomex.onekm;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dalnomex.onekm.db.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page's SQL store and its contacts. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	Start host = new Start();

	/**
	 * Builds a dataList command from a type and SQL text. The SQL goes into the JSON without
	 * escaping, so it must not contain double quotes.
	 */
	String sql(String type, String sql) throws Exception {
		return host.exec("dataList {\"type\":\"" + type + "\",\"sql\":\"" + sql + "\",\"ext\":\"e\"}");
	}

	@Test
	public void sqlStore() throws Exception {
		host.launch();
		assertEquals("return {\"ext\":\"e\",\"result\":\"true\"}\n",
				sql("insert", "INSERT INTO rf_data (type, content, create_time) VALUES ('a', 'x', 5)"));
		// create_time is left out here, and the select below expects it to read back as 0.
		sql("insert", "INSERT INTO rf_data (type, content) VALUES ('b', 'y')");
		sql("update", "UPDATE rf_data SET content = 'z' WHERE type = 'b'");
		sql("delete", "DELETE FROM rf_data WHERE type = 'a'");
		// After the update and delete only row b remains, with id 2 because it was inserted
		// second; the row's fields appear in name order.
		assertEquals("return {\"ext\":\"e\",\"result\":\"true\",\"data\":[{\"content\":\"z\",\"create_time\":0,\"id\":2,\"type\":\"b\"}]}\n",
				sql("select", "SELECT * FROM rf_data"));
		// Every statement type on a missing table replies with result "false" instead of throwing.
		assertEquals("return {\"ext\":\"e\",\"result\":\"false\"}\n", sql("insert", "INSERT INTO nothing VALUES (1)"));
		assertEquals("return {\"ext\":\"e\",\"result\":\"false\"}\n", sql("update", "UPDATE nothing SET a = 1"));
		assertEquals("return {\"ext\":\"e\",\"result\":\"false\"}\n", sql("delete", "DELETE FROM nothing"));
		assertEquals("return {\"ext\":\"e\",\"result\":\"false\"}\n", sql("select", "SELECT * FROM nothing"));
		// After the table is truncated and the store closed, a select still succeeds and returns
		// an empty data array.
		DbManager.truncate();
		DbManager.close();
		assertEquals("return {\"ext\":\"e\",\"result\":\"true\",\"data\":[]}\n", sql("select", "SELECT * FROM rf_data"));
	}

	/** Android's contacts: Ann with two numbers, Bob with none. */
	public static class Contacts extends Start.MediaProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Phone queries return two numbers only for a selection naming contact 1, so any other
			// contact gets an empty cursor.
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if (selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=1")) {
					phones.addRow(new Object[] { "138 0000 1111" });
					phones.addRow(new Object[] { "0871-6666" });
				}
				return phones;
			}
			// Any other uri gets the two contacts.
			MatrixCursor contacts = new MatrixCursor(
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			contacts.addRow(new Object[] { 1, "Ann" });
			contacts.addRow(new Object[] { 2, "Bob" });
			return contacts;
		}
	}

	@Test
	public void contactsWithPhones() throws Exception {
		// The fake provider is registered under the contacts authority before launch so the app's
		// queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		host.launch();
		// Spaces are removed from numbers while other characters such as the hyphen stay, and a
		// contact with no numbers gets an empty mobile array.
		assertEquals("return [{\"name\":\"Ann\",\"mobile\":[\"13800001111\",\"0871-6666\"]},{\"name\":\"Bob\",\"mobile\":[]}]\n",
				host.exec("getContacts"));
	}
}
