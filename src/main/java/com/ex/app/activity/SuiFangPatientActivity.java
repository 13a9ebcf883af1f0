/*
 * Shows either a checklist list or a scale list for the patient held in
 * PatientInfoActivity.mainEntity, chosen by the intent's "type" extra. onCreate sets which views
 * are visible, reads the patient's ids, name and avatar, and requests the current team's list from
 * the server; the JSON reply fills a ScaleAdapter. Tapping an item either opens the fill-in screen
 * directly or, for a doctor or doctor manager, shows a bottom menu to fill it in or send it to the
 * patient. Sending builds a message payload, looks up the patient's user id through the contacts
 * API when it is missing, opens a private chat and posts the payload there. A 10001 result from
 * the fill-in screen is passed back to the caller, and this screen closes.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.entity.Scale;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.UserUtil;
import com.ex.app.view.BottomMenuDialog;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 随访/检查单、量表界面
 */
public class SuiFangPatientActivity extends BaseActivity{

    /**
     * Items parsed from the scale endpoint. It is null until that request succeeds, and the click
     * handlers index it by list position.
     */
    private List<Scale> scaleList;
    // 检查单
    private List<Scale> checklist;

    // 患者的节点id
    private String patientNid;

    // 患者的用户id
    private String patientUid;

    /**
     * The patient's name and avatar, read from the short_info entity and passed on when the
     * private chat is created.
     */
    private String patientName;
    private String patientAvator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suifang_patient);

        // A missing extra defaults to 0, which selects the checklist mode; any other value selects
        // the scale mode.
        int type = getIntent().getIntExtra("type",0);
        if(type == 0){
            setCustomTitle("随访/检查单");
            listview_checklist.setVisibility(View.VISIBLE);
            listview_scale.setVisibility(View.GONE);

            txt_scale.setVisibility(View.GONE);
            txt_checklist.setVisibility(View.VISIBLE);
        }else{
            setCustomTitle("随访/量表");
            listview_checklist.setVisibility(View.GONE);
            listview_scale.setVisibility(View.VISIBLE);

            txt_scale.setVisibility(View.VISIBLE);
            txt_checklist.setVisibility(View.GONE);
        }

        // The patient comes from a static field on PatientInfoActivity, so that entity must be set
        // before this screen starts; the getters below are called on it directly.
        EZDrupalEntity  mainEntity = PatientInfoActivity.mainEntity;
        patientNid = (String) mainEntity.getSingleFieldValue("id");
        EZDrupalEntity short_infoEntity = mainEntity.getFieldEntity("short_info");
        // This may be null or empty. In that case sendMessage looks the user id up through the
        // contacts endpoint before it chats.
        patientUid = (String) mainEntity.getSingleFieldValue("field_patient_user");
        patientNid = (String) mainEntity.getSingleFieldValue("id");
        patientName = (String) short_infoEntity.getSingleFieldValue("field_patient_name");
        patientAvator = (String) short_infoEntity.getSingleFieldValue("field_patient_avator");

        // The busy dialog is closed by the callbacks of the single request sent below.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        if(type == 0){
            // Only the list matching the mode shown above is requested, using the current team id
            // together with the auth token and cookie.
            ApiUtil.userApi.getTeamCheckList(WindowsActivity.currentTeamId, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // The field is null once the view binder has unbound, meaning the activity is
                    // gone, so the response is dropped.
                    if(listview_checklist == null)
                        return;

                    try {
                        // The body must be a JSON array of objects. A missing key makes get()
                        // throw into the catch below, and an empty array yields an empty list.
                        JSONArray jsonarray = new JSONArray(s);
                        checklist = new ArrayList<Scale>();
                        for(int i =0;i<jsonarray.length();i++){
                            JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                            Scale scale = new Scale();
                            scale.title = (String) jsonobject.get("field_checklist_title");
                            scale.id = (String) jsonobject.get("field_checklist_id");
                            scale.description = (String) jsonobject.get("field_checklist_description");
                            checklist.add(scale);
                        }

                        // The height is computed after the adapter is set, because
                        // setListViewHeightBasedOnChildren measures rows through getAdapter().
                        listview_checklist.setAdapter(new ScaleAdapter(checklist));
                        setListViewHeightBasedOnChildren(listview_checklist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show("数据解析失败");
                    }
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    // The error is handed to ErrorUtil with this activity, and the busy dialog is
                    // closed.
                    ErrorUtil.init(SuiFangPatientActivity.this, error);
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }
            });
        }else{
            ApiUtil.userApi.getTeamScaleList(WindowsActivity.currentTeamId, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {

                    if(listview_scale == null)
                        return;

                    try {
                        JSONArray jsonarray = new JSONArray(s);
                        scaleList = new ArrayList<Scale>();
                        for(int i =0;i<jsonarray.length();i++){
                            JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                            Scale scale = new Scale();
                            scale.title = (String) jsonobject.get("field_scale_title");
                            scale.id = (String) jsonobject.get("field_scale_id");
                            scale.description = (String) jsonobject.get("field_scale_description");
                            scaleList.add(scale);
                        }

                        listview_scale.setAdapter(new ScaleAdapter(scaleList));
                        setListViewHeightBasedOnChildren(listview_scale);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show("数据解析失败");
                    }
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtil.init(SuiFangPatientActivity.this, error);
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }
            });
        }

        // positions index scaleList directly, which matches the rows because the adapter was built
        // from that same list.
        listview_scale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The dialog is kept on the listener so the menu callbacks, which are created before
            // create() returns it, can dismiss it. Each click replaces it.
            private BottomMenuDialog dialog;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Doctors and doctor managers get the two-option menu. All other users go
                    // straight to ScaleActivity.
                    if(UserUtil.isDoctorLogin() || UserUtil.isDoctorManager()){
                    BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(SuiFangPatientActivity.this);

                    builder.addMenu("我来填写", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(SuiFangPatientActivity.this,ScaleActivity.class);
                            // The chosen Scale is passed as a Serializable extra under request
                            // code 10001, whose result onActivityResult handles.
                            intent.putExtra("scale",(Serializable)scaleList.get(position));
                            startActivityForResult(intent,10001);
                            dialog.dismiss();
                        }
                    });
                    builder.addMenu("发给患者填写", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The item title serves as the message text, "dialogaction" as the
                            // attachment mime and "scale" as the target kind in the payload.
                            sendMessage(scaleList.get(position).title,"dialogaction",scaleList.get(position),"scale");
                            dialog.dismiss();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }else {
                    Intent intent = new Intent(SuiFangPatientActivity.this,ScaleActivity.class);
                    intent.putExtra("scale",(Serializable)scaleList.get(position));
                    startActivityForResult(intent,10001);
                }
            }
        });

        // Works like the scale listener, but opens CheckListActivity with the "checklist" extra,
        // reads from checklist and sends target "checklist".
        listview_checklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private BottomMenuDialog dialog;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if(UserUtil.isDoctorLogin() || UserUtil.isDoctorManager()) {
                    BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(SuiFangPatientActivity.this);

                    builder.addMenu("我来填写", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SuiFangPatientActivity.this, CheckListActivity.class);
                            intent.putExtra("checklist", (Serializable) checklist.get(position));
                            startActivityForResult(intent, 10001);
                            dialog.dismiss();
                        }
                    });
                    builder.addMenu("发给患者填写", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendMessage(checklist.get(position).title,"dialogaction",checklist.get(position),"checklist");
                            dialog.dismiss();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }else{
                    Intent intent = new Intent(SuiFangPatientActivity.this, CheckListActivity.class);
                    intent.putExtra("checklist", (Serializable) checklist.get(position));
                    startActivityForResult(intent, 10001);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a child result code of 10001 is forwarded to the caller, after which this screen
        // closes; other results leave it open.
        if(resultCode == 10001){
            setResult(10001);
            finish();
        }
    }

    /**
     * Gives a ListView the full height of its rows by measuring every row from the adapter. For
     * example, 3 rows of 48px with 1px dividers give 3*48 + 2*1 = 146.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, and the height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView); //计算子项的宽高
            // Zero equals an UNSPECIFIED MeasureSpec of size 0 on both axes, so each row reports
            // its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one. The max keeps an empty list at 0
        // instead of subtracting one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度

        ((ViewGroup.MarginLayoutParams)params).setMargins(10, 10, 10, 10);
        // Applying the params triggers a relayout with the new height and 10px margins. The cast
        // requires the parent to supply MarginLayoutParams.
        listView.setLayoutParams(params);
    }

    /**
     * Rows show only each item's title. getView inflates a new row on every call and ignores
     * convertView, so the height routine can pass null.
     */
    private class ScaleAdapter extends BaseAdapter{
        List<Scale> list;
        public ScaleAdapter(List<Scale> list){
            this.list = list;
        }
        @Override
        public int getCount() {
            // The count follows the list given to the constructor, which must not be null.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(SuiFangPatientActivity.this).inflate(R.layout.item_scale_list,null);
            TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
            // position is used directly as an index into the backing list.
            txt_name.setText(list.get(position).title);
            return view;
        }
    }

    /**
     * These fields are assigned by the generated view binder and set to null on unbind. The
     * network callbacks in onCreate test the list fields for null.
     */
    @Bind(R.id.listview_checklist)
    ListView listview_checklist;
    @Bind(R.id.listview_scale)
    ListView listview_scale;

    @Bind(R.id.txt_checklist)
    TextView txt_checklist;
    @Bind(R.id.txt_scale)
    TextView txt_scale;

    /**
     * Creates or opens a private chat between the logged-in user and uid, opens TalkActivity1 on
     * it, and posts data as an attachment with the given mime and an invitation text that embeds
     * msg. Without a network it shows a toast and sends nothing.
     */
    private void createPrivateChat(String uid, String bitmap, String name, final String msg , final Map<String, Object> data, final String mime) {
        // check connection
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            ToastUtil.show("无可用网络");
            return;
        }

        // create the private chat
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), uid, bitmap, name,
                new EzChatInfo.PrivateChatCallback() {
                    @Override
                    public void onPrivateChatCreated(EzChatInfo info) {
                        // This runs only once the chat exists, because the attachment needs
                        // info.getChatId().
                        Intent intent = new Intent(SuiFangPatientActivity.this, TalkActivity1.class);
                        intent.putExtra("ezChatInfo", (Parcelable) info);
                        startActivity(intent);

                        //详情发送到创建的对话中
                        EzChatHelper.sendMessageAttachmentToChat(SuiFangPatientActivity.this, info.getChatId(), mime, data, "医生邀请你填写《" + msg + "》表");
                    }
                }, this);
    }

    /**
     * Builds the chat payload for one scale or checklist item: its id, title, description, target
     * kind and a patientDict of patient fields. msg is used both as action_text and inside the
     * invitation text.
     */
    private void sendMessage(final String msg, final String mime, Scale scale, String target){
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("action_text",msg);
        data.put("scaleAndchecklistId",scale.id);
        data.put("title", scale.title);
        data.put("description",scale.description);
        data.put("action_button", "前往填写");
        data.put("target",target);
        // This reads the static PatientInfoActivity.patientNid, not this activity's patientNid
        // field.
        data.put("patientId", PatientInfoActivity.patientNid);
        JSONObject patientMap = new JSONObject();
        EZDrupalEntity mainEntity = PatientInfoActivity.mainEntity;
        EZDrupalEntity short_infoEntity = mainEntity.getFieldEntity("short_info");
        // If any put throws, patientDict is left out of the payload, and the message is still sent
        // without it.
        try {
            // Some patient fields come from the short_info entity and others from the main entity.
            patientMap.put("field_bd_identify", short_infoEntity.getSingleFieldValue("field_bd_identify"));
            patientMap.put("field_patient_avator",short_infoEntity.getSingleFieldValue("field_patient_avator"));
            patientMap.put("field_patient_birthday",mainEntity.getSingleFieldValue("field_patient_birthday"));
            patientMap.put("field_patient_gender",short_infoEntity.getSingleFieldValue("field_patient_gender"));
            patientMap.put("field_patient_name",mainEntity.getSingleFieldValue("field_patient_name"));
            patientMap.put("field_bd_register_id",mainEntity.getSingleFieldValue("field_bd_register_id"));
            patientMap.put("field_bd_case_id",mainEntity.getSingleFieldValue("field_bd_case_id"));
            data.put("patientDict" , patientMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When the user id is unknown, the patient's contacts are fetched by node id, and the
        // first contact's field_contacts_uid is used.
        if(patientUid == null || patientUid.isEmpty()){
            ApiUtil.userApi.getPatientContacts("", patientNid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // 获取患者的联系人
                    List<MapItem> modelList = null;
                    // A body starting with "[]" is an empty array, so nothing is parsed and no
                    // chat is created.
                    if (s != null && (!s.startsWith("[]"))) {
                        modelList = EzParseJson2Map.paresJsonFromArray(s);
                    }
                    if (modelList != null && modelList.size() > 0) {
                        Map<String, Object> contactMap = modelList.get(0).getMap();
                        // The found uid is stored in patientUid, so later sends from this screen
                        // skip the lookup.
                        patientUid = (String) contactMap.get("field_contacts_uid");

                        createPrivateChat(patientUid, patientAvator, patientName, msg, data, mime);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure, ErrorUtil receives the error and no chat is opened.
                    ErrorUtil.init(SuiFangPatientActivity.this, error);
                }
            });
        }
        else{
            // With a known user id, the chat is opened directly and no request is made.
            createPrivateChat(patientUid, patientAvator, patientName, msg ,data, mime);
        }
    }
}
