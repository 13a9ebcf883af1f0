/*
 * Sets up process-wide state when the app starts. MultiDex is installed in attachBaseContext. Then
 * onCreate fills static fields of EZGlobalProperties and ExApplication, registers string keys
 * against activity class names, and initializes helpers with URLs built from string resources.
 * Order inside onCreate matters: USER_URL and IMAGE_URL are assigned before every helper that
 * receives them, and sInstance is set only partway through, so getInstance returns null to
 * anything run earlier. The login, register and logout callbacks at the end do nothing, and the
 * two that return a boolean return false.
 */
package com.ex.app;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EzDrupalHelper;
import com.ez08.module.auth.AppInit;
import com.ez08.module.addrmanager.EzAddrHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.bind.BindHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.thirdpartypush.EzThirdPartyPushHelper;
import com.ez08.tools.ActionManager;
import com.ez08.tools.EZGlobalProperties;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Application
 *
 */
public class ExApplication extends EZApplication {

    private static int MAX_MEM = 30 * 1024 * 1024;

    /**
     * Static reference to the running Application, written once in onCreate and null before that
     * point.
     */
    public static ExApplication sInstance;

    /**
     * Built from getClass(), so a subclass gets its own simple name instead of this class's name.
     */
    public String TAG = getClass().getSimpleName();

    /**
     * Null until onCreate reads the wx_app_id string resource.
     */
    public static String WX_APP_ID = null;

