/*
 * Lists every phone number in the contacts, sorted by name, with the name and number on two lines.
 * Tapping a row returns that name and number as extras with RESULT_OK. Any other way out leaves
 * RESULT_CANCELED. The cursor behind the list lives until the activity is destroyed.
 */
package com.obletec.bplusc.contacts;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lets the user pick a contact's phone number for a web page: the result carries
 * PICKER_CONTACT_NAME and PICKER_CONTACT_NUMBER; leaving without a pick gives RESULT_CANCELED.
 */
public class PickContactsNew20 extends ListActivity {

    /**
     * _ID is needed because the cursor adapter requires an _id column. Indexes 1 and 2 are read
     * back as the name and the number.
     */
    private static final String[] COLUMNS = {
        ContactsContract.CommonDataKinds.Phone._ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so going back without a pick reports a cancel.
        setResult(RESULT_CANCELED);
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, COLUMNS,
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        } catch (SecurityException e) {
            // Without permission to read contacts, the list is shown empty instead of the activity
            // failing.
            cursor = null;
        }
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[] { COLUMNS[1], COLUMNS[2] }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The list rows come from this same cursor, so a row's position is its cursor position.
        if (cursor != null && cursor.moveToPosition(position)) {
            Intent result = new Intent();
            result.putExtra("PICKER_CONTACT_NAME", cursor.getString(1));
            result.putExtra("PICKER_CONTACT_NUMBER", cursor.getString(2));
            setResult(RESULT_OK, result);
        }
        // Finishes after any tap. A row that cannot be read leaves the cancel result.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The cursor is null when the query was refused.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
