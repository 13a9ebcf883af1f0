/*
 * Runs the home screen: configurable blocks laid out on a six-column GridLayout, which the user
 * can reorder by dragging while in an edit mode. onCreate reads the team id from resources and
 * requests team info. The callback stores the team settings in static fields and starts
 * ReadDataTask on a single-thread executor, which loads the block list from the user's saved file
 * or a role-specific asset, draws it, and then fetches the role's extras (patient record tiles,
 * doctor info, ads). Much of the shared state is static and is read by other screens.
 * Long-pressing a block enters edit mode, MyDragListener reorders the shared data list on drop,
 * and finishEdit writes the layout back to PATH.
 */
package com.ex.app;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.ex.app.activity.AddPatientByPActivity;
import com.ex.app.activity.BaseActivity;
import com.ex.app.activity.ChoosePatientActivity;
import com.ex.app.activity.ErrorUtil;
import com.ex.app.activity.HomeSearchActivity;
import com.ex.app.activity.PatientInfoActivity;
import com.ex.app.activity.PersonCenterActivity;
import com.ex.app.activity.PublishCaseActivity;
import com.ex.app.event.PatientListEvent;
import com.ex.app.event.TeamEvent;
import com.ex.app.somenew.BlockModel;
import com.ex.app.somenew.EzAdsScrollBlock;
import com.ex.app.somenew.EzBlockView;
import com.ex.app.somenew.EzCollectView;
import com.ex.app.somenew.EzEmptyView;
import com.ex.app.somenew.EzPlusView;
import com.ex.app.somenew.WindowPoint;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.CheckVersionUpdate;
import com.ex.app.utils.ClickFilter;
import com.ex.app.utils.EzParseJson2Map1;
import com.ex.app.utils.MyDialogUtil;
import com.ex.app.utils.UserUtil;
import com.ex.app.utils.UtilTools;
import com.ex.app.view.BottomMenuDialog;
import com.ex.app.view.MyScrollView;
import com.ez08.activity.ControllerHelper;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzEntityManager;
import com.ez08.model.LoginArgument;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.service.MessageService;
import com.ez08.net.socket.SocketAddrManager;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WindowsActivity extends BaseActivity {

    String TAG = this.getClass().getSimpleName();
    /**
     * Static flag that onDestroy clears; nothing in this class sets it back to true.
     */
    public static boolean isAlive = true;

    /**
     * Action of the local broadcast sent on every onResume, so receivers registered for it learn
     * that the home screen is back in front.
     */
    public static final String ACTION_WINDOWS_UNREAD = "ez08.im.service.windows.unread";

    /**
     * Filled from the patient_groups string resource in onCreate.
     */
    public static String TeamGroupVid;
    /**
     * Both manager arrays are filled by getTeamInfo: names come from field_team_admin of each
     * returned team entity, and uids from splitting the first entity's field_team_admin_uid.
     */
    public static String[] managerNames;
    public static String[] managerUids;
    /**
     * Read from the session_teamid entry of the session_data array resource; the team list request
     * and the team config request both put it in their queries.
     */
    public static String currentTeamId;
    // 间隔宽度
    public static int MARGIN = 3;
    // 编辑状态下按住超过100毫秒后开始拖拽控件
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN arms the drag and records when the press began; isMove stays true until
            // a drag starts, so a drag begins at most once per press.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isMove = true;
                startTime = System.currentTimeMillis();
            }
            // A move within 100 ms of the press returns false, so the touch passes on and the
            // scroll view can scroll. Example: down at t=0 and a move at t=80 scrolls, while a
            // move at t=150 starts a drag of this view.
            if ((event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) && isMove) {
                endTime = System.currentTimeMillis();
                if (endTime - startTime <= 100) {
                    Log.e("onTouchListener", "滑动屏幕" + (endTime - startTime));
                    return false;
                }
                Log.e("onTouchListener", "拖拽控件" + (endTime - startTime));
                // The clip data is empty because the drop handler reads the dragged view from the
                // local state (the third startDrag argument), not from the clip.
                ClipData clipData = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(clipData, shadowBuilder, v, 0);
                // Cleared so later MOVE events in the same gesture do not start a second drag.
                isMove = false;
            }
            // Returning true claims the gesture, so this view keeps getting its MOVE events after
            // DOWN.
            return true;
        }
    };
    public static boolean mIsCHange = false;
    /**
     * Set on ACTION_DROP; the next drawBlock hides the view at the dropped block's recorded index
     * once and then clears it.
     */
    boolean hasDrop = false;
    LinearLayout ll_buttom_bt;
    LinearLayout ll_add_record;

    /**
     * Static, so it outlives an instance; a new onCreate that finds it true clicks the done text
     * and leaves edit mode.
     */
    public static boolean isEditState = false;
    private View toolBar;

    /**
     * Holds "1" until getTeamInfo overwrites it; showRecordMenu compares it with "0" to decide
     * whether a patient sees the visit record entry.
     */
    public static String field_teamconfig_hide_diagnose = "1";
    public static String field_teamconfig_hide_patient;
    /**
     * Time of the last back press, compared in onBackPressed for the two-second double-press exit.
     */
    private static long back_pressed;
    MyScrollView mScrollView;
    private BottomMenuDialog dialog;
    public static final int RECORD_RESULT_CODE = 10001;
    public static String field_team_groupchat_id;
    public static String field_team_doctor_groupchat_id;
    public static String field_teamconfig_allergy_vid;
    public static String field_teamconfig_history_vid;
    /**
     * Per-user layout file in the app's files directory, named User_<uid>_config.txt; with uid
     * "none" every logged-out user maps to the same file.
     */
    public static String PATH;
    public static String field_teamconfig_contact_vid;
    public static String field_teamconfig_diagnose_vid;
    public static String field_teamconfig_gerenshi_vid;
    public static String field_teamconfig_hide_chinesemed;
    public static EZDrupalEntity teamCell;//团队信息的实体
    public static String field_teamconfig_article_type;
    public static String field_hot_search_vid;
    private String uid;
    private boolean isLogin;
    /**
     * The two values compared with field_teamconfig_hide_patient: "1" limits the home patient
     * request to the current doctor, "0" leaves doctor_uid empty.
     */
    public static String HIDE_PATIENT = "1";
    public static String SHOW_ALL_PATIENT = "0";
    /**
     * Set by onRestart and cleared at the end of every drawBlock.
     */
    public static boolean isRestart = false;
    /**
     * First entry of the doctor info response; the doctor's team config groups are attached to its
     * map under field_tdpz_group_tids.
     */
    public static MapItem doctorMapItem;
    /**
     * Contact list for a patient login, assigned only in the patient branch of showOtherDate; the
     * bottom buttons read it to choose a patient.
     */
    public static List<EZDrupalEntity> patientDrupalEntities;
    /**
     * One field_bd_id per patient tile, cleared and refilled each time the tiles are rebuilt.
     */
    public static List<String> bdIds = new ArrayList<>();
    static List<MapItem> list1 = new ArrayList<>();
    static List<MapItem> list2 = new ArrayList<>();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A socket manager state of 0 calls toLoginActivity before the rest of setup runs.
        if (SocketAddrManager.getInstance(this).getState() == 0) {
            toLoginActivity();
        }
        MessageService.sendFetchMessageBroadcase(this);//发送广播通知service获取消息
        TeamGroupVid = getResources().getString(R.string.patient_groups);
        // session_data is a string-array resource parsed into a map. A missing session_teamid key
        // throws JSONException, which is only printed, and currentTeamId keeps its earlier value.
        try {
            Map<String,String> map= EzParseJson2Map.parseStringArray(this, R.array.session_data);
            JSONObject jsonObject=new JSONObject(map);
            currentTeamId= (String) jsonObject.get("session_teamid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        init_config = getResources().getString(R.string.init_config);
        CheckVersionUpdate version = new CheckVersionUpdate(this);
        version.checkVersion(false, init_config);
        setContentView(R.layout.activity_windows);

        setStatusTranspBlack();
        // Registered here and unregistered in onDestroy; TeamEvent and PatientListEvent reload the
        // blocks, and LoginArgument leads to the login flow.
        EventBus.getDefault().register(this);
        uid = null;
        // uid falls back to "none" when there is no logged-in uid; PATH embeds it, and
        // showOtherDate skips the contacts request for "none".
        if (EzAuthHelper.getUid() != null && !EzAuthHelper.getUid().equals("")) {
            uid = EzAuthHelper.getUid();
        } else {
            uid = "none";
        }
        // isLogin also needs a non-empty phone number on the user record; toLoginActivity acts
        // only while it is true.
        if (EzAuthHelper.getUid() != null && !EzAuthHelper.getEZDrupalUser().getPhoneNum().equals("")) {
            isLogin = true;
        } else isLogin = false;
        PATH = getFilesDir() + File.separator + "User_" + uid + "_config.txt";
        // When a global ad action is pending, its target screen opens straight away.
        if (EZGlobalProperties.ad != null) {

            EzActionHelper.JumpActivity(WindowsActivity.this, EZGlobalProperties.ad);
        }
        // These are reset on each create; data is static, so a new list here also drops whatever
        // an earlier instance left in it.
        firstIn = true;
        format = new SimpleDateFormat("HH-mm-ss");
        data = new ArrayList<>();
        baseData = new ArrayList<>();
        // Square cells: the screen width less five gaps, split into six columns. Example: 1080 px
        // at density 3 gives margin (int)(3*3+0.5) = 9, so item_width = (1080 - 45) / 6 = 172.5,
        // truncated to 172, and item_height is also 172.
        margin = dip2px(this, MARGIN);//转化成像素单位
        item_width = (int) ((getScreenWidth(this) - margin * 5) / 6f);
        item_height = item_width;
        Log.i(TAG, "onCreate: item_width" + item_width);
        gridLayout = (GridLayout) findViewById(R.id.grid);
        tt = (RelativeLayout) findViewById(R.id.tt);
        mScrollView = (MyScrollView) findViewById(R.id.scroll_view);

        ll_buttom_bt = (LinearLayout) findViewById(R.id.ll_buttom_bt);
        ll_add_record = (LinearLayout) findViewById(R.id.ll_add_record);
        textView = (TextView) findViewById(R.id.txt_right);
        toolBar = findViewById(R.id.toolbar);
        // The done text leaves edit mode through finishEdit, the same path onBackPressed takes in
        // edit mode.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tt.setVisibility(View.VISIBLE);
                finishEdit();
            }
        });
        // 设置6列
        gridLayout.setColumnCount(6);
        // Orientation is VERTICAL, but drawBlock gives every child explicit row and column specs,
        // so placement comes from those specs.
        gridLayout.setOrientation(GridLayout.VERTICAL);
        LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();

        // One worker thread with an unbounded queue runs ReadDataTask, so a load started by
        // getTeamInfo and one started by a PatientListEvent run one after the other, never at the
        // same time.
        exec = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, blockingQueue);
        // This listener returns false for every event, so it never consumes touches and the scroll
        // view scrolls as usual.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            private int lastY = 0;
            private int touchEventId = -9983761;
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        if (lastY == scroller.getScrollY()) {
                            // 停止了
                        }
                    }

                }

            };


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                int y = (int) event.getRawY();
                switch (eventAction) {
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
        tt.setVisibility(View.VISIBLE);
        // A leftover edit state from an earlier instance is ended through the same click path as
        // the done text.
        if (isEditState) {
            textView.performClick();

        }
        // firstLoad makes the first long press record each block's start position. getTeamInfo
        // starts the chain team info, ReadDataTask, drawBlock, showOtherDate. The empty message
        // starts the handler's self-repeating five-second loop, which onPause stops.
        firstLoad = true;
        getTeamInfo();
        handler.sendEmptyMessage(0);

        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
            }
        });

    }

    private String init_config;

    /**
     * Leaves edit mode. It drops placeholder and deleted blocks, saves the layout to PATH (the
     * patient record tiles are not saved: they come from the server on each load), detaches the
     * drag listeners and redraws.
     */
    private void finishEdit() {


        // 渐隐工具栏
        AlphaAnimation aa = new AlphaAnimation(1.f, 0.f);
        // setFillAfter keeps the final alpha of 0 once the 500 ms fade ends; the toolbar's
        // visibility itself is not changed here.
        aa.setDuration(500);
        aa.setFillAfter(true);
        toolBar.setAnimation(aa);


        // Walks backwards so each removal leaves the indices still to visit in place; EzSeatBlock
        // entries are the placeholders drawBlock inserts and are not part of the saved layout.
        for (int k = data.size() - 1; k >= 0; k--) {
            BlockModel block = data.get(k);
            if (block.getMap().get("style").equals("EzSeatBlock")) {
                data.remove(k);

            }

        }

        // Drops every block recorded in delModels before the layout is written.
        data.removeAll(delModels);

        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < data.size(); i++) {
                if (caseData.contains(data.get(i))) continue;
                JSONObject jsonObject = new JSONObject(data.get(i).getBlockJson());
                jsonArray.put(jsonObject);
            }

            // Child blocks (isbox "1") from the last loaded totalModels are appended after the
            // top-level blocks, so inflateData can regroup them by pid on the next load.
            List<BlockModel> childItems = new ArrayList<>();
            for (BlockModel bm : totalModels) {
                if (bm.getMap().get("isbox").equals("1")) {
                    childItems.add(bm);

                }
            }
            for (int i = 0; i < childItems.size(); i++) {
                JSONObject jsonObject = new JSONObject(childItems.get(i).getBlockJson());
                jsonArray.put(jsonObject);
            }
            // The write happens only after every block has been converted; a JSONException skips
            // it and leaves the previous file as it was.
            saveCacheData(jsonArray.toString(), PATH);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        isEditState = false;
        textView.setVisibility(View.GONE);
        // Detaches the drag touch listener from every child. EzCollectView.flag is a static flag
        // that entering edit mode sets true and this loop clears.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            gridLayout.getChildAt(i).setOnTouchListener(null);
            View layoutMine = gridLayout.getChildAt(i);
            EzCollectView.flag = false;

        }
        // Redraws without edit listeners, because isEditState is already false at this point.
        drawBlock(data);
    }

    @OnClick({R.id.img_search, R.id.img_setting, R.id.txt_bt_contact_doc, R.id.txt_bt_photo, R.id.txt_bt_add_record})
    public void click(View v) {
        // All five ids bound in the binder arrive here; each case is chosen by the clicked view's
        // id.
        switch (v.getId()) {
            case R.id.img_setting:
                startActivity(new Intent(this, PersonCenterActivity.class));
                break;
            case R.id.img_search:
                startActivity(new Intent(this, HomeSearchActivity.class));
                break;
            case R.id.txt_bt_photo:
                // For one specific package name this button goes straight to setDialogMenu with
                // the current termId; every other build first shows the record type menu.
                if (getPackageName().equals("com.dorvitro.app")) {
                    setDialogMenu();
                } else {
                    showRecordMenu();
                }

                break;
            case R.id.txt_bt_contact_doc:
                // ClickFilter gates repeated taps. With more than one patient the chooser opens
                // under request 102 and onActivityResult carries on; with exactly one, that
                // patient is used directly.
                if (ClickFilter.isCanClick()) {
                if (patientDrupalEntities.size() > 1) {
                    Intent intent3 = new Intent(this, ChoosePatientActivity.class);
                    intent3.putExtra("cell", (Serializable) patientDrupalEntities);
                    intent3.putExtra("type", 1);
                    startActivityForResult(intent3, 102);
                    return;

                }
                // The chosen patient's nid is shared through a static field of
                // PatientInfoActivity.
                PatientInfoActivity.patientNid = (String) patientDrupalEntities.get(0).getSingleFieldValue("field_patient_nid");
        // getEntity both returns an entity and calls back. The callback opens the patient's cure
        // group chat, taken from the local IMDao cache when present or else fetched from the
        // server first; with no bd_info or an empty group id it shows a notice instead.
        final EZDrupalEntity ezDrupalEntity= EzEntityManager.getEntity("patient_info_pack","id",PatientInfoActivity.patientNid,"entity_patient_info_pack",0,new Callback<EZDrupalEntity>() {
            @Override
            public void success( EZDrupalEntity ezDrupalEntity, Response response) {
                PatientInfoActivity.bdEzDrupalEntity = ezDrupalEntity.getFieldEntity("bd_info");
                if (PatientInfoActivity.bdEzDrupalEntity != null) {
                    String chatid = (String) PatientInfoActivity.bdEzDrupalEntity.getSingleFieldValue("field_bd_cure_group");
                    if (chatid != null && !chatid.isEmpty()) {
                        IMDao imDao = IMDao.getInstance(WindowsActivity.this);
                        EzChatInfo info = imDao.getChatInfo(chatid);
                        if (info == null) {
                            info = new EzChatInfo(chatid, WindowsActivity.this);
                            info.getChatInfoFromServer(chatid, WindowsActivity.this, new EzChatInfo.EzChatInfoCallback
                                    () {

                                @Override
                                public void onReceive(EzChatInfo chat_info) {

                                    Intent intent = TalkActivity1.getIntent(WindowsActivity.this, chat_info);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            Intent intent = TalkActivity1.getIntent(WindowsActivity.this, info);
                            startActivity(intent);
                        }

                    } else {
                        MyDialogUtil.Builder builder = new MyDialogUtil.Builder(WindowsActivity.this);
                        builder.setTitle("温馨提示").setText("该患者尚未创建医疗小组，请联系管理员创建。").setPositive("确定", null).show();
                    }
                } else {
                    MyDialogUtil.Builder builder = new MyDialogUtil.Builder(WindowsActivity.this);
                    builder.setTitle("温馨提示").setText("该患者尚未创建医疗小组，请联系管理员创建。").setPositive("确定", null).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(WindowsActivity.this, error);

            }
        });
                    // When the returned entity is not null, bd_info is set at once, before the
                    // callback arrives.
                    if (ezDrupalEntity!=null) {
                        PatientInfoActivity.bdEzDrupalEntity = ezDrupalEntity.getFieldEntity("bd_info");
                    }
            }
                break;
            case R.id.txt_bt_add_record:
                startActivity(new Intent(this, AddPatientByPActivity.class));
                break;
        }


    }


    /**
     * Each entry sets termId from a string resource and then calls setDialogMenu, so termId is
     * fixed before a patient is chosen. The first two entries appear unless
     * field_teamconfig_hide_chinesemed is "0", and three entries use the same yongyao_tid
     * resource.
     */
    private void showRecordMenu() {
        BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
        if (!"0".equals(field_teamconfig_hide_chinesemed)) {
            builder.addMenu("中药", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    termId = getResources().getString(R.string.yongyao_tid);
                    setDialogMenu();
                    dialog.dismiss();
                }
            });
            builder.addMenu("中成药", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    termId = getResources().getString(R.string.yongyao_tid);
                    setDialogMenu();
                    dialog.dismiss();
                }
            });
        }
        builder.addMenu("西药", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termId = getResources().getString(R.string.yongyao_tid);
                setDialogMenu();
                dialog.dismiss();
            }
        });
        builder.addMenu("检查", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termId = getResources().getString(R.string.jianchadan_tid);
                setDialogMenu();
                dialog.dismiss();
            }
        });

        // The visit record entry is hidden only for a patient login when
        // field_teamconfig_hide_diagnose is "0"; any other role always gets it.
        if (!(UserUtil.isPatientLogin() && field_teamconfig_hide_diagnose.equals("0"))) {

            builder.addMenu("就诊记录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    termId = getResources().getString(R.string.zhenduan_tid);
                    setDialogMenu();
                    dialog.dismiss();

                }
            });
        }

        builder.addMenu("量表", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termId = getResources().getString(R.string.liangbiao_tid);
                setDialogMenu();
                dialog.dismiss();

            }
        });

        // The entry listeners dismiss the dialog field, which holds this dialog from here on,
        // before any entry can be tapped.
        dialog = builder.create();

        dialog.show();
    }

    /**
     * With more than one patient the chooser opens under request 101 and onActivityResult opens
     * PublishCaseActivity. With one patient, PublishCaseActivity opens directly with termId and
     * from=home.
     */
    private void setDialogMenu() {
        if (patientDrupalEntities.size()>1) {
            Intent intent3 = new Intent(this, ChoosePatientActivity.class);
            intent3.putExtra("cell", (Serializable) patientDrupalEntities);
            intent3.putExtra("type", 0);
            startActivityForResult(intent3, 101);
            return;
        }
        PatientInfoActivity.patientNid = (String) patientDrupalEntities.get(0).getSingleFieldValue("field_patient_nid");
        Intent intent2 = new Intent(this, PublishCaseActivity.class);
        intent2.putExtra("termId", termId);
        intent2.putExtra("from","home");
        startActivity(intent2);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent does nothing, and resultCode is never checked, so any returned
        // intent is acted on.
        if (data != null) {
            // Request 101 comes from setDialogMenu and 102 from the contact doctor button; both
            // read the chosen MapItem from the cell extra and store its field_patient_nid.
            if (requestCode == 101) {
                MapItem cell = (MapItem) data.getSerializableExtra("cell");
                PatientInfoActivity.patientNid = (String) cell.getMap().get("field_patient_nid");
                Intent intent2 = new Intent(this, PublishCaseActivity.class);
                intent2.putExtra("from","home");
                intent2.putExtra("termId", termId);
                startActivity(intent2);

            } else if (requestCode == 102) {
                MapItem cell = (MapItem) data.getSerializableExtra("cell");
                PatientInfoActivity.patientNid = (String) cell.getMap().get("field_patient_nid");
                EzEntityManager.getEntity("patient_info_pack","id",PatientInfoActivity.patientNid,"entity_patient_info_pack",0,new Callback<EZDrupalEntity>() {
                    @Override
                    public void success( EZDrupalEntity ezDrupalEntity, Response response) {

                        PatientInfoActivity.bdEzDrupalEntity = ezDrupalEntity.getFieldEntity("bd_info");
                        // A patient without bd_info gets a dialog whose button opens
                        // PatientInfoActivity to register, which the single-patient path in click
                        // does not offer.
                        if (PatientInfoActivity.bdEzDrupalEntity == null) {
                            new MyDialogUtil.Builder(WindowsActivity.this).setTitle("温馨提示").setText("当前选择患者未报到，请前往报到。").setPositive
                                    ("前往报到", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(WindowsActivity.this, PatientInfoActivity.class));
                                        }
                                    }).setNegative("取消", null).show();

                        } else {
                            String chatid = (String) PatientInfoActivity.bdEzDrupalEntity.getSingleFieldValue
                                    ("field_bd_cure_group");
                            if (chatid != null && !chatid.isEmpty()) {
                                IMDao imDao = IMDao.getInstance(WindowsActivity.this);
                                EzChatInfo info = imDao.getChatInfo(chatid);
                                if (info == null) {
                                    info = new EzChatInfo(chatid, WindowsActivity.this);
                                    info.getChatInfoFromServer(chatid, WindowsActivity.this, new EzChatInfo
                                            .EzChatInfoCallback
                                            () {

                                        @Override
                                        public void onReceive(EzChatInfo chat_info) {

                                            Intent intent = TalkActivity1.getIntent(WindowsActivity.this, chat_info);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    Intent intent = TalkActivity1.getIntent(WindowsActivity.this, info);
                                    startActivity(intent);
                                }

                            } else {
                                MyDialogUtil.Builder builder = new MyDialogUtil.Builder(WindowsActivity.this);
                                builder.setTitle("温馨提示").setText("该患者尚未创建医疗小组，请联系管理员创建。").setPositive("确定", null).show();
                            }
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(WindowsActivity.this, error);

                    }
                });
            }
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Marks the restart; the next drawBlock clears it again.
        isRestart = true;
    }

    //启动登录界面
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent: ");
        // needlogin 0 is the extra toLoginActivity adds when login is mandatory: open the login
        // screen and finish this one. Otherwise a logged-in user's PATH is recomputed from the
        // current uid, so a different account reads its own saved layout.
        if (intent != null && intent.getIntExtra("needlogin", -1) == 0) {
            ControllerHelper.startActivity(WindowsActivity.this, new Intent(), "auth_login");
            isLogin = false;
            //强制结束当前activity
            this.finish();
        } else {
            if (isLogin) {
                uid = EzAuthHelper.getUid();
                String path = getFilesDir() + File.separator + "User_" + uid + "_config.txt";
                File file = new File(path);
                PATH = path;

            }
        }

    }

    /**
     * Rebuilds the whole grid from blockModels and edits that list in place: old placeholders are
     * removed, and one may be inserted before the ads block. Each block is then inflated and
     * placed by a hand-run packing over six columns, tracking the current column, row and the
     * tallest height in the row. Finally it wires the ads data, edit listeners and the drag
     * listener.
     */
    @TargetApi(14)
    private void drawBlock(List<BlockModel> blockModels) {
        Log.e(TAG, "ReadDataTask - drawBlock");

        // Old EzSeatBlock placeholders go first, walking backwards so indices stay valid, because
        // one may be added again below.
        for (int k = blockModels.size() - 1; k >= 0; k--) {
            BlockModel block = blockModels.get(k);
            if (block.getMap().get("style").equals("EzSeatBlock")) {
                blockModels.remove(k);

            }
        }
        // Finds the last EzAdsScrollBlock and keeps its index in adsScrollIndex for
        // onScrollSuccess. With none, idx stays 0 and adsScrollIndex keeps its old value.
        int idx = 0;
        for (int k = 0; k < blockModels.size(); k++) {
            BlockModel block = blockModels.get(k);
            if (block.getMap().get("style").equals("EzAdsScrollBlock")) {
                idx = k;
                adsScrollIndex = k;

            }


        }
        // When that index leaves a remainder of 2 after division by 3, a placeholder is inserted
        // in front of it and the ads block moves one place. Example: idx 5 puts the placeholder at
        // 5 and the ads block at 6. With no ads block idx is 0 and nothing is added.
        if (idx % 3 == 2) {
            BlockModel maxBlock = new BlockModel();
            maxBlock.getMap().put("style", "EzSeatBlock");
            blockModels.add(idx, maxBlock);
        }
        gridLayout.removeAllViews();
        int rowMaxWidth = 0;
        int tempColumn = 0;            //记录当前的列
        int tempRow = 0;               //记录当前的行
        int lastheight = 0;            //记录上一个的高度
        List<Integer> heights = new ArrayList<>();
        boolean isNextLine = false;
        // target is the beforeIndex of the block the last drop marked canMove=false, or 0 if no
        // block is marked.
        int target = 0;
        for (int i = 0; i < blockModels.size(); i++) {
            if (!blockModels.get(i).canMove) {
                target = blockModels.get(i).beforeIndex;
            }
        }
        //填充GridLayout 记录view
        for (int i = 0; i < blockModels.size(); ++i) {
            BlockModel b = blockModels.get(i);
            View v;
            // A block with more than one child uses the collect layout to show them. Otherwise the
            // layout is looked up by the lowercased style, e.g. style EzCaseBlock inflates layout
            // ezcaseblock; getIdentifier returns 0 when no layout has that name.
            if (b.getSubList().size() > 1){
                v = LayoutInflater.from(this).inflate(R.layout.collect_cell_layout, gridLayout, false);
                ((EzBlockView) v).setContentData(b.getSubList());
            } else {
                Log.e("", "------- " + " " + b.getMap().get("style").toString());
                v = LayoutInflater.from(this).inflate(getResources().getIdentifier(b.getMap().get("style").toString().toLowerCase(), "layout", getPackageName()), gridLayout, false);
                ((EzBlockView) v).setContentData(b);
            }
            // Happens once per drop, since hasDrop is cleared as soon as the matching view is
            // hidden; the edit-mode loop below sets non-empty views visible again.
            if (target == i && hasDrop) {
                v.setVisibility(View.INVISIBLE);

                hasDrop = false;
            }
            // Each block's long press enters edit mode.
            v.setOnLongClickListener(new StateLongOnClickListener());
            //宽
            int w = ((EzBlockView) v).getBlockWidth();
            //高
            int h = ((EzBlockView) v).getBlockHeight();
            //如果这个view加进去之后超过6 换行  单独判断元素高度为2时候
            if (tempColumn + w > 6) {
                // A 2-wide block after a row whose tallest block is 4 high goes into that row's
                // lower half. If the row began with the tall block it goes to column 4; otherwise
                // it goes to column 0 and isNextLine makes the next block start below. Example:
                // 4x4, 2x2, 2x2 (w x h) land at col 0 row 0 and col 4 row 0, then the third
                // overflows with heights[0]=4 and lands at col 4 row 2. Any other overflow starts
                // a new row at column 0, below the row's tallest block.
                if (lastheight == 4 && w == 2) {
                    if (heights.get(0) == 4) {
                        tempColumn = 4;
                        tempRow += 2;

                        lastheight = 2;
                    } else {
                        tempColumn = 0;
                        tempRow += 2;

                        lastheight = 2;
                        isNextLine = true;
                    }
                } else {
                    tempColumn = 0;
                    tempRow += lastheight;
                    lastheight = 0;
                    rowMaxWidth = 0;
                    heights.clear();
                }
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) v.getLayoutParams();
                // Width and height span the gaps they cover: w cells plus w-1 margins. Example:
                // w=2 with item_width 172 and margin 9 gives 353 px.
                layoutParams.width = item_width * w + margin * (w - 1);
                layoutParams.height = item_height * h + margin * (h - 1);
                layoutParams.columnSpec = GridLayout.spec(tempColumn, w);
                layoutParams.rowSpec = GridLayout.spec(tempRow, h);
                // Half margins top and bottom add up to one full margin between rows; the right
                // margin makes the gap between columns.
                layoutParams.setMargins(0, margin / 2, margin, margin / 2);
                gridLayout.addView(v);
            } else if (isNextLine) {
                tempColumn = 0;
                tempRow += lastheight;
                lastheight = 0;
                rowMaxWidth = 0;
                heights.clear();

                isNextLine = false;

                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) v.getLayoutParams();
                layoutParams.width = item_width * w + margin * (w - 1);
                layoutParams.height = item_height * h + margin * (h - 1);
                layoutParams.columnSpec = GridLayout.spec(tempColumn, w);
                layoutParams.rowSpec = GridLayout.spec(tempRow, h);
                layoutParams.setMargins(0, margin / 2, 0, margin / 2);
                gridLayout.addView(v);
            } else {
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) v.getLayoutParams();
                layoutParams.width = item_width * w + margin * (w - 1);
                layoutParams.height = item_height * h + margin * (h - 1);
                layoutParams.columnSpec = GridLayout.spec(tempColumn, w);
                layoutParams.rowSpec = GridLayout.spec(tempRow, h);
                layoutParams.setMargins(0, margin / 2, margin, margin / 2);
                gridLayout.addView(v);
            }
            // lastheight only grows within a row, so it holds the tallest height so far. heights
            // records each new maximum, so heights.get(0) is the height of the row's first block.
            tempColumn += w;
            if (lastheight < h) {
                heights.add(h);
                lastheight = h;
            }
            if (rowMaxWidth < w) {
                rowMaxWidth = w;
            }
        }

        // Fills an ads view with data already fetched; while the list is empty the view is left as
        // it is until onScrollSuccess.
        for (int m = 0; m < gridLayout.getChildCount(); m++) {
            View block = gridLayout.getChildAt(m);
            if (block instanceof EzAdsScrollBlock) {
                item = (EzAdsScrollBlock) block;
                if (mAdsScrollData != null && mAdsScrollData.size() != 0) {
                    item.initData(mAdsScrollData);
                }
            }
        }
        if (firstIn) {
            firstIn = false;
        }

        if (isAddStock) {
            isAddStock = false;
        }

        for (int n = 0; n < gridLayout.getChildCount(); n++) {
            if (gridLayout.getChildAt(n) instanceof EzEmptyView) {
            }
        }
        // removeAllViews dropped the old children, so in edit mode the new views get the drag
        // touch listener again and are made visible.
        if (isEditState) {
            for (int m = 0; m < gridLayout.getChildCount(); m++) {
                if (!(gridLayout.getChildAt(m) instanceof EzEmptyView)) {
                    gridLayout.getChildAt(m).setOnTouchListener(onTouchListener);
                    gridLayout.getChildAt(m).setVisibility(View.VISIBLE);
                }
            }

        }
        // One listener on the grid itself sees every drag event over it, rather than one per
        // child.
        gridLayout.setOnDragListener(new MyDragListener());

        gridLayout.setVisibility(View.VISIBLE);
        isRestart = false;
    }

    //设置动画
    private void setAnimation() {
        //先确定坐标
        //移动前坐标
        for (int k = 0; k < data.size(); k++) {
            // Stores each view's position relative to the visible area (y minus scroll) and the
            // block's pre-move position in a WindowPoint on the view. Views are indexed by data
            // position, so data and the grid children must line up one to one.
            View item = gridLayout.getChildAt(k);
            EzBlockView blockView = (EzBlockView) item;
            WindowPoint point = new WindowPoint();
            point.pointX = item.getX();
            point.pointY = item.getY() - mScrollView.getScrollY();
            blockView.setWindowPoint(point);
            BlockModel block = data.get(k);
            point.beforeX = block.beforeX;
            point.beforeY = block.beforeY;
        }
        // Ends as the index of the dropped block (canMove false), or 0 if none is marked.
        mTargetIndex = 0;

        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View item = gridLayout.getChildAt(i);
            EzBlockView viewItem = (EzBlockView) item;
            WindowPoint point = viewItem.getPoint();
            // Each view starts offset by its old position minus its new one and slides back to
            // zero over 200 ms, so it seems to travel from where it was. Example: moved from x=0
            // to x=181, it starts at -181 and glides right.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    -(point.pointX - point.beforeX), 0, -(point.pointY - point.beforeY), 0);
            translateAnimation.setDuration(200);
            if (data.get(i).canMove) {
                gridLayout.getChildAt(i).startAnimation(translateAnimation);
            } else {
                mTargetIndex = i;
                gridLayout.getChildAt(i).setVisibility(View.VISIBLE);
            }
            gridLayout.getChildAt(i).setVisibility(View.VISIBLE);
        }

        //更新坐标为移动后坐标以及顺序信息
        for (int i = 0; i < data.size(); i++) {
            // The new positions become the start points for the next drop, and every block is
            // marked movable again.
            BlockModel item = data.get(i);
            item.beforeX = gridLayout.getChildAt(i).getX();
            item.beforeY = gridLayout.getChildAt(i).getY() - mScrollView.getScrollY();
            item.beforeIndex = i;
            item.canMove = true;
        }
    }

    //显示拖拽目标的边框
    private void addedging(int hoveredIndex) {
        // Only the child at hoveredIndex shows its edging frame. Passing -1 hides every frame.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            if (i == hoveredIndex) {

                ImageView windowDel = (ImageView) gridLayout.getChildAt(i).findViewById(R.id.edging);
                if (windowDel != null) {
                    windowDel.setVisibility(View.VISIBLE);
                }

            } else {
                ImageView windowDel = (ImageView) gridLayout.getChildAt(i).findViewById(R.id.edging);
                if (windowDel != null) {
                    windowDel.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Static map keyed by a block's image value; onDestroy clears it and deleting a block removes
     * that block's entry.
     */
    public static final Map<String, BlockModel> tagMap = new HashMap<>();
    /**
     * Blocks read from the layout config by ReadDataTask; the event handlers clear it before a
     * reload.
     */
    public List<BlockModel> baseData;
    /**
     * Patient record tiles, rebuilt on each patient fetch and appended after baseData when data is
     * assembled.
     */
    public List<BlockModel> caseData = new ArrayList<>();
    GridLayout gridLayout;
    RelativeLayout tt;
    TextView textView;
    List<BlockModel> delModels = new ArrayList<>();
    /**
     * The list drawBlock draws and a drop reorders; its order matches the grid's child order.
     */
    public static List<BlockModel> data;
    private ExecutorService exec;
    private final int WHAT_MAIN_STOCK_DETAIL = 1003;
    private ArrayList<String> mStockCodes = new ArrayList<String>();
    private boolean firstLoad = true;
    private boolean isAddStock = false;
    int margin = 0;    //分割线的宽度

    int item_width = 0; //控件应该有的宽度
    int item_height = 0;//控件应该有高度


    private boolean firstIn = false;//判断是否是第一次

    private SimpleDateFormat format;

    String json;

    String termId = "";
    private EzAdsScrollBlock item;
    /**
     * Index of the ads block as of the last drawBlock, or -1 before any ads block was seen.
     */
    private int adsScrollIndex = -1;
    private int mTargetIndex = 0;
    private BlockModel adsBlock;
    private boolean getAdsDataSuccess = false;
    List<MapItem> mAdsScrollData = new ArrayList<>();
    private long tagTime = 0;
    private long adsTime = 0;
    /**
     * Every block parsed by the last inflateData, children included; finishEdit saves the children
     * again from here.
     */
    List<BlockModel> totalModels;
    private boolean isMove = true;
    private long startTime;
    private long endTime;

    //重新获取广告滚动数据
    public void getAdsScrollData(final BlockModel b) {
        adsBlock = b;

        // Only blocks with an image value fetch ads, and that value is the cache key. A cached
        // response is shown at once, and the network request still runs to refresh it.
        if (b.getMap().get("image") != null) {
            if (EzCacheHelper.getInstance(WindowsActivity.this).isCached(b.getMap().get("image").toString())) {
                Log.e("EzTableView", "hit -- >" + EzCacheHelper.getInstance(WindowsActivity.this).get(b.getMap().get("image").toString()));
                onScrollSuccess(b.getMap().get("image").toString(), EzCacheHelper.getInstance(WindowsActivity.this).get(b.getMap().get("image").toString()));
            }
            getAdsNetData();
        }

    }

    private void getAdsNetData() {
        if (adsBlock != null) {
            String ads_distinction = "";
            // ads_distinction picks the ad set by role: "1" for doctors and outside doctors, "2"
            // for patients. Any other role calls the getAds variant without it.
            if (UserUtil.isDoctorLogin() || UserUtil.isOutsideDoctor()) {
                ads_distinction = "1";//运营平台分类 医生端，患者端
            } else if (UserUtil.isPatientLogin()) {
                ads_distinction = "2";
            }
            if (ads_distinction.isEmpty()) {
                ApiUtil.userApi.getAds(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        // adsBlock is read when the response arrives, so a later getAdsScrollData
                        // call changes the key the response is cached under.
                        onScrollSuccess(adsBlock.getMap().get("image").toString(), s);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(WindowsActivity.this, error);

                    }
                });
            } else {
                ApiUtil.userApi.getAds(ads_distinction, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        onScrollSuccess(adsBlock.getMap().get("image").toString(), s);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(WindowsActivity.this, error);
                    }
                });

            }
        }
    }

    //广告滚动请求数据成功后更新并缓存广告数据
    private void onScrollSuccess(String sitemap, String s) {
        // The flag is set even when the response is empty.
        getAdsDataSuccess = true;
        // A null body, or one that starts with an empty JSON array, leaves the current ads and the
        // cache unchanged.
        if (s == null || s.startsWith("[]")) {
        } else {
            mAdsScrollData = EzParseJson2Map.paresJsonFromArray(s);
            // The type check keeps the data from going to another block if the index no longer
            // points at the ads view.
            if (adsScrollIndex != -1) {
                if (gridLayout.getChildAt(adsScrollIndex) instanceof EzAdsScrollBlock) {
                    EzAdsScrollBlock adsView = (EzAdsScrollBlock) gridLayout.getChildAt(adsScrollIndex);
                    adsView.initData(mAdsScrollData);
                }
            }
            EzCacheHelper.getInstance(WindowsActivity.this).put(sitemap, s);
        }
    }

    /**
     * Parses the config into all blocks and splits them by isbox: "0" marks top-level blocks, and
     * any other value marks children. Each child joins the subList of every top-level block whose
     * nid equals its pid; for example, a child with pid 12 joins the block with nid 12. A child
     * that matches no block is left out of the result. This runs on the executor thread inside
     * ReadDataTask.
     */
    private List<BlockModel> inflateData() {
        json = getCacheData();
        Log.i(TAG, "initData: " + json);
        totalModels = EzParseJson2Map1.paresJsonFromArray(json);
        List<BlockModel> boxItems = new ArrayList<>();
        List<BlockModel> childItems = new ArrayList<>();
        if (totalModels.size() > 0) {
            for (BlockModel bm : totalModels) {
                if (bm.getMap().get("isbox").equals("0")) {
                    boxItems.add(bm);

                } else {
                    childItems.add(bm);
                }
            }
        }
            if (boxItems.size() > 0) {
                for (BlockModel bm : boxItems) {
                    for (BlockModel sm : childItems) {
                        if (bm.getMap().get("nid").equals(sm.getMap().get("pid"))) {
                            bm.getSubList().add(sm);
                        }
                    }
                }
            }
        return boxItems;
    }

    /**
     * 从assets读取首页配置数据
     */
    private String getCacheData() {
        Log.i(TAG, "getCacheData: 配置文件创建");
        InputStream is;
        AssetManager am = getAssets();
        try {
            // A layout saved by finishEdit wins. Otherwise the asset file is chosen by role,
            // checked in this order: doctor, outside doctor, doctor manager, then patient as the
            // fallback.
            if (new File(PATH).exists()) {
                is = new FileInputStream(PATH);
            } else if (UserUtil.isDoctorLogin()) {
                is = am.open("homeConfig.txt");
            } else if (UserUtil.isOutsideDoctor()) {
                is = am.open("Outside_Doctor_Config.txt");
            } else if (UserUtil.isDoctorManager()) {
                is = am.open("DoctorManagerConfig.txt");
            } else {
                is = am.open("patientHomeConfig.txt");
            }
            // Lines are joined with no separator. An IOException, such as a missing asset, is
            // printed and the method returns null.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb2 = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb2.append(line);
            }
            String content = sb2.toString();
            Log.e("content", content);
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存缓存数据到本地
     */
    private void saveCacheData(String content, String path) {
        Log.i(TAG, "saveCacheData: " + content);
        File file = new File(path);
        // The old file is deleted and recreated, then written as UTF-8. An IOException is only
        // printed and can leave the file missing or partly written.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            out.write(content.toCharArray());
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads blocks on the executor thread and draws them on the main thread. onPostExecute appends
     * to baseData instead of replacing it, so a reload needs baseData cleared first, as the event
     * handlers do.
     */
    class ReadDataTask extends AsyncTask<Void, Void, List<BlockModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "ReadDataTask - onPreExecute");
        }

        @Override
        protected List<BlockModel> doInBackground(Void... params) {
            Log.e(TAG, "ReadDataTask - doInBackground");
            return inflateData();
        }

        @Override
        protected void onPostExecute(List<BlockModel> blockModelList) {
            super.onPostExecute(blockModelList);
            if (blockModelList != null) {
                Log.e(TAG, "ReadDataTask - onPostExecute");

                for (int i = 0; i < blockModelList.size(); i++) {
                    // Each ads block starts its data fetch before the draw; the response reaches
                    // the grid through adsScrollIndex.
                    if ( blockModelList.get(i).getMap().get("style").equals("EzAdsScrollBlock")) {
                        getAdsScrollData(blockModelList.get(i));
                    }
                    baseData.add(blockModelList.get(i));


                }
                drawBlock(baseData);
                // Role-specific data loads after the base blocks are on screen, and its callbacks
                // redraw with patient tiles added.
                showOtherDate();

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAlive = false;
        // tagMap is static, so it would otherwise outlive this instance.
        tagMap.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A team change empties both lists and reruns the whole chain from getTeamInfo.
     */
    public void onEvent(TeamEvent event) {
        data.clear();
        baseData.clear();
        getTeamInfo();
    }


    /**
     * A patient list change reloads the blocks on the executor without fetching team info again.
     */
    public void onEvent(PatientListEvent event) {
        data.clear();
        baseData.clear();
        new WindowsActivity.ReadDataTask().executeOnExecutor(exec);
    }

    /**
     * Requests the team list for currentTeamId. The first entity supplies the team settings and
     * the user's role, and every entity adds one manager name. ReadDataTask starts after any
     * successful response, even an empty list, but not after a failure.
     */
    public void getTeamInfo() {
        EzEntityManager.getEntitys("entity", "id", null, "get_team_list?teamid=" + currentTeamId, 0, new Callback<List<EZDrupalEntity>>() {
            @Override
            public void success(List<EZDrupalEntity> ezDrupalEntities, Response response) {
                 if (ezDrupalEntities != null && ezDrupalEntities.size() > 0) {
                    teamCell = ezDrupalEntities.get(0);
                    UserUtil.role = UserUtil.getRole(teamCell);
                    Map<String, Object> m = ezDrupalEntities.get(0).getFields();
                    field_team_groupchat_id = (String) m.get("field_team_groupchat_id");
                    field_team_doctor_groupchat_id = (String) m.get("field_team_doctor_groupchat_id");
                    field_teamconfig_allergy_vid = (String) m.get("field_teamconfig_allergy_vid");
                    field_teamconfig_history_vid = (String) m.get("field_teamconfig_history_vid");
                    field_teamconfig_contact_vid = (String) m.get("field_teamconfig_contact_vid");
                    field_teamconfig_diagnose_vid = (String) m.get("field_teamconfig_diagnose_vid");
                    field_teamconfig_hide_chinesemed = (String) m.get("field_teamconfig_hide_chinesemed");
                    //是否隐藏团队所在有患者 1 是；0 否
                    field_teamconfig_hide_patient = (String) m.get("field_teamconfig_hide_patient");
                    field_teamconfig_hide_diagnose = (String) m.get("field_teamconfig_hide_diagnose");
                    field_teamconfig_article_type = (String) m.get("field_teamconfig_article_type");
                    field_hot_search_vid = (String) m.get("field_hot_search_vid");
                    // A doctor manager always gets "0" here, whatever the team setting says.
                    if (UserUtil.role.equals(UserUtil.ROLE_DOCTOR_MANAGER)) {
                        field_teamconfig_hide_patient = SHOW_ALL_PATIENT;// 管理者可以看到所有患者
                    }
                    managerNames = new String[ezDrupalEntities.size()];
                    for (int i = 0; i < ezDrupalEntities.size(); i++) {
                        managerNames[i] = (String) ezDrupalEntities.get(i).getSingleFieldValue("field_team_admin");
                    }
                    String uids = (String) ezDrupalEntities.get(0).getSingleFieldValue("field_team_admin_uid");
                    // The uid string is trimmed and split on ", "; for example "3, 7, 12" gives
                    // three uids.
                    managerUids = uids.trim().split(", ");

                }
                new WindowsActivity.ReadDataTask().executeOnExecutor(exec);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(WindowsActivity.this, error);

            }
        });
    }


    public void getHomePatients() {
        String doctor_uid = "";
        // doctor_uid is the user's own uid only when hide_patient is "1"; otherwise it is sent
        // empty.
        if (field_teamconfig_hide_patient != null && field_teamconfig_hide_patient.equals("1")) {
            doctor_uid = uid;
        }
        // getEntitys both returns a list and calls back: a non-empty returned list is drawn at
        // once, and the callback draws again when it arrives.
        List<EZDrupalEntity> drupalList = EzEntityManager.getEntitys("entity", "id", null, "doctor_home_patient?" +
                "uid=" + uid + "&doctor_uid=" + doctor_uid, 0, new Callback<List<EZDrupalEntity>>() {
            @Override
            public void success(List<EZDrupalEntity> ezDrupalEntities, Response response) {

                initPatientHomeData(ezDrupalEntities);

            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(WindowsActivity.this, error);
            }
        });

        if (!drupalList.isEmpty()) {
            initPatientHomeData(drupalList);

        }
    }

    /**
     * Turns each patient entity into a case tile. A fixed JSON template takes the patient name and
     * avatar, is parsed into a BlockModel, and its map is then overlaid with every entity field.
     * data then becomes baseData followed by these tiles and is redrawn, and the busy dialog is
     * dismissed.
     */
    private void initPatientHomeData(List<EZDrupalEntity> ezDrupalEntities) {
        bdIds.clear();
        caseData.clear();
        for (int i = 0; i < ezDrupalEntities.size(); i++) {
            Map<String, Object> m = ezDrupalEntities.get(i).getFields();
            String bdId = (String) m.get("field_bd_id");
            bdIds.add(bdId);
            String uid = (String) m.get("field_patient_user");
            String nid= (String) m.get("field_patient_nid");
            String name = (String) m.get("field_patient_name");

            String img = (String) m.get("field_patient_avator");
            // Every tile gets the same nid "100", pid "0" and isbox "0", and its action opens
            // PatientInfoActivity.
            json = " {\"title\": \"" + name + "病历\"," +
                    "\"image\": \"" + img + "\"," +
                    "\"type\": \"1\"," +
                    "\"ezAction\": \"@{\\\"targetLayout\\\":\\\"PatientInfoActivity\\\"," +
                    "\\\"targetClass\\\":\\\"PatientInfoActivity\\\"," +
                    "\\\"targetData\\\": { " +
                    "\\\"ezDataUrl\\\": \\\"http://www.sample-host.example/special/intro5357/\\\"}}\"," +
                    "\"backcolor\": \"\"," +
                    "\"style\": \"EzCaseBlock\"," +
                    "\"isEdit\": \"1\"," +
                    "\"pid\": \"0\"," +
                    "\"isbox\": \"0\"," +
                    "\"nid\": \"100\"}";
            BlockModel b = EzParseJson2Map1.parseJsonFromObject(json);
            Map<String, Object> map2 = b.getMap();
            // Entity fields are put over the template's map, so any key the entity shares with the
            // template takes the entity's value.
            map2.putAll(m);
            b.setMap(map2);

            b.setBlockJson(json);

            caseData.add(b);
        }
        // Rebuilt as baseData followed by caseData, so the patient tiles come after the configured
        // blocks.
        data.clear();
        data.addAll(baseData);
        data.addAll(caseData);
        drawBlock(data);
        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
    }

    /**
     * Doctor roles start the home patient load and, separately, the doctor info request, whose
     * callback then fetches that doctor's team config. Other roles with a uid load the patient's
     * contacts and build tiles from them; with uid "none" nothing more loads.
     */
    private void showOtherDate() {
        if (UserUtil.isDoctorLogin() || UserUtil.isDoctorManager() || UserUtil.isOutsideDoctor()) {
            getHomePatients();
            ApiUtil.userApi.getDoctorInfo("", EzAuthHelper.getUid(), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    List<MapItem> doctorInfoList = EzParseJson2Map.paresJsonFromArray(s);
                    if (doctorInfoList != null && doctorInfoList.size() > 0) {
                        doctorMapItem = doctorInfoList.get(0);
                    }
                    ApiUtil.userApi.getDoctorTeamConfigInfo(currentTeamId, EzAuthHelper.getUid(), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            List<MapItem> mapItems = EzParseJson2Map.paresJsonFromArray(s);
                            if (doctorMapItem != null && mapItems != null && mapItems.size() > 0) {
                                // The team config groups are stored inside the doctor's map item;
                                // when there is no doctor item they are dropped.
                                doctorMapItem.getMap().put("field_tdpz_group_tids", mapItems);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ErrorUtil.init(WindowsActivity.this, error);
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtil.init(WindowsActivity.this, error);
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }
            });
        } else {
            if (!uid.equals("none")) {
                EzEntityManager.getEntitys("entity", "field_contacts_uid", null,
                        "patient_contacts_all?uid=" + EzAuthHelper.getUid(), 0, new Callback<List<EZDrupalEntity>>() {
                            @Override
                            public void success(List<EZDrupalEntity> ezDrupalEntities, Response response) {
                                patientDrupalEntities = ezDrupalEntities;
                                bdIds.clear();
                                caseData.clear();
                                // Patient bottom bar: hidden for one specific package name;
                                // otherwise the action buttons show when the patient has contacts,
                                // and the add-record button when not.
                                if (getPackageName().equals("com.dorvitro.app")) {
                                    ll_buttom_bt.setVisibility(View.GONE);
                                    ll_add_record.setVisibility(View.GONE);
                                } else if (ezDrupalEntities.size() > 0) {
                                    ll_buttom_bt.setVisibility(View.VISIBLE);
                                    ll_add_record.setVisibility(View.GONE);
                                } else {
                                    ll_buttom_bt.setVisibility(View.GONE);
                                    ll_add_record.setVisibility(View.VISIBLE);
                                }
                                // Tiles are built exactly as in initPatientHomeData, but from the
                                // patient's contacts.
                                for (int i = 0; i < ezDrupalEntities.size(); i++) {
                                    Map<String, Object> m = ezDrupalEntities.get(i).getFields();
                                    String bdId = (String) m.get("field_bd_id");
                                    bdIds.add(bdId);
                                    String name = (String) m.get("field_patient_name");

                                    String img = (String) m.get("field_patient_avator");
                                    json = " {\"title\": \"" + name + "病历\"," +
                                            "\"image\": \"" + img + "\"," +
                                            "\"type\": \"1\"," +
                                            "\"ezAction\": \"@{\\\"targetLayout\\\":\\\"PatientInfoActivity\\\"," +
                                            "\\\"targetClass\\\":\\\"PatientInfoActivity\\\"," +
                                            "\\\"targetData\\\": { " +
                                            "\\\"ezDataUrl\\\": \\\"http://www.sample-host.example/special/intro5357/\\\"}}\"," +
                                            "\"backcolor\": \"\"," +
                                            "\"style\": \"EzCaseBlock\"," +
                                            "\"isEdit\": \"1\"," +
                                            "\"pid\": \"0\"," +
                                            "\"isbox\": \"0\"," +
                                            "\"nid\": \"100\"}";
                                    BlockModel b = EzParseJson2Map1.parseJsonFromObject(json);
                                    Map<String, Object> map2 = b.getMap();
                                    map2.putAll(m);
                                    b.setMap(map2);

                                    b.setBlockJson(json);

                                    caseData.add(b);
                                }
                                data.clear();
                                data.addAll(baseData);
                                data.addAll(caseData);
                                drawBlock(data);
                                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ErrorUtil.init(WindowsActivity.this, error);
                            }
                        });
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the five-second loop; onResume does not restart it, and only onCreate sends the
        // first message.
        handler.removeMessages(0);
    }

    private void goneTags() {
    }

    /**
     * 每5秒循环发送一次消息的Handler
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e(TAG, "handleMessage: ");
            //延迟5秒再次发送
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    };


    /**
     * Tests whether the drag point falls inside the view. The view's screen position is moved up
     * by 65 dp and down by the scroll offset before comparing. Example: screen top 400 px, 65 dp =
     * 195 px at density 3, scrollY 300, so y = 505; a drag y of 520 is inside when the view is at
     * least 15 px tall. The edges count as inside.
     */
    private boolean inRangeOfView(View view, DragEvent ev) {
        Log.e(TAG, ": DragEvent evX" + ev.getX());
        Log.e(TAG, ": DragEvent evY" + ev.getY());
        Log.e(TAG, ": getScrollY" + mScrollView.getScrollY());
        //判定宽高
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = location[0];
        float scrollY = mScrollView.getScrollY();

        float y = location[1] - UtilTools.dip2px(this, 65) + scrollY;
        if (ev.getX() < x || ev.getX() > x + view.getWidth() || ev.getY() < y || (ev.getY() > y + view.getHeight())) {
            return false;
        } else {
            return true;
        }
    }

    //dp转像素
    public int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example 3 dp at density
        // 2.75 gives (int)(8.75) = 8.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    //得到屏幕宽度
    @SuppressWarnings("deprecation")
    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Width in pixels of the default display, which onCreate splits into six columns.
        return display.getWidth();
    }

    @SuppressWarnings("deprecation")

    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        return display.getHeight();
    }

    /**
     * Handles every drag event over the grid. It finds the first child under the point and shows
     * that child's frame, and it autoscrolls near the edges. On a drop it moves the dragged block
     * within data and redraws.
     */
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            Log.e(TAG, "onDrag: actionY" + event.getY());
            int hoveredIndex = -1;
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                if (inRangeOfView(gridLayout.getChildAt(i), event)) {
                    hoveredIndex = i;
                    break;
                }
            }
            addedging(hoveredIndex);
            // Within one cell height of the visible top, and only if not already at the top, each
            // event scrolls up 30 px. Within one cell of the bottom, less 65 dp, each event
            // scrolls down 30 px.
            if (event.getY() < (item_width + mScrollView.getScrollY()) && mScrollView.getScrollY() > 0) {
                mScrollView.scrollBy(0, -30);

            }
            if (event.getY() > (getScreenHeight(WindowsActivity.this) - item_width + mScrollView.getScrollY() - UtilTools.dip2px(WindowsActivity.this, 65))) {
                mScrollView.scrollBy(0, 30);
            }
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.e(TAG, "onDrag:ACTION_DRAG_STARTED");
                    // The local state is the dragged view passed to startDrag; hiding it leaves
                    // only the shadow visible.
                    View localState = (View) event.getLocalState();
                    localState.setVisibility(View.INVISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.e(TAG, "onDrag:ACTION_DRAG_ENTERED");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.e(TAG, "onDrag:ACTION_DRAG_EXITED");
                    break;
                case DragEvent.ACTION_DROP:
                    Log.e(TAG, "onDrag:ACTION_DROP");
                    hasDrop = true;
                    // start is the dragged view's index and end is the first child under the drop
                    // point. With no child under the point, end keeps the last index, so the block
                    // moves to the end.
                    int start = 0;
                    int end = gridLayout.getChildCount() - 1;
                    View view = (View) event.getLocalState();

                    for (int i = 0; i < gridLayout.getChildCount(); i++) {
                        if (gridLayout.getChildAt(i) == view) {
                            start = i;
                            break;
                        }
                    }
                    for (int i = 0; i < gridLayout.getChildCount(); i++) {
                        if (inRangeOfView(gridLayout.getChildAt(i), event)) {
                            end = i;
                            break;
                        }
                    }
                    // The block moves in data and is marked canMove=false so drawBlock and
                    // setAnimation can find it. Example: start 1 and end 4 on [A,B,C,D,E] give
                    // [A,C,D,E,B]. The start check skips a child index beyond data.
                    if (start < data.size()) {
                        BlockModel temp = data.get(start);
                        temp.canMove = false;
                        data.remove(start);
                        data.add(end, temp);
                    }
                    drawBlock(data);
                    break;
                // Runs the slide animation once the drag ends, after the drop has already redrawn
                // the grid.
                case DragEvent.ACTION_DRAG_ENDED:
                    //先确定坐标
                    setAnimation();
                    break;
                default:
                    break;
            }
            // Returning true keeps the grid receiving every event of the drag, the drop included.
            return true;
        }

    }

    //根据位置进行删除数据
    class WindowDelListener implements View.OnClickListener {
        int position;

        /**
         * The position is fixed when the listener is made, so it refers to data's order at that
         * moment.
         */
        public WindowDelListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            BlockModel blockModel = data.get(position);
            //点击时候先更新删除List 删除data
            delModels.add(blockModel);
            data.remove(blockModel);
            // The block's image value is also removed from tagMap and mStockCodes.
            tagMap.remove(blockModel.getMap().get("image"));
            mStockCodes.remove(blockModel.getMap().get("image"));
            drawBlock(data);
        }
    }

    /**
     * A long press on any block enters edit mode: it shows the toolbar and, the first time,
     * records positions and switches the children to drag handling.
     */
    private class StateLongOnClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            tt.setVisibility(View.VISIBLE);
            // The first long press after create records each block's position and index, which
            // setAnimation uses as the start of the first slide.
            if (firstLoad) {
                firstLoad = false;
                for (int i = 0; i < data.size(); i++) {
                    BlockModel b = data.get(i);
                    b.beforeX = gridLayout.getChildAt(i).getX();
                    b.beforeY = gridLayout.getChildAt(i).getY() - mScrollView.getScrollY();
                    b.beforeIndex = i;
                }
            }
            toolBar.setVisibility(View.VISIBLE);

            AlphaAnimation aa = new AlphaAnimation(0.f, 1.f);
            aa.setDuration(500);
            aa.setFillAfter(true);
            toolBar.setAnimation(aa);


            // Only a press made outside edit mode swaps listeners: the drag touch listener goes
            // on, long click goes off, and EzPlusView children are removed. It then returns true;
            // a press made while already editing returns false.
            if (!isEditState) {
                textView.setVisibility(View.VISIBLE);
                for (int i = 0; i < gridLayout.getChildCount(); i++) {
                    gridLayout.getChildAt(i).setOnTouchListener(onTouchListener);
                    gridLayout.getChildAt(i).setLongClickable(false);
                    if (gridLayout.getChildAt(i) instanceof EzPlusView) {
                        gridLayout.removeViewAt(i);
                    }
                }
                EzCollectView.flag = true;
                goneTags();
                isEditState = true;
                isMove = true;
                return true;
            }


            return false;
        }
    }

    /**
     * Starts a drag straight from a long press and hides the source view; the grid's drag listener
     * handles the rest.
     */
    private class LongOnClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(data, shadowBuilder, v, 0);
            //隐藏当前view
            v.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode back leaves edit mode. Otherwise a second press within 2000 ms exits:
        // presses at t=0 and t=1500 ms exit, while t=0 and t=2500 ms only show the toast again.
        if (isEditState) {
            finishEdit();

        } else {

            if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
            else Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }

    static ProgressDialog pDialog;

    /**
     * The dialog is kept in a static field for dismissBusyDialog. It is shown directly on the main
     * thread and posted there when called from another thread.
     */
    public void showBusyDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            pDialog.show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.show();
                }
            });
        }
    }

    public void dismissBusyDialog() {
        if (pDialog != null)
            pDialog.dismiss();
    }

    /**
     * Static, so the shared lists can be emptied without an instance of this screen.
     */
    public static void clearCacheData() {
        data.clear();
        list1.clear();
        list2.clear();
    }

    /**
     * EventBus delivers LoginArgument on the main thread, where toLoginActivity can start screens.
     */
    public void onEventMainThread(LoginArgument arg) {
        toLoginActivity();
    }

    /**
     * Acts only while isLogin is true. With mustLogin it goes to the main activity with the
     * needlogin 0 extra that onNewIntent handles; otherwise it opens the login screen directly.
     * Either way a server logout is requested, and only its failure is reported.
     */
    private void toLoginActivity() {
        Log.i("toLoginActivity", "");
        if (isLogin) {
            if (EZGlobalProperties.mustLogin) {

                Intent intent = new Intent();
                intent.putExtra("needlogin", 0);
                isLogin = false;
                EzActionHelper.JumpToMainActivity(this, intent);
            } else {
                Intent intent = new Intent();
                ControllerHelper.startActivity(this, intent, "auth_login");
            }
            EzAuthHelper.logout(new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtil.init(WindowsActivity.this, error);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the unread action on every resume through LocalBroadcastManager, which delivers
        // only to receivers inside this app.
        LocalBroadcastManager mLocalBMgr = LocalBroadcastManager.getInstance(this);
        Intent broadcast = new Intent();
        broadcast.setAction(WindowsActivity.ACTION_WINDOWS_UNREAD);
        mLocalBMgr.sendBroadcast(broadcast);
    }
}