    /**
     * MultiDex.install has to run here, after super.attachBaseContext has given the Application
     * its base context and before onCreate. That way classes in secondary dex files can be loaded
     * by the rest of startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * 获得当前的Application
     */
    public static synchronized ExApplication getInstance() {
        // Returns null until onCreate has assigned sInstance. This includes code called from the
        // helpers that onCreate starts before that assignment.
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EzThirdPartyPushHelper.initPushService(this);
        EZGlobalProperties.mApplication = this;
        // This must happen before anything touches Constants. Constants.APP_ID copies this field
        // when Constants first initializes, so a read before this line leaves APP_ID null for the
        // life of the process.
        WX_APP_ID = this.getResources().getString(R.string.wx_app_id);
        // Each activityMap entry pairs a short key with a fully qualified class name given as a
        // plain string. Renaming or moving a class is not caught by the compiler, so the string
        // must be updated by hand. Several keys share a target: chat, MessageListActivity and
        // ChatActivity all name the same chat class, which messageuri below also names.
        // MySubscribeListActivity and ServiceListActivity both name the same list class.
        EZGlobalProperties.activityMap.put("TalkActivity",
                "com.ez08.module.chat.activity.TalkActivity1");
        EZGlobalProperties.activityMap.put("setting",
                "com.ex.app.activity.SystemSettingActivity");
        EZGlobalProperties.activityMap.put("chat",
                "com.ez08.module.chat.activity.ChatActivity");
        EZGlobalProperties.activityMap.put("person",
                "com.ez08.module.auth.activity.PersonCenterActivity");
        EZGlobalProperties.activityMap.put("denglu",
                "com.ez08.module.auth.activity.LoginActivity");
        EZGlobalProperties.activityMap.put("MySubscribeListActivity",
                "com.ex.app.activity.ServiceListActivity");
        EZGlobalProperties.activityMap.put("VideoDetailActivity",
                "com.ex.app.activity.VideoDetailActivity");
        EZGlobalProperties.activityMap.put("KefuCenterActivity",
                "com.ex.app.activity.KefuCenterActivity");
        EZGlobalProperties.activityMap.put("MessageListActivity",
                "com.ez08.module.chat.activity.ChatActivity");
        EZGlobalProperties.activityMap.put("SuiFangActivity",
                "com.ex.app.activity.SuiFangActivity");
        EZGlobalProperties.activityMap.put("GroupChatActivity",
                "com.ex.app.activity.GroupChatActivity");
        EZGlobalProperties.activityMap.put("PatientManageActivity",
                "com.ex.app.activity.PatientManageActivity");
        EZGlobalProperties.activityMap.put("TeamActivity",
                "com.ex.app.activity.TeamActivity");
        EZGlobalProperties.activityMap.put("DoctorNewsActivity",
                "com.ex.app.activity.DoctorNewsActivity");
        EZGlobalProperties.activityMap.put("NewsDetailActivity",
                "com.ex.app.activity.NewsDetailActivity");
        EZGlobalProperties.activityMap.put("DoctorDetailActivity",
                "com.ex.app.activity.DoctorDetailActivity");
        EZGlobalProperties.activityMap.put("AddPatientActivity",
                "com.ex.app.activity.AddPatientActivity");
        EZGlobalProperties.activityMap.put("ScaleActivity",
                "com.ex.app.activity.ScaleActivity");
        EZGlobalProperties.activityMap.put("CheckListActivity",
                "com.ex.app.activity.CheckListActivity");
        EZGlobalProperties.activityMap.put("EditTeamGroupActivity",
                "com.ex.app.activity.EditTeamGroupActivity");
        EZGlobalProperties.activityMap.put("PatientFamilyActivity",
                "com.ex.app.activity.PatientFamilyActivity");
        EZGlobalProperties.activityMap.put("AddPatientByPActivity",
                "com.ex.app.activity.AddPatientByPActivity");
        EZGlobalProperties.activityMap.put("ReportRequestActivity",
                "com.ex.app.activity.ReportRequestActivity");
        EZGlobalProperties.activityMap.put("PatientInfoActivity",
                "com.ex.app.activity.PatientInfoActivity");
        EZGlobalProperties.activityMap.put("TemporaryPatientActivity",
                "com.ex.app.activity.TemporaryPatientActivity");
        EZGlobalProperties.activityMap.put("DoctorPatientTeamActivity",
                "com.ex.app.activity.DoctorPatientTeamActivity");
        EZGlobalProperties.activityMap.put("HelpActivity",
                "com.ex.app.activity.HelpActivity");
        EZGlobalProperties.activityMap.put("TeamGroupSettingActivity",
                "com.ex.app.activity.TeamGroupSettingActivity");
        EZGlobalProperties.activityMap.put("ServiceListActivity",
                "com.ex.app.activity.ServiceListActivity");
        // These targets sit in a different package from the com.ex.app.activity entries, so the
        // key alone does not show which package a class comes from.
        EZGlobalProperties.activityMap.put("DoctorListActivity",
                "com.dorvitro.app.activity.DoctorListActivity");
        EZGlobalProperties.activityMap.put("ProductListActivity",
                "com.dorvitro.app.activity.ProductListActivity");
        EZGlobalProperties.activityMap.put("EditServiceActivity",
                "com.ex.app.activity.EditServiceActivity");
        // 诊疗
        EZGlobalProperties.activityMap.put("ZhenliaoActivity",
                "com.dorvitro.app.activity.ZhenliaoActivity");

        // 语音视频
        EZGlobalProperties.activityMap.put("AudioCallActivity",
                "ez08.com.hw_caas.activity.AudioCallActivity");
        EZGlobalProperties.activityMap.put("VideoCallActivity",
                "ez08.com.hw_caas.activity.VideoCallActivity");
        EZGlobalProperties.activityMap.put("ChatActivity",
                "com.ez08.module.chat.activity.ChatActivity");
        EZGlobalProperties.activityMap.put("EZWebViewController",
                "com.ez08.activity.EZWebViewController");
        EZGlobalProperties.activityMap.put("FeedBackActivity",
                "com.ex.app.activity.FeedBackActivity");

        // 使用actionManager注册跳转方式
        ActionManager.register("patientdetail",
                "com.ex.app.activity.PatientInfoActivity");
        // These keys are lowercase and differ from the activityMap keys for the same three classes
        // (PatientInfoActivity, CheckListActivity, ScaleActivity). When one of those classes
        // moves, both tables must be changed.
        ActionManager
                .register("checklist", "com.ex.app.activity.CheckListActivity");
        ActionManager.register("scale", "com.ex.app.activity.ScaleActivity");

        // 设置单例，用于有些地方用不了context的时候通过这个单例取得
        sInstance = this;

        EZGlobalProperties.showAd = false;
        EZGlobalProperties.mustLogin = true;
        // appid comes from the appId resource, not wx_app_id, so the two identifiers are
        // configured separately.
        EZGlobalProperties.appid = getString(R.string.appId);
        EZGlobalProperties.messageuri = "com.ez08.module.chat.activity.ChatActivity";
        // USER_URL and IMAGE_URL must be set before the helper init calls below, because each
        // helper receives a URL built from them at init time. Run later, string concatenation with
        // null would hand the helpers strings such as nulluserapi.
        EZGlobalProperties.USER_URL = this.getResources().getString(R.string.http_url);
        EZGlobalProperties.IMAGE_URL = this.getResources().getString(R.string.http_img_url);

        // Each helper gets USER_URL with userapi appended directly. EzDrupalHelper, EzZoneHelper
        // and Qz17ZoneHelper get userapi/ with a trailing slash, while the auth, bind, address and
        // chat helpers get it without. For a base X, the results are Xuserapi versus Xuserapi/.
        EzAuthHelper.init(this, EZGlobalProperties.USER_URL + "userapi");
        BindHelper.init(this, EZGlobalProperties.USER_URL + "userapi");
        EzAddrHelper.init(EZGlobalProperties.USER_URL + "userapi");
        EzDrupalHelper.init(EZGlobalProperties.USER_URL + "userapi/", EZGlobalProperties.USER_URL + "userapi/");

        EzZoneHelper.init(this,
                EZGlobalProperties.USER_URL + "userapi/");
        // The chat helper is the only one given getApplicationContext() instead of this, and it
        // also receives IMAGE_URL as a second base.
        EzChatHelper.init(getApplicationContext(), EZGlobalProperties.USER_URL
                + "userapi", EZGlobalProperties.IMAGE_URL);
        Qz17ZoneHelper.init(this, EZGlobalProperties.USER_URL + "userapi/");

        // 语音相关
        EZGlobalProperties.activityMap.put("AudioCallActivity",
                "ez08.com.hw_caas.activity.AudioCallActivity");
        EZGlobalProperties.activityMap.put("VideoCallActivity",
                "ez08.com.hw_caas.activity.VideoCallActivity");

        // 设置controller的启动界面
        ControllerHelper.init(this,
                "com.ex.app.WindowsActivity");

        // 自动检验token有效性，以及获取自己最新信息
        new AppInit(this).start();

        // Registers six attachment type keys, each paired with its own name string. Nothing here
        // checks these strings, so a typo shows up only where they are looked up.
        EzAttachement.registerAttachementMimeType("medicine_chinese",
                "attachement_zhongyao");
        EzAttachement.registerAttachementMimeType("medicine_west",
                "attachement_xiyao");
        EzAttachement.registerAttachementMimeType("medicine_chinesepill",
                "attachement_chinesepill");
        EzAttachement.registerAttachementMimeType("medscale",
                "attachement_scale");
        EzAttachement.registerAttachementMimeType("medcheck",
                "attachement_checklist");
        EzAttachement.registerAttachementMimeType("diagnose",
                "attachement_diagnose");
    }

    /**
     * None of the auth callbacks act on their arguments. loginSuccess and registSuccess report
     * false, and the void hooks do nothing.
     */
    @Override
    public boolean loginSuccess(Context paramContext, String paramString,
                                Response paramResponse) {
        return false;
    }

    @Override
    public void loginFailure(Context paramContext, RetrofitError paramRetrofitError) {

    }

    @Override
    public boolean registSuccess(Context paramContext, String paramString,
                                 Response paramResponse) {
        return false;
    }

    @Override
    public void registFailure(Context paramContext, RetrofitError paramRetrofitError) {

    }

    @Override
    public void logoutSuccess(Context paramContext, String paramString,
                              Response paramResponse) {
    }

    /**
     * Like the other failure hooks, it leaves the RetrofitError unhandled here.
     */
    @Override
    public void logoutFailure(Context paramContext, RetrofitError paramRetrofitError) {

    }
}
