/*
 * Lets the user pick one phone contact and hands its name and number back to the calling screen.
 * onCreate first has getConcacts read every phone entry with a non-empty name and number, sorted
 * by the alternate sort key, into one flat list. In that list a letter header row is inserted
 * before each new initial, and each header's position is recorded in tagsPositions.
 * ContactsAdapter draws the list with two row layouts and answers section lookups for the letters
 * in listTags from tagsPositions. Tapping a contact row sets the result and finishes; tapping a
 * header row does nothing.
 */
package p.cn.invite.friends;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.caltalia.R;

import java.util.ArrayList;
import java.util.HashMap;

import p.cn.SideBar;
import p.cn.adapter.ListTipAdapter;

public class InviteFriendsSmsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		layoutInflater = getLayoutInflater();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friend_sms);
		cancel = (Button) findViewById(R.id.cancel);
		smsList = (ListView) findViewById(R.id.listView);
		listSideBar = (SideBar) findViewById(R.id.invite_friend_sms_side);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must run before the adapter is built and the side bar is wired, because both read
		// contacts and tagsPositions, which this call fills.
		getConcacts();

		contactsAdapter = new ContactsAdapter();
		smsList.setAdapter(contactsAdapter);
		listSideBar.setSideTipList(listTags);
		listSideBar.setListView(smsList);
		smsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (contacts.get(position).getPhone() == null) {
					return; // a letter's header row
				}
				Intent intent = new Intent();
				intent.putExtra("smsName", contacts.get(position).getName());
				intent.putExtra("smsPhone", contacts.get(position).getPhone());
				// The caller reads the pick from the smsName and smsPhone extras under result code
				// 111129.
				setResult(111129, intent);
				finish();
			}
		});

	}

	/**
	 * Holds header rows and contact rows interleaved in display order, so an index here equals the
	 * row's position in the ListView.
	 */
	private ArrayList<Contact> contacts = new ArrayList<Contact>();
	private ContactsAdapter contactsAdapter;

	private void getConcacts() {
		// Of these columns only data1 (the phone number), display_name and sort_key_alt are read
		// below.
		String[] mContactsMes = new String[] { "data1", "display_name",
				"data2", "data3", "_id", "sort_key_alt" };
		String str = "((display_name NOTNULL) AND (display_name != '' ) AND (data1 NOTNULL) AND (data1 != ''))";
		// Sorting by sort_key_alt keeps entries with the same initial next to each other, which
		// lets the loop group them in one pass by comparing each row's initial with the previous
		// one.
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				mContactsMes, str, null, "sort_key_alt");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String phone_name = cursor.getString(cursor
						.getColumnIndex("display_name"));
				String Phone_number = cursor.getString(cursor
						.getColumnIndex("data1"));
				String sort = cursor.getString(cursor
						.getColumnIndex("sort_key_alt"));
				// A header's letter is the upper-cased first character of the sort key, or "#"
				// when that is not A-Z. The header row keeps this letter as its tag for the adapter.
				String initial = sort.substring(0, 1).toUpperCase();
				// For example a sort key of "wang" gives "W", while a key starting with a digit or
				// a non-Latin character gives "#".
				if (initial.charAt(0) < 'A' || initial.charAt(0) > 'Z') {
					initial = "#";
				}
				// tag holds the previous group's letter and starts empty, so the first row read
				// always opens a group.
				if (!tag.equals(initial)) {
					tag = initial;

					// Header row (no name or phone) starting a new letter group
					tagsPositions.put(tag, i);
					Contact con = new Contact();
					con.setTag(tag);
					contacts.add(con);
					i++;
				}
				Contact con = new Contact();
				con.setName(phone_name);
				con.setPhone(Phone_number);
				// A contact row keeps its whole sort key as its tag, while a header row keeps only
				// the letter.
				con.setTag(sort);
				con.setSelected(false);
				contacts.add(con);

				i++;
				Log.d("do", phone_name + Phone_number + sort);
				cursor.moveToNext();
			}
		}
		cursor.close();
	}

	private LayoutInflater layoutInflater;
	private ListView smsList;
	private ListView smsTipList;
	/**
	 * tag and i carry state from one cursor row to the next inside getConcacts.
	 */
	private String tag = "";
	private int i = 0;
	private HashMap<String, Integer> tagsPositions = new HashMap<String, Integer>();

	private class ContactsAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Contact con = contacts.get(position);
			// A row with neither a name nor a phone is a header row.
			if (con.getName() == null && con.getPhone() == null) {
				view = layoutInflater.inflate(R.layout.invite_friend_sms_item_1,
						null);
				TextView tag = (TextView) view
						.findViewById(R.id.invite_friend_sms_item_1_text);
				tag.setText(con.getTag().substring(0, 1).toUpperCase());
			} else {
				view = layoutInflater.inflate(R.layout.invite_friend_sms_item_2,
						null);
				TextView name = (TextView) view
						.findViewById(R.id.invite_friend_sms_item_2_name);
				TextView phone = (TextView) view
						.findViewById(R.id.invite_friend_sms_item_2_phone);
				name.setText(con.getName());

				phone.setText(con.getPhone());
				View line = (View) view
						.findViewById(R.id.invite_friend_sms_item_2_line);
				line.setVisibility(View.VISIBLE);
			}

			return view;
		}

		@Override
		public int getPositionForSection(int section) {
			// section indexes into listTags, from 0 for "A" to 26 for "#". A letter with no
			// contacts never got a header, so it gives -1.
			String tag = listTags[section];
			if (tagsPositions.containsKey(tag)) {
				return tagsPositions.get(tag);
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

	}

	private ListTipAdapter listTagsAdapter;
	private SideBar listSideBar;
	/**
	 * The 27 section labels, A to Z then #, matching every letter getConcacts can give a header.
	 */
	private String[] listTags = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private Button cancel;

}
