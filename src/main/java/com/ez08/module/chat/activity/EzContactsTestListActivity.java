/*
 * Lists names from the contacts_list_item string array and opens EzContactsListTestActivity with a
 * different pair of extras for each of the first six rows. Rows 0–2 send ifShowBack false and rows
 * 3–5 send it true. Within each group of three, number is "1", "4" and "0" in that order.
 */
package com.ez08.module.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ez08.com.R;

public class EzContactsTestListActivity extends Activity{

    private static final String TAG = "EzContactsTestListActivity";
    ListView listView;
    String[] names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_test_list);
        listView = (ListView) findViewById(R.id.main_list);
        names = getResources().getStringArray(R.array.contacts_list_item);
        // The built-in simple_expandable_list_item_1 layout gives the ArrayAdapter one TextView
        // per row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The intent is built on every click but started only in the cases below.
                Intent intent = new Intent(EzContactsTestListActivity.this, EzContactsListTestActivity.class);
                // The row position picks the extras; a row at position 6 or beyond matches no
                // case, so nothing is launched.
                switch (position) {
                    case 0 :
                        intent.putExtra("ifShowBack", false);
                        intent.putExtra("number", "1");
                        // Started with startActivity rather than for a result, so the selection
                        // the contacts screen returns does not come back here.
                        startActivity(intent);

                        break;
                    case 1 :
                        intent.putExtra("ifShowBack", false);
                        intent.putExtra("number", "4");
                        startActivity(intent);
                        break;
                    case 2 :
                        intent.putExtra("ifShowBack", false);
                        intent.putExtra("number", "0");
                        startActivity(intent);
                        break;
                    case 3 :
                        intent.putExtra("ifShowBack", true);
                        intent.putExtra("number", "1");
                        startActivity(intent);
                        break;
                    case 4:
                        intent.putExtra("ifShowBack", true);
                        intent.putExtra("number", "4");
                        startActivity(intent);
                        break;
                    case 5:
                        intent.putExtra("ifShowBack", true);
                        intent.putExtra("number", "0");
                        startActivity(intent);
                        break;
                }

            }
        });
    }
}
