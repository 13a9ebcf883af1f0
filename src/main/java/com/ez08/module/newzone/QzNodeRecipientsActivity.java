/*
 * Shows QzNodeRecipientsFragment for one EzZoneItem, taken either from the "data" entry of an
 * "ezAction" MapItem or from a plain "data" extra as newIntent supplies.
 */
package com.ez08.module.newzone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.fragment.QzNodeRecipientsFragment;
import com.ez08.tools.MapItem;

import ez08.com.R;

public class QzNodeRecipientsActivity extends AppCompatActivity {
    private String recipient_type, recipient_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qz_node_recipient);
        // Expects a MapItem under "ezAction" whose "data" entry is an EzZoneItem, or an EzZoneItem under "data".
        MapItem action = (MapItem) getIntent().getSerializableExtra("ezAction");
        EzZoneItem item = action != null ? (EzZoneItem) action.getMap().get("data")
                : (EzZoneItem) getIntent().getExtras().get("data");
        // The type is always "1"; only the id comes from the item.
        recipient_type = "1";
        recipient_id = item.getRecipient_id();
        getSupportFragmentManager().beginTransaction().add(R.id.container,
                QzNodeRecipientsFragment.getInstance(item, recipient_type, recipient_id)).commit();
    }

    public static Intent newIntent(Context context, EzZoneItem item) {
        Intent intent = new Intent(context, QzNodeRecipientsActivity.class);
        intent.putExtra("data", item);
        return intent;
    }
}
