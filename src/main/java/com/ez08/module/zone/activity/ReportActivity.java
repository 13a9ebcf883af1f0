/*
 * Collects a report against a user and a post. The user types text, may insert emoji from a pager
 * and attach images through an image picker, and the submit click creates a "report" node on the
 * server. onCreate picks the layout, binds the views, reads the uid and nid extras and registers
 * with EventBus so picker removal events reach onEvent until onDestroy unregisters. Camera and
 * gallery results come back through onActivityResult into the picker. Touching outside the focused
 * text field closes the soft keyboard.
 */
package com.ez08.module.zone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.model.EZAtherModle;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.EzMutilPickerEvent;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.Emotion_ViewPager;
import com.ez08.view.EzViewFrame;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportActivity extends BasePermissionActivity implements View.OnClickListener{
    EzViewFrame mNodeGroup;
    LinearLayout root;
    EditText body;
    TextView yes;
    private EzImagePicker mutilNodeView;//选择图片控件
    private String uid;
    private String nid;
    Emotion_ViewPager addEmojPager;
    /**
     * Gets one entry in initView that pairs the image field name with the same value used as the
     * picker's tag.
     */
    Map<String,String> mEzMap = new HashMap<>();
    /**
     * Busy dialog is shown before the create request and dismissed in both the success and the
     * failure callback.
     */
    private DiaLogProgressUtils utils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout can be overridden: if the launching intent carries a MapItem under
        // "propreties" with the key "ezGoReportLayout", that value is resolved as a layout
        // resource name in this package. Otherwise the default report layout is used. Any layout
        // must contain every id looked up in findViewById, because those lookups are used without
        // null checks.
        MapItem plist = (MapItem) this.getIntent().getSerializableExtra("propreties");
        if (plist!=null&&plist.getMap().containsKey("ezGoReportLayout")){
            int laytout =getResources().getIdentifier(plist.getMap().get("ezGoReportLayout").toString(),"layout",getPackageName());
            setContentView(laytout);
        }
        else {
            setContentView(R.layout.activity_report);
        }
        // Registration must happen before the picker can post removal events, and is paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Must run after setContentView, since it looks up views in whichever layout was chosen,
        // and before initView, which uses the fields it fills.
        findViewById();
        Intent intent = getIntent();
        // uid and nid are stored as given; if either extra is absent it stays null and is sent as
        // null in the report.
        uid = intent.getStringExtra("uid");
        nid = intent.getStringExtra("nid");
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        initView();
    }
    private void findViewById(){

        body = (EditText) findViewById(R.id.body);

        // btn_new_chat is the submit control handled in onClick, while img_add is hidden on this
        // screen.
        findViewById(R.id.btn_new_chat).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_new_chat).setOnClickListener(this);
        findViewById(R.id.img_add).setVisibility(View.GONE);
        yes = (TextView) findViewById(R.id.txt_right);
        yes.setVisibility(View.VISIBLE);

        yes.setText("确定");

        addEmojPager = (Emotion_ViewPager) findViewById(R.id.add_emoj_pager);
        root = (LinearLayout) findViewById(R.id.root);

        mNodeGroup = (EzViewFrame) findViewById(R.id.node_group);
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);

        ImageView addEmoj = (ImageView) findViewById(R.id.add_emoj);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("举报");
        RelativeLayout backView = (RelativeLayout) findViewById(R.id.btn_go_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        addEmoj.setOnClickListener(this);
    }
    private void initView(){
        // Links the emoji pager to the body field that the emoji are entered into.
        addEmojPager.setEditText(body);
        mutilNodeView.initActivity(this);
        // The picker's tag and the field_image entry in mEzMap are given the same value.
        mutilNodeView.setTag("4");
        mEzMap.put("field_image","4");


        body.setOnClickListener(this);
    }

    /**
     * Called by EventBus while this activity is registered; removes the picker image at the
     * event's location index.
     */
    public void onEvent(EzMutilPickerEvent event){
        mutilNodeView.removeMutilImage(event.location);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the emoji pager whenever the activity comes back from being stopped, for example
        // after returning from the camera or the gallery.
        addEmojPager.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts RESULT_OK and result code 136. Any other result, including a cancel, leaves the
        // picker unchanged.
        if (resultCode == Activity.RESULT_OK||resultCode ==136){

            switch (requestCode) {
                case 18:
                    // Request 18 takes the path the picker holds as its camera path and adds it
                    // only when it is non-empty and the file exists. If not, setImages still
                    // receives an empty list.
                    String mutilPath = mutilNodeView.getCameraPath();
                    List<EZDrupalAttachment> mutilPaths = new LinkedList<>();
                    if(!TextUtils.isEmpty(mutilPath)&&new File(mutilPath).exists()){
                        EZDrupalAttachment a = new EZDrupalAttachment();
                        a.setUrl(mutilPath);
                        mutilPaths.add(a);
                    }
                    mutilNodeView.setImages(mutilPaths,2,false);
                    break;
                case 34:
                    // 选择图片回调
                    if (data != null) {
                        // Request 34 reads the "paths" string list extra and wraps each path in an
                        // attachment whose URL is that path. A missing intent or a null or empty
                        // list leaves the picker untouched.
                        List<String> mutilList = data.getStringArrayListExtra("paths");
                        if (mutilList != null && mutilList.size() != 0) {
                            List<EZDrupalAttachment> list = new ArrayList<>();
                            for (String s:mutilList){
                                EZDrupalAttachment a = new EZDrupalAttachment();
                                a.setUrl(s);
                                list.add(a);
                            }
                            mutilNodeView.setImages(list,2,false);
                        }
                    }
                    break;
            }
        }
    }
    /**
     * 隐藏软键盘
     */
    public void hideInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(body.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title) {
            addEmojPager.setVisibility(View.GONE);
        } else if (id == R.id.body) {
            // Tapping the text field closes the emoji pager if it is open.
            if(addEmojPager.getVisibility() == View.VISIBLE){
                addEmojPager.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_new_chat) {
            addEmojPager.setVisibility(View.GONE);
            String bodys = body.getText().toString();
            // TextUtils.isEmpty rejects only null or zero-length text, so text made only of spaces
            // is still submitted.
            if (TextUtils.isEmpty(bodys)) {
                SystemUtils.show_msg(this, "举报内容不能为空!");
            } else {
                utils.showBusyDialog(this);
                // Each field value is wrapped in a one-element list. The reported user and post
                // are sent as EZAtherModle maps keyed "uid" and "nid".
                List<String> bodyList = new ArrayList<String>();
                List<EZAtherModle> uidList = new ArrayList<EZAtherModle>();
                List<EZAtherModle> nidList = new ArrayList<EZAtherModle>();

                bodyList.add(bodys);
                EZAtherModle uidEZ = new EZAtherModle();
                uidEZ.map.put("uid",uid);
                uidList.add(uidEZ);

                EZAtherModle nidEZ = new EZAtherModle();
                nidEZ.map.put("nid",nid);
                nidList.add(nidEZ);

                Map<String,Object> mFields = new HashMap<>();

                mFields.put("title", "举报");
                mFields.put("field_body",bodyList);
                mFields.put("type", "report");
                mFields.put("field_reporteduserid",uidList);
                mFields.put("field_reportedblogid", nidList);


                Map<String, List<EZDrupalAttachment>> image = new HashMap<>();
                    // The picker's attachments go in a separate map under field_image, which
                    // createNode receives alongside the text fields and the "entity_node"
                    // argument.
                    image.put("field_image", mutilNodeView.getDrupalImagePickerAttachments());
                EzZoneHelper.createNode(mFields,image, "entity_node",
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            // On success the screen closes with finish. On failure it stays open
                            // with the typed text, dismisses the dialog and then calls
                            // FileUtils.deleteDir.
                            SystemUtils.show_msg(ReportActivity.this, "举报成功!");
                            utils.dismissBusyDialog();
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            SystemUtils.show_msg(ReportActivity.this, "举报失败!");
                            Log.e("error", error.toString());
                            utils.dismissBusyDialog();
                            FileUtils.deleteDir();

                        }
                    });

            }
        } else if (id == R.id.add_emoj) {
            // Hides the keyboard first, then toggles the emoji pager between shown and hidden.
            hideInput();
            if(addEmojPager.getVisibility() == View.GONE){
                addEmojPager.setVisibility(View.VISIBLE);
            }else if(addEmojPager.getVisibility() == View.VISIBLE){
                addEmojPager.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_go_back) {
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, hides the keyboard when isShouldHideInput reports a touch outside the
        // focused field. The event is then still dispatched normally, so the touched view also
        // gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public  boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can ask for hiding; null or any other view returns false.
        // Example: a field at left 20, top 300, size 600 by 80 spans x 20 to 620 and y 300 to 380.
        // A tap at (100, 350) returns false, while taps at (100, 400) or exactly on the edge x =
        // 20 return true.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
