/*
 * Shows the user's current default address as text. On each resume it reads the default-address
 * nid from the cached user and fetches the whole address list. It then prints the record whose nid
 * matches. The select method opens AddrListActivity so addresses can be managed.
 */
package com.ez08.module.addrmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddrTestActivity extends AppCompatActivity {
    TextView textView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_addr);
        textView = (TextView) findViewById(R.id.text);
        // Shows the anonymous-account flag as the text "true" or "false".
        Toast.makeText(this, EzAuthHelper.isAnonymousAccount() + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String addr = EzAuthHelper.getEZDrupalUser().getAddress();
        // Without a default nid nothing is fetched, and the text view keeps whatever it already
        // held.
        if (!TextUtils.isEmpty(addr)) {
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
                    }
                    // The first matching nid wins; if nothing matches, the text is left unchanged.
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).nid.equals(addr)) {
                            // Four labeled lines: area, detailed address, contact number and
                            // receiver.
                            String total = "地区:" + mList.get(i).field_ai_area + "\n" + "详细地址:" + mList.get(i).field_ai_address + "\n" + "联系方式:" + mList.get(i).field_ai_mobile + "\n" + "收件人:" + mList.get(i).title;
                            textView.setText(total);
                            break;
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Uses startActivity, so the record AddrListActivity returns with result code 10002 is not
     * read here; changes made there show up through onResume's refetch.
     */
    public void select(View view) {
        startActivity(new Intent(this, AddrListActivity.class));
    }
}
