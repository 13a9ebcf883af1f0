/*
 * Lets the signed-in user edit the personal introduction and save it to the server. The submit
 * button rejects empty text, shows a busy dialog, looks up the profile id with getPids, and only
 * then updates field_pps_personal_profile on that profile. On success it posts PersonProfileEvent
 * and closes the screen. On either failure it closes the dialog and keeps the text so the user can
 * try again.
 */
package com.ez08.module.newzone;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalProfile;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.model.PersonProfileEvent;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditIntroActivity extends AppCompatActivity implements View.OnClickListener {
    private Context                       mContext;
    private EditText edite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_intro);
        mContext = this;
        View btn = findViewById(R.id.feed_back_btn);
        edite = (EditText) findViewById(R.id.feed_back_editetext);
        ((TextView) findViewById(R.id.toolbar_title)).setText("个人简介");
        btn.setOnClickListener(this);
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        findViewById(R.id.btn_go_back).setVisibility(View.VISIBLE);
        // onClick and its callbacks use this, so it must be set here before any click can arrive.
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();
    }

    private DiaLogProgressUtils dialogUtils;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feed_back_btn) {
            // The text is read once and held final, so the nested callbacks send it exactly as it
            // was at the click.
            final String text = edite.getText().toString();
            // isEmpty rejects only zero-length text, so text made only of spaces is still sent.
            if (TextUtils.isEmpty(text)) {
                SystemUtils.show_msg(this, "反馈内容不能为空!");
            } else {
                dialogUtils.showBusyDialog(this);
                // The update needs the profile id, so it runs inside the success callback of this
                // lookup.
                EzAuthHelper.getPids("personal_space", "space_pid", new Callback<String>() {
                    @Override
                    public void success(final String s, Response response) {
                        Map<String, Object> mFields = new HashMap<>();
                        // Only this one field is sent, keyed by its server field name.
                        mFields.put("field_pps_personal_profile", text);
                        EzDrupalProfile institution = new EzDrupalProfile();
                        institution.setFields(mFields);
                        institution.setId(s);
                        institution.setType("personal_space");
                        institution.setUrl("entity_profile2");
                        institution.updateNode(new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                // Subscribers are notified first, then the toast, then the dialog
                                // is closed, and finally the activity returns to the previous
                                // screen.
                                EventBus.getDefault().post(new PersonProfileEvent());
                                ToastUtil.show(EditIntroActivity.this, "修改成功");
                                dialogUtils.dismissBusyDialog();
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // The activity stays open so the user can retry with the same
                                // text.
                                ToastUtil.show(EditIntroActivity.this, "修改失败");
                                dialogUtils.dismissBusyDialog();
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed id lookup closes the busy dialog and tells the user the save failed.
                        ToastUtil.show(EditIntroActivity.this, "修改失败");
                        dialogUtils.dismissBusyDialog();
                    }
                });

            }
        } else if (id == R.id.btn_go_back) {
            finish();
        }
    }

}
