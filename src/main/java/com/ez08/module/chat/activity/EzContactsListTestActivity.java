/*
 * Opens an EzContactsListView over fixed sample data and returns what the user selects. init reads
 * "number" and "ifShowBack" from the intent and packs them into one map passed to setContentData.
 * The map also holds the layout names, flags, fifteen sample contacts and an empty selected list.
 * setToolBar then wires cancel to finish and complete to return the selection as a Serializable
 * "list" extra with RESULT_OK.
 */
package com.ez08.module.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.chat.EZContactsInterface;
import com.ez08.module.chat.bean.ContactsEntity;
import com.ez08.module.chat.view.EzContactsListView;

import ez08.com.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EzContactsListTestActivity extends Activity {

    private EzContactsListView ezContactsListView;
    private TextView txtCancel;
    private TextView txtComplete;
    private TextView txtTitle;
    private RelativeLayout linearlayout1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        init();
    }

    private void init() {
        txtCancel=(TextView) findViewById(R.id.text_cancel);
        txtComplete=(TextView) findViewById(R.id.txt_complete);
        txtTitle=(TextView) findViewById(R.id.toolbar_title);
        Intent intent=getIntent();
        String number=intent.getStringExtra("number");
        // Defaults to false when the extra is absent; true hides the linearLayout1 bar and false
        // shows it.
        Boolean ifShowBack=intent.getBooleanExtra("ifShowBack", false);
        linearlayout1 = (RelativeLayout) findViewById(R.id.linearLayout1);
        if (ifShowBack){
            linearlayout1.setVisibility(View.GONE);
        }else {
            linearlayout1.setVisibility(View.VISIBLE);
        }
        ezContactsListView = (EzContactsListView) findViewById(R.id.ez_contacts_view);
        // These key names are what setContentData receives; "number" is passed on as the raw
        // intent string, which is null when the extra is missing.
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("ezLayout","lv_contacts_item_content");
        hashMap.put("ezSelectedLayout","lv_contacts_item_content");
        hashMap.put("ifShowCheckedContacts",true);
        hashMap.put("ifShowBack",ifShowBack);
        hashMap.put("number",number);
        List<EZContactsInterface> list = new ArrayList<>();
        List<EZContactsInterface> selectedList = new ArrayList<>();
        String[] names = {"联系人01", "联系人02", "联系人03", "联系人04", "联系人05", "联系人06","联系人07", "联系人08", "联系人09", "联系人10", "联系人11",  "联系人12", "联系人13", "联系人14", "7890987"};
        // Each name becomes a ContactsEntity with only its name set, in array order.
        for (int i = 0; i < names.length; i++) {
            ContactsEntity contactsEntity=new ContactsEntity();
            contactsEntity.setName(names[i]);
            list.add(contactsEntity);
        }
        hashMap.put("data",list);
        hashMap.put("selectedList",selectedList);

        ezContactsListView.setContentData(hashMap);
        // getNum is read after setContentData, so it reflects the map just applied; zero hides the
        // complete button, and both branches set the same title.
        int num=ezContactsListView.getNum();
        if(num==0){
            txtComplete.setVisibility(View.GONE);
            setToolBar("选择联系人");
        }else {
            txtComplete.setVisibility(View.VISIBLE);
            setToolBar("选择联系人");
        }

    }

    private void setToolBar(String title) {
        txtTitle.setText(title);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                List<EZContactsInterface> list = ezContactsListView.getSelectedDataList();
                Bundle bundle = new Bundle();
                // The cast needs the returned list to be Serializable at runtime; otherwise a
                // ClassCastException is thrown here before any result is set.
                bundle.putSerializable("list", (Serializable) list);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


}
