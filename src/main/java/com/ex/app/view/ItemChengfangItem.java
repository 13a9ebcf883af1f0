/*
 * Row view for one herb in a prescription list, bound from a MapItem. It shows the name, an
 * editable count with add and subtract buttons, and a delete action. Each count change is posted
 * on the default EventBus as a ChengFangChangedEvent with the name and the new count. A missing
 * count is given the default 9 and posted the same way, with isChanged false. Deleting removes the
 * model from AddChineseMedicineActivity.mapItems and posts a ChengFangListNode and an empty change
 * event so listeners can rebuild.
 */
package com.ex.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.activity.AddChineseMedicineActivity;
import com.ex.app.event.ChengFangChangedEvent;
import com.ex.app.event.ChengFangListNode;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ItemChengfangItem extends RelativeLayout implements EzCustomView {
    /**
     * Kept for building the delete confirmation dialog.
     */
    private Context mContext;

    public ItemChengfangItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public ItemChengfangItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ItemChengfangItem(Context context) {
        super(context);
        mContext = context;
    }

    private EditText txt_psp_item_volume;
    /**
     * Count kept between clicks; each button click first refreshes it from the text box.
     */
    private int volume;
    private String field_yc_name;
    private String field_psp_item_volume;
    private MapItem model;

    /**
     * Picks up a count typed by hand. For example, " 12 " gives 12, while "abc" or an empty box
     * keeps the previous value.
     */
    private void readTypedVolume() {
        try {
            volume = Integer.parseInt(txt_psp_item_volume.getText().toString().trim());
        } catch (NumberFormatException e) {
            // keep the last valid count
        }
    }

    @Override
    public void setContentData(Object data) {
        // Views are looked up on every bind, and data must be a MapItem.
        model = (MapItem) data;
        Map<String, Object> map = model.getMap();
        TextView txt_yc_name = (TextView) findViewById(R.id.txt_yc_name);
        txt_psp_item_volume = (EditText) findViewById(R.id.txt_psp_item_volume);
        LinearLayout ll_yc_add = (LinearLayout) findViewById(R.id.ll_yc_add);
        LinearLayout ll_yc_subtract = (LinearLayout) findViewById(R.id.ll_yc_subtract);
        TextView txt_yc_del = (TextView) findViewById(R.id.txt_yc_del);
        field_yc_name = (String) map.get("field_yc_name");
        if (field_yc_name != null && !field_yc_name.isEmpty()) {
            txt_yc_name.setText(field_yc_name);
        }
        field_psp_item_volume = (String) map.get("field_psp_item_volume");
        // An absent or empty count becomes 9 and is announced with isChanged false, so listeners
        // learn the default.
        if (field_psp_item_volume == null || field_psp_item_volume.isEmpty()) {
            field_psp_item_volume = "9";
            ChengFangChangedEvent chengFangChangedEvent = new ChengFangChangedEvent();
            chengFangChangedEvent.name = field_yc_name;
            chengFangChangedEvent.volume = String.valueOf(field_psp_item_volume);
            chengFangChangedEvent.isChanged = false;
            EventBus.getDefault().post(chengFangChangedEvent);
        }
        txt_psp_item_volume.setText(field_psp_item_volume);
        volume = Integer.parseInt(field_psp_item_volume);
        ll_yc_subtract.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                readTypedVolume();
                // The count never goes below 1. At 1 a toast is shown, and 1 is still written back
                // and posted.
                if (volume <= 1) {
                    ToastUtil.show("已经到最小数值");
                } else {
                    volume -= 1;
                }

                // Writing the count back replaces any unparsable text the user left in the box.
                txt_psp_item_volume.setText("" + volume);
                ChengFangChangedEvent chengFangChangedEvent = new ChengFangChangedEvent();
                chengFangChangedEvent.name = field_yc_name;
                chengFangChangedEvent.volume = String.valueOf(volume);
                chengFangChangedEvent.isChanged = true;
                EventBus.getDefault().post(chengFangChangedEvent);
            }
        });
        ll_yc_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                readTypedVolume();
                // No upper limit is applied to the count.
                volume += 1;
                txt_psp_item_volume.setText("" + volume);
                ChengFangChangedEvent chengFangChangedEvent = new ChengFangChangedEvent();
                chengFangChangedEvent.name = field_yc_name;
                chengFangChangedEvent.volume = String.valueOf(volume);
                chengFangChangedEvent.isChanged = true;
                EventBus.getDefault().post(chengFangChangedEvent);

            }
        });

        txt_yc_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否确认删除?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removes the first entry equal to this row's model, then
                                        // the two events tell listeners to rebuild the list and
                                        // totals.
                                        AddChineseMedicineActivity.mapItems.remove(model);
                                        EventBus.getDefault().post(new ChengFangListNode());
                                        EventBus.getDefault().post(new ChengFangChangedEvent());

                                    }
                                }).show();
            }
        });
    }
}
