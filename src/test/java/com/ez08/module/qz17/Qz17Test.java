package com.ez08.module.qz17;

import android.content.Intent;
import android.widget.EditText;

import com.ex.app.R;
import com.ex.app.activity.PatientInfoActivity;
import com.ex.app.activity.PatientRecordActivity;
import com.ex.app.activity.PatientTest;
import com.ex.app.activity.PublishCaseActivity;
import com.ex.app.WindowsActivity;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.newzone.NewPublishActivity;
import com.ez08.module.qz17.activity.ArticleDetailActivity;
import com.ez08.module.qz17.activity.EzTagActivity;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.CoreRoutes;
import standin.PatientRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the qz17 tests: the patient's time line, where the app sends and opens qz17 posts. */
public abstract class Qz17Test extends PatientTest {

    /** The doctor's case publish screen for the patient, opened from the hub, with a tag and the text filled in. */
    protected PublishCaseActivity publishCase(String patientName, String text) throws Exception {
        PatientRoutes.Entity p = patients().addPatient("1", patientName, "0", null);
        patients().addReport(p, "1");
        PatientInfoActivity hub = openHub(patientList(patientName), patientName);
        tap(hub, R.id.txt_add_record);
        chooseMenu("拍照");
        final PublishCaseActivity publish = next(hub, PublishCaseActivity.class);
        waitFor("the record tags", () -> find(publish.getWindow().getDecorView(), "门诊") != null);
        click(publish.getWindow().getDecorView(), "门诊");
        ((EditText) publish.findViewById(R.id.comment)).setText(text);
        return publish;
    }

    /**
     * The tag picker as the compose screen opens it: from a friend's wall (ActionManager "topicuser") to
     * the compose screen, whose tag row (vocabulary 11) is tapped; waits until the picker shows the tag.
     */
    protected EzTagActivity openTagPicker(StandInServer.User friend, final String tag) throws Exception {
        WindowsActivity main = startMain("患者管理");
        MapItem action = new MapItem();
        action.getMap().put("target", "topicuser");
        action.getMap().put("uid", friend.uid);
        action.getMap().put("name", friend.nickname);
        ActionManager.execute(main, action);
        EzQzMyMainActivity wall = next(main, EzQzMyMainActivity.class);
        wall.findViewById(ez08.com.R.id.send_node).performClick();
        compose = next(wall, NewPublishActivity.class);
        compose.findViewById(ez08.com.R.id.add_branch).findViewById(ez08.com.R.id.tag).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(EzTagActivity.class.getName(), asked.intent.getComponent().getClassName());
        pickerRequest = asked.intent;
        final EzTagActivity picker = Robolectric.buildActivity(EzTagActivity.class, asked.intent).setup().get();
        waitFor(tag + " in the picker", () -> find(picker.getWindow().getDecorView(), tag) != null);
        return picker;
    }

    /** The compose screen that opened the tag picker, and the intent it opened it with. */
    protected NewPublishActivity compose;
    protected Intent pickerRequest;

    /** A text record of the patient's, stored by the user as the app uploads it. */
    protected CoreRoutes.Entity record(StandInServer.User author, PatientRoutes.Entity patient, String text) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("type", "quanzi17");
        record.put("title", "title");
        record.put("field_qz_recipient_type[und][0][value]", "3");
        record.put("field_qz_recipient_id[und][0][value]", patient.id);
        record.put("field_qz_visibility[und][0][value]", "0");
        record.put("field_qz_text[und][0][value]", text);
        record.put("field_qz_tags[und][0][value]", "106");
        return server.part(CoreRoutes.class).put("node", author.uid, record);
    }

    /** A comment on the post by the user, as the comment box sends it. */
    protected CoreRoutes.Entity comment(StandInServer.User author, CoreRoutes.Entity post, String text) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("nid", post.id);
        form.put("comment_body[und][0][value]", text);
        return server.part(CoreRoutes.class).put("comment", author.uid, form);
    }

    /** The record's text tapped on the patient's time line: the post's detail screen. */
    /** The time line that {@link #openDetail} opened the record from. */
    protected PatientRecordActivity timeLine;

    protected ArticleDetailActivity openDetail(String patientName, final String text) throws Exception {
        PatientInfoActivity hub = openHub(patientList(patientName), patientName);
        tap(hub, R.id.ll_patient_record);
        final PatientRecordActivity records = timeLine = next(hub, PatientRecordActivity.class);
        waitFor("the record on the time line", () -> find(records.getWindow().getDecorView(), text) != null);
        click(records.getWindow().getDecorView(), text);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get();
    }
}
