/*
 * Binds one temporary-doctor row whose checkbox mirrors the item's "ischecked" map entry. When the
 * box changes, the new state is written back into that same map and a TempDoctorChangeEvent
 * carrying the item is posted on the default EventBus. Subscribers can therefore read the
 * selection from the shared MapItem.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.entity.ChuZhenEntity;
import com.ex.app.event.TempDoctorChangeEvent;
import com.ex.app.view.mycalendar.SubInfo;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzViewRootFrame;
import com.github.dubu.expandabletextview.ExpandableTextView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 临时医生列表项，勾选状态变化时发送 TempDoctorChangeEvent
 */
public class ItemTemporaryDoctor extends EzViewRootFrame implements EzCustomView {

    private String field_doctor_uid;
    private List<SubInfo> subInfoList;
    private List<ChuZhenEntity> chuZhenEntityList;
    private TextView txt_expand;
    private CheckBox checkbox;

    public ItemTemporaryDoctor(Context ct) {
        super(ct);
        mContext = ct;
    }

    public ItemTemporaryDoctor(Context ct, AttributeSet attrs) {
        super(ct, attrs);
        mContext = ct;
    }

    public ItemTemporaryDoctor(Context ct, AttributeSet attrs, int defStyleAttr) {
        super(ct, attrs, defStyleAttr);
        mContext = ct;
    }

    private MapItem model;
    private ImageView img_expand;

    @Override
    public void setContentData(Object data) {
        super.setContentData(data);
        model = (MapItem) data;
        field_doctor_uid = (String) model.getMap().get("field_doctor_uid");
        ExpandableTextView txt_doctor_describe = (ExpandableTextView) findViewById(R.id.txt_doctor_describe);
        txt_expand = (TextView) findViewById(R.id.txt_expand);
        img_expand = (ImageView) findViewById(R.id.img_expand);
        checkbox = (CheckBox) findViewById(R.id.checkbox);

        // A missing "ischecked" entry means the row is not selectable, so the checkbox is hidden
        // rather than shown unchecked.
        Boolean ischecked = (Boolean) model.getMap().get("ischecked");

        // The description view is hidden on every bind.
        txt_doctor_describe.setVisibility(GONE);

        if (ischecked == null) {
            checkbox.setVisibility(GONE);
        } else {
            checkbox.setVisibility(VISIBLE);
            checkbox.setChecked(ischecked);
        }

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TempDoctorChangeEvent tempDoctorChangeEvent = new TempDoctorChangeEvent();
                // Writing into the item's own map keeps the data in step with the box, so a later
                // bind of the same item restores this state.
                model.getMap().put("ischecked", isChecked);
                tempDoctorChangeEvent.mapItem = model;
                EventBus.getDefault().post(tempDoctorChangeEvent);
            }
        });
    }

    private Context mContext;


}
