/*
 * Shows the users returned for "defriend_list" in an EzContactsListView and opens a user's page
 * when a row is tapped. onCreateView inflates the layout, wires the back button and the row
 * listener, then calls getData. getData renders whatever list EzUserManager.getUsersInfo returns
 * directly, and renders again when its callback delivers. parseData turns each user's JSON into a
 * BlackTable, and onItemClick reads those BlackTable items back by position.
 */
package com.ez08.module.auth.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.model.BlackTable;
import com.ez08.module.chat.view.EzContactsListView;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.tools.MapItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ez08.com.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BlackTableListFragment extends Fragment implements View.OnClickListener , EzContactsListView.OnItemClickListener{

    /**
     * Assigned in onCreateView before getData runs, because both parseData and onItemClick use it.
     */
    private EzContactsListView contactsListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_black_table_list, container, false);
        initTitle(view);
        contactsListView = (EzContactsListView) view.findViewById(R.id.ez_contacts_view);
        contactsListView.setOnItemClickListener(this);
        getData();
        return view;
    }

    private void initTitle(View view) {
        View goBack = view.findViewById(R.id.btn_go_back);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(this);
        ((TextView)view.findViewById(R.id.toolbar_title)).setText("黑名单");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_go_back) {
            // Closes the whole host activity rather than only removing this fragment.
            getActivity().finish();
        }
    }

    public void getData(){
        // Both the directly returned list and the callback's list pass through parseData. A failed
        // request is ignored, so whatever the direct result drew stays on screen.
        List<EzDrupalUser> users = EzUserManager.getUsersInfo("defriend_list", 0, new Callback<List<EzDrupalUser>>() {
            @Override
            public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {
                parseData(ezDrupalUsers);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        parseData(users);

    }

    public void parseData(List<EzDrupalUser> ezDrupalUsers){
        // Null or empty input leaves the list view's current content untouched, so an empty later
        // result never clears an earlier render.
        if (ezDrupalUsers == null || ezDrupalUsers.size() == 0)
            return;
        JSONArray jsonArray = null;
        try {
            // Each user's raw JSON is reparsed and collected into one array so that Gson can map
            // the whole array to BlackTable objects in a single call. A JSONException on any user
            // skips rendering entirely.
            jsonArray = new JSONArray();
            for (EzDrupalUser user : ezDrupalUsers)
            {
                JSONObject jsonObject = new JSONObject(user.getJson());
                jsonArray.put(jsonObject);
            }
            Gson gson = new Gson();
            List<BlackTable> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<BlackTable>>() {
            }.getType());
            // Settings read by setContentData: the same row layout for normal and selected rows,
            // no checked-contacts display, no back control, and the BlackTable list under "data".
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("ezLayout", "lv_black_item_content");
            hashMap.put("ezSelectedLayout", "lv_black_item_content");
            hashMap.put("ifShowCheckedContacts", false);
            hashMap.put("number", "0");
            hashMap.put("ifShowBack", false);
            hashMap.put("data", list);
            contactsListView.setContentData(hashMap);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast relies on parseData having stored BlackTable items. The nickname, avatar and
        // uid are copied into the keys that the intent built below carries.
        BlackTable blackTable = (BlackTable) contactsListView.getItemData(position);
        MapItem mapItem = new MapItem();
        mapItem.getMap().put("name", blackTable.field_nickname);
        mapItem.getMap().put("headimage", blackTable.field_user_avatar);
        mapItem.getMap().put("uid", blackTable.uid);
        mapItem.getMap().put("propreties", null);
        startActivity(EzQzMyMainActivity.newIntent(getActivity(), mapItem));
    }
}
