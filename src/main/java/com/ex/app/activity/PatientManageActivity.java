/*
 * Shows a team's patient list, with a toggle between all patients and the logged-in doctor's own
 * patients and drop-down filters for professional group, severity and attending doctor. onCreate
 * reads the launch item and builds the group tab through getTeamGroupDetail, which chains into
 * initTitleMenu and getAllDoctors to add the other tabs. It then simulates a press on one of the
 * toggle buttons, chosen by the user's role. The toggle handler clicks and the filter listener in
 * addItem both rewrite the shared url field and call getPatientList to fill the list view. The
 * filter fields persist across selections, and a PatientEvent from EventBus reloads the current
 * url.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.entity.ContactsEntity;
import com.ex.app.event.PatientEvent;
import com.ex.app.somenew.BlockModel;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.StatusBarUtils;
import com.ex.app.utils.UserUtil;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzEntityManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EZContactsInterface;
import com.ez08.module.chat.view.EzContactsListView;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.google.gson.Gson;
import com.warmtel.expandtab.ExpandPopTabView;
import com.warmtel.expandtab.KeyValueBean;
import com.warmtel.expandtab.PopOneListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PatientManageActivity extends BaseActivity {

    @Bind(R.id.bt_patient_all)
    Button bt_patient_all;
    @Bind(R.id.bt_patient_mine)
    Button bt_patient_mine;
    @Bind(R.id.toolbar_right_txt)
    TextView toolbar_right_txt;
    @Bind(R.id.btn_go_next)
    RelativeLayout btn_go_next;
    @Bind(R.id.ez_contacts_view)
    EzContactsListView eztableview;

    private Map map;
    /**
     * Item passed in as the "cell" extra, either directly or rebuilt from a BlockModel's map.
     */
    private MapItem mapItem;
    private BlockModel blockModel;


    @Bind(R.id.view_buttom)
    View view_buttom;

    @Bind(R.id.img_next)
    ImageView img_next;   //搜索显示的图片
    @Bind(R.id.img_back)
    ImageView img_back;   //返回的图片

    @Bind(R.id.toolbar_title)
    TextView toolbar_title;

    /**
     * Query path for the patient list; rebuilt by clicks and by the filter listener, and reread by
     * every getPatientList call, including event-driven reloads.
     */
    private String url;
    //目前都默认是"1"
    private String isagree = "1";

    /**
     * Rows of the most recent load, cleared before each refill so that a load replaces the list
     * rather than appending to it.
     */
    private List<MapItem> list = new ArrayList<>();
    /**
     * Entries of the group, severity and doctor tabs, keyed "1", "2" and "3" so that addItem's
     * listener can tell which tab a selection came from.
     */
    List<KeyValueBean> mFirstLists = new ArrayList<>();
    List<KeyValueBean> mSecondLists = new ArrayList<>();
    List<KeyValueBean> mThirdLists = new ArrayList<>();

    @Bind(R.id.expandtab_view)
    ExpandPopTabView expandTabView;
    @Bind(R.id.rl_info)
    RelativeLayout rl_info;

    /**
     * List position restored after a load; set when a row is opened so that a PatientEvent refresh
     * returns there, and reset to 0 whenever the query changes.
     */
    private int selPosition = 0;
    /**
     * 0 for all patients, 1 for my patients; drives the button styles in changeCurrentPage.
     */
    int currentPage = 0;
    /**
     * Empty for all patients, the current uid for my patients; filter-built urls always append it,
     * even when it is empty.
     */
    String attend_doctor_uid = "";
    /**
     * Active drop-down filters; an empty string means no restriction and leaves that parameter out
     * of the url.
     */
    String tid = "";
    String doctorUid = "";
    String level = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_manage);

        StatusBarUtils.setTranslucentStatus(this, true);
        StatusBarUtils.setStatusBarColor(this, R.color.transparent);
        //沉浸色设置黑色主题的标题和图标
        setStatusTranspBlack();

        // Registration lets onEvent receive PatientEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        map = WindowsActivity.teamCell.getFields();

        eztableview.setEmptyLayot("暂无患者");

        //搜索框隐藏通过设置
        eztableview.setSearchVisibility(View.GONE);

        Intent intent = getIntent();
        // The "cell" extra may be a MapItem or a BlockModel; a BlockModel's map is wrapped in a
        // new MapItem so later code sees one type. Any other value leaves mapItem null.
        if (intent.getSerializableExtra("cell") instanceof MapItem) {
            mapItem = (MapItem) intent.getSerializableExtra("cell");
        } else if (intent.getSerializableExtra("cell") instanceof BlockModel) {
            blockModel = (BlockModel) intent.getSerializableExtra("cell");

            mapItem = new MapItem();
            mapItem.setMap(blockModel.getMap());

        }

        // Runs before the role branch; the group tab may appear later when its data comes from the
        // network.
        getTeamGroupDetail();

        eztableview.setOnItemClickListener(new EzContactsListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PatientManageActivity.this, PatientInfoActivity.class);
                // Passes the row's MapItem, the one getPatientList attached to the ContactsEntity,
                // and remembers the position for the next reload.
                intent.putExtra("cell", ((ContactsEntity) eztableview.getItemData(position)).getMapItem());
                startActivity(intent);
                selPosition = position;
            }
        });

        btn_go_next.setVisibility(View.VISIBLE);
        img_next.setVisibility(View.VISIBLE);
        img_next.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_green));
        img_back.setImageDrawable(getResources().getDrawable(R.drawable.icon_back_green));
        // This replaces the click listener the binder put on btn_go_next, so the button shows or
        // hides the search box rather than reaching clicks.
        btn_go_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eztableview.getSearchVisibility() == View.VISIBLE) {
                    eztableview.setSearchVisibility(View.GONE);
                } else {
                    eztableview.setSearchVisibility(View.VISIBLE);
                }
            }
        });

        // performClick runs the button's listener even while the button is hidden, so each branch
        // still loads a list through clicks.
        if (UserUtil.isDoctorManager()) {//Leader 登陆
            bt_patient_all.setVisibility(View.GONE);
            bt_patient_mine.setVisibility(View.GONE);

            //这里显示的是"患者管理"
            toolbar_title.setVisibility(View.VISIBLE);
            toolbar_title.setText("患者管理");

            // A manager gets the all-patients list and, because that click shows them, the filter
            // tabs.
            bt_patient_all.performClick();

        } else if (UserUtil.isDoctorLogin()) {  //普通医生登陆

            toolbar_title.setVisibility(View.GONE);
            bt_patient_all.setVisibility(View.VISIBLE);
            bt_patient_mine.setVisibility(View.VISIBLE);
            bt_patient_all.performClick();

        } else if (WindowsActivity.field_teamconfig_hide_patient != null && WindowsActivity.field_teamconfig_hide_patient.equals(WindowsActivity.HIDE_PATIENT)) { //隐藏 我的患者和所有患者 的切换

            toolbar_title.setVisibility(View.VISIBLE);
            toolbar_title.setText("我的患者");

            bt_patient_all.setVisibility(View.GONE);
            bt_patient_mine.setVisibility(View.GONE);

            expandTabView.setVisibility(View.GONE);

            // Loads only the current doctor's patients, with the filter tabs kept hidden.
            bt_patient_mine.performClick();

        } else {
            toolbar_title.setVisibility(View.GONE);
            bt_patient_all.setVisibility(View.VISIBLE);
            bt_patient_mine.setVisibility(View.VISIBLE);
            bt_patient_all.performClick();
            // Hidden after the click, because the all-patients case of clicks makes the tabs
            // visible; swapping these two lines would leave the tabs showing.
            expandTabView.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化TitleMenu
     */
    public void initTitleMenu() {
        //病情程度
        KeyValueBean key0 = new KeyValueBean("2", "全部");
        // All four severity entries carry key "2"; addItem's listener maps their labels to level
        // values: 轻 to 10, 中 to 11, 重 to 12, and 全部 to no level.
        KeyValueBean key1 = new KeyValueBean("2", "轻");
        KeyValueBean key2 = new KeyValueBean("2", "中");
        KeyValueBean key3 = new KeyValueBean("2", "重");
        // Entries are appended, so a second call would duplicate them; each path through
        // getTeamGroupDetail calls this once.
        mSecondLists.add(key0);
        mSecondLists.add(key1);
        mSecondLists.add(key2);
        mSecondLists.add(key3);
        addItem(expandTabView, mSecondLists, "全部", "病情程度");

        // Adds the doctor tab last, once its network reply arrives.
        getAllDoctors();
    }

    @OnClick({R.id.btn_go_back, R.id.btn_go_next, R.id.bt_patient_all, R.id.bt_patient_mine})
    public void clicks(View view) {
        switch (view.getId()) {
            case R.id.btn_go_back:
                finish();
                break;
            case R.id.bt_patient_all:
                // For team 7 the url becomes team_patient_list_all?teamid=7&isagree=1. The fields
                // tid, level and doctorUid keep their values but are not applied until the next
                // drop-down selection rebuilds the url.
                currentPage = 0;
                changeCurrentPage();
                expandTabView.setVisibility(View.VISIBLE);  //只有当选择全部患者的时候才可以显示，其他的情况是不让选的

                attend_doctor_uid = "";
                url = "team_patient_list_all?teamid=" + WindowsActivity.currentTeamId + "&isagree=" + isagree;
                // Reset so that the new list starts at its first row.
                selPosition = 0;
                getPatientList();

                view_buttom.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_patient_mine:

                currentPage = 1;
                changeCurrentPage();
                expandTabView.setVisibility(View.GONE);
                // Restricts to the logged-in uid, for example
                // teamid=7&attend_doctor_uid=42&isagree=1, with the filter tabs hidden.
                attend_doctor_uid = EzAuthHelper.getUid();
                url = "team_patient_list_all?teamid=" + WindowsActivity.currentTeamId + "&attend_doctor_uid=" + attend_doctor_uid + "&isagree=" + isagree;
                selPosition = 0;
                getPatientList();

                view_buttom.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 改变page的时候改变按钮样式
     */
    public void changeCurrentPage() {
        // The selected half gets a filled background and white text, the other half an outlined
        // background in the title colour; values other than 0 and 1 change nothing.
        if (currentPage == 0) {
            bt_patient_all.setBackground(getResources().getDrawable(R.drawable.shape_button_titlecolor_half_left));
            bt_patient_all.setTextColor(getResources().getColor(R.color.color_white));
            bt_patient_mine.setBackground(getResources().getDrawable(R.drawable.shape_edittext_titlecolor_half_right));
            bt_patient_mine.setTextColor(getResources().getColor(R.color.title_bar_color));
        } else if (currentPage == 1) {
            bt_patient_mine.setBackground(getResources().getDrawable(R.drawable.shape_button_titlecolor_half_right));
            bt_patient_mine.setTextColor(getResources().getColor(R.color.color_white));
            bt_patient_all.setBackground(getResources().getDrawable(R.drawable.shape_edittext_titlecolor_half_left));
            bt_patient_all.setTextColor(getResources().getColor(R.color.title_bar_color));

        }
    }


    /**
     * 获取专业分组
     */
    public void getTeamGroupDetail() {


        // The "yijisong_phone" build fetches the taxonomy tree under the team's group tid; other
        // builds read field_tdpz_group_tids from the logged-in doctor's item.
        if (getResources().getString(R.string.appId).equals("yijisong_phone")) {
            // This local tid is the team's root group and shadows the filter field tid.
            String tid = (String) WindowsActivity.teamCell.getFields().get("field_team_group_tid");
            if (tid == null || tid.isEmpty()) {
                addAllGroupsOnly();
            } else {
                // Asynchronous: the group tab and, through initTitleMenu, the severity and doctor
                // tabs are added only from the callback.
                ApiUtil.userApi.getTaxonomyTree(WindowsActivity.TeamGroupVid, tid, "5", EzAuthHelper.getToken(),
                        EzAuthHelper.getCookie(), new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {

                                Gson gson = new Gson();

                                List<MapItem> modelList = EzParseJson2Map.paresJsonFromArray(s);

                                if (modelList.size() > 0) {
                                    view_buttom.setVisibility(View.VISIBLE);

                                    for (int m = 0; m < modelList.size(); m++) {
                                        // The all-groups entry is added once, ahead of the first
                                        // group, and only when at least one group exists;
                                        // otherwise addAllGroupsOnly supplies it.
                                        if (m == 0) {
                                            //添加一次全部
                                            KeyValueBean keyValueBean = new KeyValueBean();
                                            keyValueBean.setValue(getResources().getString(R.string.patient_managet_all_group));
                                            keyValueBean.setKey("1");
                                            mFirstLists.add(keyValueBean);
                                        }

                                        KeyValueBean keyValueBean = new KeyValueBean();
                                        String parents = (String) modelList.get(m).getMap().get("parents");
                                        // A group whose parents string contains the root tid is
                                        // shown flush; the others get a three-space indent so that
                                        // deeper levels read as nested.
                                        if (parents.contains(tid)) {
                                            keyValueBean.setValue((String) modelList.get(m).getMap().get("name"));

                                        } else {
                                            keyValueBean.setValue("   " + modelList.get(m).getMap().get("name"));

                                        }
                                        keyValueBean.setKey("1");
                                        // The MapItem carries the group's tid, which addItem reads
                                        // back when this entry is chosen.
                                        keyValueBean.setMapItem(modelList.get(m));
                                        mFirstLists.add(keyValueBean);
                                    }

                                    addItem(expandTabView, mFirstLists, getResources().getString(R.string.patient_managet_all_group), "专业分组");
                                    initTitleMenu();
                                } else {
                                    // An empty tree or a failed request still yields a group tab
                                    // holding only the all-groups entry, and the severity tab is
                                    // still added.
                                    addAllGroupsOnly();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                addAllGroupsOnly();
                                ErrorUtil.init(PatientManageActivity.this, error);
                            }
                        });
            }

        } else {

            //先找到医生的情况
            List<MapItem> modelList = (List<MapItem>) WindowsActivity.doctorMapItem.getMap().get("field_tdpz_group_tids");
            // A null or empty group list gets a lone all-groups entry. A non-empty list is turned
            // into entries.
            if (modelList != null && modelList.size() > 0) {
                view_buttom.setVisibility(View.VISIBLE);

                for (int m = 0; m < modelList.size(); m++) {
                    if (m == 0) {
                        //添加一次全部
                        KeyValueBean keyValueBean = new KeyValueBean();
                        keyValueBean.setValue(getResources().getString(R.string.patient_managet_all_group));
                        keyValueBean.setKey("1");
                        mFirstLists.add(keyValueBean);
                    }

                    KeyValueBean keyValueBean = new KeyValueBean();
                    keyValueBean.setValue((String) modelList.get(m).getMap().get("name"));
                    keyValueBean.setKey("1");
                    keyValueBean.setMapItem(modelList.get(m));
                    mFirstLists.add(keyValueBean);
                }

                addItem(expandTabView, mFirstLists, getResources().getString(R.string.patient_managet_all_group), "专业分组");
                initTitleMenu();
            } else {
                addAllGroupsOnly();
            }


        }
    }

    //添加一次全部: the group tab holds only the all-groups entry
    private void addAllGroupsOnly() {
        // With no groups to choose from, view_buttom is hidden.
        view_buttom.setVisibility(View.GONE);
        KeyValueBean keyValueBean = new KeyValueBean();
        keyValueBean.setValue(getResources().getString(R.string.patient_managet_all_group));
        keyValueBean.setKey("1");
        mFirstLists.add(keyValueBean);
        addItem(expandTabView, mFirstLists, getResources().getString(R.string.patient_managet_all_group), "专业分组");
        initTitleMenu();
    }

    //刷新事件
    public void onEvent(PatientEvent entity) {
        // Reloads the current query and keeps selPosition, so the list returns to the row last
        // opened.
        getPatientList();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate, so the bus stops delivering events to a finished
        // activity.
        EventBus.getDefault().unregister(this);
    }


    //获取列表的具体内容
    public void getPatientList() {
        // The dialog is dismissed only after a render, whether from the direct result or from the
        // callback.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        // getEntitys both returns a list and reports one through the callback. A non-empty return
        // value is rendered at once below, and the callback renders again when its list arrives.
        List<EZDrupalEntity> ezEntityList = EzEntityManager.getEntitys("entity", "id", null,
                url, 0L, new Callback<List<EZDrupalEntity>>() {

                    @Override
                    public void success(List<EZDrupalEntity> ezEntityList, Response response) {
                        // Skips the reply once the binder's unbind has nulled the view field.
                        if (eztableview != null) {

                            list.clear();
                            for (EZDrupalEntity item : ezEntityList) {
                                Map<String, Object> map = item.getFields();
                                MapItem divide = new MapItem();
                                divide.setMap(map);
                                list.add(divide);
                            }

                            // Settings passed to setContentData: both layouts are item_patient,
                            // checked contacts and the back control are off, and data holds one
                            // ContactsEntity per row, named by field_patient_name.
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("ezLayout", "item_patient");
                            hashMap.put("ezSelectedLayout", "item_patient");
                            hashMap.put("ifShowCheckedContacts", false);
                            hashMap.put("ifShowBack", false);
                            hashMap.put("number", "0");
                            List<EZContactsInterface> data = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                ContactsEntity contactsEntity = new ContactsEntity();
                                String name = (String) list.get(i).getMap().get("field_patient_name");
                                contactsEntity.setName(name);
                                contactsEntity.setMapItem(list.get(i));
                                data.add(contactsEntity);
                            }
                            hashMap.put("data", data);
                            hashMap.put("selectedList", null);
                            eztableview.setContentData(hashMap);
                            // Only the callback path restores the remembered position; the direct
                            // render leaves the position unchanged.
                            eztableview.setPosition(selPosition);

                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(PatientManageActivity.this, error);
                    }
                });
        // A null or empty direct result renders nothing here and leaves rendering to the callback.
        if (ezEntityList != null && ezEntityList.size() > 0) {
            list.clear();
            for (EZDrupalEntity item : ezEntityList) {
                Map<String, Object> map = item.getFields();
                MapItem divide = new MapItem();
                divide.setMap(map);
                list.add(divide);
            }

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("ezLayout", "item_patient");
            hashMap.put("ezSelectedLayout", "item_patient");
            hashMap.put("ifShowCheckedContacts", false);
            hashMap.put("ifShowBack", false);
            hashMap.put("number", "0");
            List<EZContactsInterface> data = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ContactsEntity contactsEntity = new ContactsEntity();
                String name = (String) list.get(i).getMap().get("field_patient_name");
                contactsEntity.setName(name);
                contactsEntity.setMapItem(list.get(i));
                data.add(contactsEntity);
            }
            hashMap.put("data", data);
            hashMap.put("selectedList", null);
            eztableview.setContentData(hashMap);
            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
        }
    }

    /**
     * 添加数据
     *
     * @param expandTabView
     * @param teamGroup
     * @param def
     * @param mydef
     */
    public void addItem(ExpandPopTabView expandTabView, List<KeyValueBean> teamGroup, String def, String mydef) {
        // Each call builds a new single-list popup and appends it as a tab titled mydef; def
        // selects the initial entry by its displayed text.
        PopOneListView mViewLocation = new PopOneListView(this);
        mViewLocation.setDefaultSelectByValue(def);
        mViewLocation.setCallBackAndData(teamGroup, expandTabView, new PopOneListView.OnSelectListener() {

            @Override
            public void getValue(KeyValueBean keyValueBean) {

                String s1 = keyValueBean.getKey();
                MapItem mapItem = keyValueBean.getMapItem();
                String showText = keyValueBean.getValue();

                // The key tells which tab the entry came from, so only that tab's filter field
                // changes and the other two keep their last values.
                if (s1.equals("1")) {
                    // The all-groups entry is recognised by its text, which matches the string
                    // resource used when the entry was built.
                    if (showText.equals(getResources().getString(R.string.patient_managet_all_group))) {
                        //全部时候不加上限制条件就可以了
                        tid = "";
                    } else {
                        if (mapItem != null) {
                            tid = (String) mapItem.getMap().get("tid");
                        } else {
                            tid = "";
                        }
                    }

                } else if (s1.equals("2")) {
                    if (showText.equals("全部")) {
                        level = "";
                    } else if (showText.equals("重")) {
                        level = "12";
                    } else if (showText.equals("中")) {
                        level = "11";
                    } else if (showText.equals("轻")) {
                        level = "10";
                    }
                } else if (s1.equals("3")) {
                    if (showText.equals("全部")) {
                        doctorUid = "";
                    } else {
                        if (mapItem != null) {
                            doctorUid = (String) mapItem.getMap().get("field_doctor_uid");
                        } else {
                            doctorUid = "";
                        }
                    }
                }


                // An empty filter is left out of the url; a set one adds its parameter.
                String tid_url;
                if (tid.equals("")) {
                    tid_url = "";
                } else {
                    tid_url = "&field_bd_group_tid=" + tid;
                }

                String level_url;
                if (level.equals("")) {
                    level_url = "";
                } else {
                    level_url = "&identify_tid=" + level;
                }

                String doctorUid_url;
                if (doctorUid.equals("")) {
                    doctorUid_url = "";
                } else {
                    doctorUid_url = "&attending_doctor=" + doctorUid;
                }

                //初始化url
                url = "team_patient_list_all?teamid=" + WindowsActivity.currentTeamId + "&isagree=" + isagree + "&attend_doctor_uid=" + attend_doctor_uid + tid_url + level_url + doctorUid_url;
                selPosition = 0;
                getPatientList();
            }
        });
        // With a null tab view, the popup is built but never shown.
        if (expandTabView != null) {
            expandTabView.addItemToExpandTab(mydef, mViewLocation);
        }
    }

    /**
     * 获取所有的"attend_doctor"
     */
    public void getAllDoctors() {

        // yijisong_phone asks get_team_temporary_doctors for the team, and other builds call
        // getDoctorInfo. Both build key "3" entries whose MapItem holds field_doctor_uid for
        // addItem.
        if (getResources().getString(R.string.appId).equals("yijisong_phone")) {
            final String allDoctors_url = "get_team_temporary_doctors" + "?teamid=" + WindowsActivity.currentTeamId;
            EzEntityManager.getEntitys("entity", "field_doctor_uid", null,
                    allDoctors_url, 0L, new Callback<List<EZDrupalEntity>>() {

                        @Override
                        public void success(List<EZDrupalEntity> ezEntityList, Response response) {
                            if (eztableview != null) {


                                // As with groups, the leading 全部 entry exists only when at least
                                // one doctor is returned; with none, addItem still adds the tab
                                // with an empty list.
                                for (int i = 0; i < ezEntityList.size(); i++) {
                                    EZDrupalEntity item = ezEntityList.get(i);
                                    if (i == 0) {
                                        //添加一次全部
                                        KeyValueBean keyValueBean = new KeyValueBean();
                                        keyValueBean.setValue("全部");
                                        keyValueBean.setKey("3");
                                        mThirdLists.add(keyValueBean);
                                    }
                                    KeyValueBean keyValueBean = new KeyValueBean();
                                    // The label comes from field_nickname, and the whole field map
                                    // is kept so that a selection can read field_doctor_uid.
                                    String name = (String) item.getSingleFieldValue("field_nickname");
                                    keyValueBean.setValue(name);

                                    keyValueBean.setKey("3");
                                    MapItem mapItem = new MapItem();
                                    mapItem.setMap(item.getFields());
                                    keyValueBean.setMapItem(mapItem);
                                    mThirdLists.add(keyValueBean);
                                }
                                addItem(expandTabView, mThirdLists, "全部", getResources().getString(R.string.attend_doctor));

                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                            // On failure no doctor tab is added.
                            ErrorUtil.init(PatientManageActivity.this, error);
                        }
                    });
        } else {
            ApiUtil.userApi.getDoctorInfo(WindowsActivity.currentTeamId, "", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {

                    if (eztableview != null) {

                        List<MapItem> modelList = EzParseJson2Map.paresJsonFromArray(s);

                        for (int i = 0; i < modelList.size(); i++) {
                            if (i == 0) {
                                //添加一次全部
                                KeyValueBean keyValueBean = new KeyValueBean();
                                keyValueBean.setValue("全部");
                                keyValueBean.setKey("3");
                                mThirdLists.add(keyValueBean);
                            }
                            KeyValueBean keyValueBean = new KeyValueBean();
                            String name = (String) modelList.get(i).getMap().get("field_nickname");
                            keyValueBean.setValue(name);

                            keyValueBean.setKey("3");
                            keyValueBean.setMapItem(modelList.get(i));
                            mThirdLists.add(keyValueBean);

                        }
                        addItem(expandTabView, mThirdLists, "全部", getResources().getString(R.string.attend_doctor));

                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    com.ex.app.activity.ErrorUtil.init(PatientManageActivity.this, error);
                }
            });
        }


    }
}
