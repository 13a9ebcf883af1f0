/*
 * Binds a report request row: setContentData turns the item's agree status code into a coloured
 * status label and shows the patient avatar, falling back to a default image when no avatar URL is
 * given.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ex.app.R;
import com.ez08.tools.MapItem;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzViewRootFrame;

import java.util.Map;

public class ItemReportRequest extends EzViewRootFrame {
    private Context mContext;
    private MapItem model;

    public ItemReportRequest(Context context) {
        super(context);
        mContext = context;
    }

    public ItemReportRequest(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ItemReportRequest(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void setContentData(Object data) {
        super.setContentData(data);
        model = (MapItem) data;
        Map<String, Object> map = model.getMap();
        TextView txt_status = (TextView) findViewById(R.id.txt_status);
        String field_bd_isagree = (String) map.get("field_bd_isagree");
        // Code 4 maps to the pending label in red, and codes 1, 2 and 3 map to the agreed, refused
        // and ignored labels in the default grey, so only an unhandled request stands out. Any
        // other code leaves the text and colour from the layout or an earlier bind.
        if (field_bd_isagree.equals("4")) {
            txt_status.setText("未处理");
            txt_status.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (field_bd_isagree.equals("1")) {
            txt_status.setText("已同意");
            txt_status.setTextColor(mContext.getResources().getColor(R.color.color_gray_default));
        } else if (field_bd_isagree.equals("2")) {
            txt_status.setText("已拒绝");
            txt_status.setTextColor(mContext.getResources().getColor(R.color.color_gray_default));
        } else if (field_bd_isagree.equals("3")) {
            txt_status.setText("已忽略");
            txt_status.setTextColor(mContext.getResources().getColor(R.color.color_gray_default));
        }
        EzSimpleDraweeView img_patient_avator = (EzSimpleDraweeView) findViewById(R.id.img_patient_avator);
        String field_patient_avator = (String) map.get("field_patient_avator");
        // An empty string counts as no avatar, the same as null.
        if (field_patient_avator != null && !field_patient_avator.isEmpty()) {
            img_patient_avator.setContentData(field_patient_avator);
        } else {
            img_patient_avator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.avatar_default));
        }

    }
}
