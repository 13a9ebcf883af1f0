/*
 * Hosts a search bar above an article list. The hot-search id comes from a static field on
 * WindowsActivity, each submitted query reloads the list from the server filtered by title, and
 * the back action closes the screen.
 */
package com.ex.app.activity;

import android.net.Uri;
import android.os.Bundle;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;

import scut.carson_ho.searchview.ICallBack;
import scut.carson_ho.searchview.SearchView;
import scut.carson_ho.searchview.bCallBack;

public class HomeSearchActivity extends BaseActivity {

    private EzTableView tableView;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTranspBlack();
        setContentView(R.layout.activity_home_search);

        tableView=(EzTableView)findViewById(R.id.recyclerview_info);

        searchView = (SearchView) findViewById(R.id.search_view);
        // The static field is read once at creation, so a later change to it is not seen by this
        // screen.
        searchView.setSearchHotVid(WindowsActivity.field_hot_search_vid);

        searchView.setOnClickSearch(new ICallBack() {
            @Override
            public void SearchAciton(String string) {

                // The query text is URL-encoded and appended to the end of the URL. Each search
                // replaces the table's content with the new result list.
                tableView.setContentData(EZGlobalProperties.USER_URL+"/userapi/articlelist?type=1&title="+Uri.encode(string));

            }
        });

        searchView.setOnClickBack(new bCallBack() {
            @Override
            public void BackAciton() {

                // The outer instance is named explicitly because a plain this inside the callback
                // would refer to the anonymous bCallBack.
                HomeSearchActivity.this.finish();

            }
        });
    }
}
