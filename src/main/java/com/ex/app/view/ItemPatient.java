/*
 * Binds a patient row: setContentData turns its input into a MapItem, then fills the avatar, a
 * diagnosis line and a severity icon from that item's map. The diagnosis may arrive either as a
 * JSON array of labels or as a single string, and each form is rendered on its own path. The
 * severity icon is chosen from a one-character level value.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.entity.ContactsEntity;
import com.ez08.module.chat.EZContactsInterface;
import com.ez08.tools.MapItem;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzViewRootFrame;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemPatient extends EzViewRootFrame {
    private Context mContext;
    private MapItem model;

    public ItemPatient(Context context) {
        super(context);
        mContext = context;
    }

    public ItemPatient(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ItemPatient(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void setContentData(Object data) {
        // A ContactsEntity is unwrapped to its MapItem so everything below reads one map type.
        if (data instanceof MapItem) {
            model = (MapItem) data;
        } else if (data instanceof EZContactsInterface) {
            model = ((ContactsEntity) data).getMapItem();
        }
        super.setContentData(model);
        EzSimpleDraweeView img_patient_avator = (EzSimpleDraweeView) findViewById(R.id.img_patient_avator);
        TextView txt_patient_name = (TextView) findViewById(R.id.txt_patient_name);
        TextView txt_diagnose = (TextView) findViewById(R.id.txt_diagnose);
        ImageView img_dise_level = (ImageView) findViewById(R.id.img_dise_level);
        Map<String, Object> map = model.getMap();
        String field_patient_avator = (String) map.get("field_patient_avator");
        // The avatar view may be absent from the layout; an empty or missing URL falls back to the
        // bundled default avatar.
        if (img_patient_avator != null) {
            if (field_patient_avator != null && !field_patient_avator.isEmpty()) {
                img_patient_avator.setContentData(field_patient_avator);
            } else {
                img_patient_avator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.avatar_default));
            }
        }
        // Hidden first so that a diagnosis value of any other type, or none at all, leaves the
        // line invisible; INVISIBLE keeps its space in the layout.
        txt_diagnose.setVisibility(INVISIBLE);
        if (map.get("field_bd_diagnose") instanceof JSONArray) {
            String field_bd_diagnose = "";
            String field_bd_diagnose_des;
            JSONArray jsonArray = (JSONArray) map.get("field_bd_diagnose");
            // Labels are trimmed and joined with commas, with no comma after the last one; for ["A
            // ", "B"] the result is "A,B". An element that throws JSONException is skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    if (i == jsonArray.length() - 1) {
                        field_bd_diagnose = field_bd_diagnose + jsonArray.get(i).toString().trim();
                    } else {
                        field_bd_diagnose = field_bd_diagnose + jsonArray.get(i).toString().trim() + ",";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            field_bd_diagnose_des = (String) map.get("field_bd_diagnose_des");

            if (field_bd_diagnose != null) {
                if (field_bd_diagnose_des != null) {
                    // The array form renders as the bracketed labels followed by the description,
                    // e.g. "[A,B]detail"; without a description only the bracketed part is shown.
                    txt_diagnose.setText("[" + field_bd_diagnose + "]" + field_bd_diagnose_des);
                } else {
                    txt_diagnose.setText("[" + field_bd_diagnose + "]");
                }
                txt_diagnose.setVisibility(VISIBLE);
            } else {
                txt_diagnose.setVisibility(INVISIBLE);
            }
        } else if (map.get("field_bd_diagnose") instanceof String) {
            // The string form puts the diagnosis prefix before the brackets, which the array form
            // does not, and an empty string hides the line.
            String field_bd_diagnose = (String) map.get("field_bd_diagnose");
            String field_bd_diagnose_des = (String) map.get("field_bd_diagnose_des");
            if (field_bd_diagnose != null && !field_bd_diagnose.isEmpty()) {
                if (field_bd_diagnose_des != null) {
                    txt_diagnose.setText("诊断：[" + field_bd_diagnose + "]" + field_bd_diagnose_des);
                } else {
                    txt_diagnose.setText("诊断：[" + field_bd_diagnose + "]");
                }
                txt_diagnose.setVisibility(VISIBLE);
            } else {
                txt_diagnose.setVisibility(INVISIBLE);
            }
        }
        String field_bd_identify = (String) map.get("field_bd_identify");
        // The level picks the low, mid or high icon. Any other non-empty value makes the view
        // visible without replacing its drawable, and a missing or empty level removes it with
        // GONE so it takes no space.
        if (img_dise_level != null && field_bd_identify != null && !field_bd_identify.isEmpty()) {
            img_dise_level.setVisibility(VISIBLE);
            if (field_bd_identify.equals("轻")) {
                img_dise_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_low));
            } else if (field_bd_identify.equals("中")) {
                img_dise_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_mid));
            } else if (field_bd_identify.equals("重")) {
                img_dise_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_high));
            }
        } else if (img_dise_level != null) {
            img_dise_level.setVisibility(GONE);
        }

    }
}
