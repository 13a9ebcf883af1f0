/*
 * Form for creating or editing one address node. When started with a "node" extra, onCreate fills
 * the fields and keeps the record's nid, which switches save from createNodeInfo to
 * updateNodeInfo. The region comes from a BottomDialog picker. The receiver and mobile can be
 * filled from a picked contact after the READ_CONTACTS check. Save validates four fields before
 * sending, and both save paths finish the screen on success, so AddrListActivity reloads in
 * onResume.
 */
package com.ez08.module.addrmanager;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.ez08.drupal.EZDrupalNode;
import com.ez08.drupal.EzNodeManager;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.view.MyDelEditetext;

import ez08.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewAddrActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout backBtn;
    RelativeLayout contact;
    TextView titleText;
    Button save;
    MyDelEditetext receiver;
    MyDelEditetext mobile;
    MyDelEditetext address;
    TextView posText;
    RelativeLayout positionLayout;
    private int CONTACT_REQUEST_CODE = 18;
    /**
     * Request code passed with the READ_CONTACTS permission prompt.
     */
    private static final int REQUEST_PERMISSION_CONTACT = 2001;
    /**
     * Null or empty means create mode; it is set only from the "node" extra in onCreate.
     */
    String nid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_addr);

        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText("添加地址");

        backBtn = (RelativeLayout) findViewById(R.id.btn_go_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        positionLayout = (RelativeLayout) findViewById(R.id.position);
        positionLayout.setOnClickListener(this);

        receiver = (MyDelEditetext) findViewById(R.id.receiver);
        mobile = (MyDelEditetext) findViewById(R.id.mobile);
        address = (MyDelEditetext) findViewById(R.id.address);
        posText = (TextView) findViewById(R.id.position_text);
        save = (Button) findViewById(R.id.load_btn_new);
        save.setOnClickListener(this);
        contact = (RelativeLayout) findViewById(R.id.rl_getcontacts);
        contact.setOnClickListener(this);

        // Edit mode: the record's area goes into posText, so save's region check passes without
        // reopening the picker.
        if (getIntent() != null && getIntent().getSerializableExtra("node") != null) {
            AddrRecordM1 m1 = (AddrRecordM1) getIntent().getSerializableExtra("node");
            receiver.setText(m1.title);
            mobile.setText(m1.field_ai_mobile);
            address.setText(m1.field_ai_address);
            posText.setText(m1.field_ai_area);
            nid = m1.nid;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            this.finish();
        } else if (v.getId() == R.id.position) {
            // A new picker is built on each tap; the final local lets the listener dismiss it
            // after a selection.
            final BottomDialog dialog = new BottomDialog(this);
            dialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
                @Override
                public void onAddressSelected(Province province, City city, County county, Street street) {
                    String des = "";
                    System.out.println((province == null ? null : province.name) + "," + (city == null ? null : city.name) + "," + (county == null ? null : county.name));
                    if (province != null && province.name != null)
                        des += province.name;
                    if (city != null && city.name != null)
                        des += city.name;
                    if (county != null && county.name != null)
                        des += county.name;
                    if (street != null && street.name != null)
                        des += street.name;
                    posText.setText(des);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.load_btn_new) {
            String rt = receiver.getText().toString();
            String mt = mobile.getText().toString();
            // posText holds the joined region, either from the picker or from the edited record.
            String pt = posText.getText().toString();
            String at = address.getText().toString();
            // Fields are checked in form order and only the first empty one is reported; nothing
            // is sent until all four are filled.
            if (TextUtils.isEmpty(rt)) {
                ToastUtil.show(this, "请填写收件人");
            } else if (TextUtils.isEmpty(mt)) {
                ToastUtil.show(this, "请填写联系方式");
            } else if (TextUtils.isEmpty(pt)) {
                ToastUtil.show(this, "请选择地区");
            } else if (TextUtils.isEmpty(at)) {
                ToastUtil.show(this, "请填写详细地址");
            } else {
                // Opened before the request; each success and failure callback below dismisses it.
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                EZDrupalNode drupalNode = new EZDrupalNode();
                Map<String, Object> mFields = new HashMap<>();
                mFields.put("title", rt);
                mFields.put("field_ai_mobile", mt);
                mFields.put("field_ai_address", at);
                mFields.put("field_ai_area", pt);
                // Node content type, sent on both the create and the update path.
                mFields.put("type", "address_info");
                drupalNode.setFields(mFields);

                // 没有nid时新建地址，否则更新已有地址
                if (TextUtils.isEmpty(nid)) {
                    // Success closes the screen; failure prints the HTTP reason when a response
                    // exists and leaves the form open for another try.
                    EzNodeManager.createNodeInfo("entity_node", drupalNode, null, new Callback<EZDrupalNode>() {
                        @Override
                        public void success(EZDrupalNode ezDrupalNode, Response response) {
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (error.getResponse() != null) {
                                System.out.println(error.getResponse().getReason());
                            }
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }
                    });
                } else {
                    // The id goes both into the field map and onto the node through setId before
                    // updateNodeInfo.
                    mFields.put("nid", nid);
                    drupalNode.setId(nid);
                    EzNodeManager.updateNodeInfo("entity_node", drupalNode, null, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (error.getResponse() != null) {
                                System.out.println(error.getResponse().getReason());
                            }
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }
                    });
                }
            }
        } else if (R.id.rl_getcontacts == v.getId()) { //获取联系人
            // When permission is missing, the pick resumes from onRequestPermissionsResult
            // instead.
            if (checkContactPermission()) {
                //读取联系人
                startContactActivity();
            }
        }
    }


    private void startContactActivity() {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        // Request code 0 here is the value onActivityResult checks.
        startActivityForResult(intent, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String contact[] = null;
        // Only a successful pick with request code 0 is handled; data carries the picked contact's
        // URI.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {

            Uri uri = data.getData();
            contact = getPhoneContacts(uri);
            // contact[1] stays null when the contact has no phone entry, in which case
            // mobile.setText receives null.
            if (contact != null) {
                receiver.setText(contact[0]);
                mobile.setText(contact[1]);
                Log.d("", "姓名:" + contact[0] + " 手机号:" + contact[1]);
            }
        }
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private String[] getPhoneContacts(Uri uri) {
        // Returns {name, number}, and returns null only when the contact query itself yields no
        // cursor.
        String[] contact = new String[2];
        ContentResolver cr = NewAddrActivity.this.getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId,
                    null,
                    null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phone.close();
            }
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }


    /**
     * 检查联系人权限是否开启
     */
    private boolean checkContactPermission() {
        // Returns true when READ_CONTACTS is already granted; otherwise it shows the system prompt
        // and returns false, leaving the pick to onRequestPermissionsResult.
        List<String> permissionList = new ArrayList<>();
        boolean flag = true;
        //检查联系人权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Log.e("p", "联系人未授权");
            permissionList.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[]{}), REQUEST_PERMISSION_CONTACT);
            flag = false;
        }
        return flag;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied result shows a toast instead of opening the contact picker.
        if (verifyPermissions(grantResults)) {
            //权限全部允许 开始读取联系人
            startContactActivity();
        } else {
            ToastUtil.show(NewAddrActivity.this, "所需权限未授权!");
        }
    }

    /**
     * True only when every entry is PERMISSION_GRANTED; an empty array also yields true, since the
     * loop never returns early.
     */
    private boolean verifyPermissions(int[] grantResults) {
        boolean flag = false;
        // Check if all permissions were granted
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return flag;
            }
        }
        flag = true;
        return flag;
    }

}
