/*
 * Lists every phone number in the system contacts, sorted by display name, as a multi-choice list,
 * and returns the checked ones. On Android 6 and later it first asks for permission to read
 * contacts and loads the list only once that permission is granted. loadContacts fills names and
 * phones in step with the list rows, so one row position indexes both lists. The OK button walks
 * those positions and copies each checked pair into the result.
 */
package com.dorrezo.kuaidibang.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrezo.kuaidibang.R;

import java.util.ArrayList;

/**
 * Picks several numbers from the phone book. Returns RESULT_OK with the string lists "namelist"
 * and "phonelist", paired by index.
 */
public class SelectContactsToSendActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	/**
	 * names and phones run parallel to the rows: index i holds the name and number shown at list
	 * position i, and a contact with two numbers yields two rows.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> phones = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contacts);
		listView = (ListView) findViewById(R.id.lv_contacts);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			// Loading is left to onRequestPermissionsResult; that callback does not look at
			// request code 1.
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
		} else {
			loadContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is read because one permission was requested; a denial leaves the
		// list without an adapter.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		}
	}

	private void loadContacts() {
		ArrayList<String> rows = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				names.add(name);
				phones.add(phone);
				// The row text is the name and the number separated by two spaces.
				rows.add(name + "  " + phone);
			}
			cursor.close();
		}
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, rows));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_ok:
			ArrayList<String> nameList = new ArrayList<String>();
			ArrayList<String> phoneList = new ArrayList<String>();
			SparseBooleanArray checked = listView.getCheckedItemPositions();
			// The loop runs over every row because the sparse array only holds positions that were
			// toggled, and get returns false for the rest; checking rows 0 and 2 gives namelist
			// [n0, n2] and phonelist [p0, p2].
			for (int i = 0; i < names.size(); i++) {
				if (checked.get(i)) {
					nameList.add(names.get(i));
					phoneList.add(phones.get(i));
				}
			}
			Intent data = new Intent();
			data.putStringArrayListExtra("namelist", nameList);
			data.putStringArrayListExtra("phonelist", phoneList);
			// RESULT_OK is returned even when nothing is checked, in which case both lists are
			// empty.
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
