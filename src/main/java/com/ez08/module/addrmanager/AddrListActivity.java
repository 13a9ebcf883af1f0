/*
 * Shows the signed-in user's saved addresses and lets the user pick one, which is returned to the
 * caller with result code 10002 under the extra "addr". Every onResume calls getData. getData
 * fetches the address_list JSON through EzAddrHelper, parses it into AddrRecordM1 objects and
 * replaces the adapter's rows. That is how the list refreshes after returning from
 * NewAddrActivity. The adapter reports finished row actions through the AddrBtn callbacks this
 * activity implements, and a finished deletion triggers the same reload.
 */
package com.ez08.module.addrmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddrListActivity extends AppCompatActivity implements View.OnClickListener, AddrListAdapter.AddrBtn {
    RelativeLayout backBtn;
    TextView titleText;
    ListView listView;
    AddrListAdapter adapter;
    Button button;
    /**
     * Only seeds the adapter: AddrListAdapter copies it into its own records list, so later row
     * changes must go through adapter.addAll.
     */
    List<AddrRecordM1> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_addr);

        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText("选择地址");

        backBtn = (RelativeLayout) findViewById(R.id.btn_go_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        button = (Button) findViewById(R.id.load_btn_new);
        button.setOnClickListener(this);

        list = new ArrayList<>();
        adapter = new AddrListAdapter(this, list);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        adapter.setAddrOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddrRecordM1 m1 = (AddrRecordM1) adapter.getItem(position);
                Intent intent = new Intent();
                // AddrRecordM1 is Serializable, so the whole record can travel as the "addr"
                // extra; a caller started for result receives it with resultCode 10002.
                intent.putExtra("addr", m1);
                setResult(10002, intent);
                AddrListActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            this.finish();
        } else if (v.getId() == R.id.load_btn_new) {
            // Plain startActivity: the new address is not returned here, and onResume's getData
            // shows it once NewAddrActivity finishes.
            startActivity(new Intent(this, NewAddrActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume is what refreshes the list after an address is created or
        // edited in NewAddrActivity.
        getData();
    }

    /**
     * Shows the busy dialog before the request, and each callback path dismisses it. Missing JSON
     * keys become empty strings through optString, so a row with no area shows only its address.
     */
    public void getData(){
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        EzAddrHelper.addrList(new Callback() {
            @Override
            public void success(Object o, Response response) {
                String json = (String) o;
                List<AddrRecordM1> mList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        AddrRecordM1 m1 = new AddrRecordM1();
                        JSONObject ob = array.getJSONObject(i);
                        m1.nid = ob.optString("nid");
                        m1.field_ai_address = ob.optString("field_ai_address");
                        m1.field_ai_mobile = ob.optString("field_ai_mobile");
                        m1.title = ob.optString("title");
                        m1.field_ai_area = ob.optString("field_ai_area");
                        mList.add(m1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(AddrListActivity.this, "something wrong");
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    return;
                }
                adapter.addAll(mList);
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(AddrListActivity.this, "something wrong");
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }

    @Override
    public void delete() {
        getData();
    }

    @Override
    public void alter() {

    }
}
