/*
 * List item view that shows the display name of a BlackTable entry in a child TextView, preferring
 * the nickname and falling back to the username when the nickname is null or empty.
 */
package com.ez08.module.auth.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.module.auth.model.BlackTable;
import com.ez08.module.chat.EZContactsInterface;
import com.ez08.view.EzCustomView;

import ez08.com.R;

public class EzBlackTableItemView extends LinearLayout implements EzCustomView{
      private final Context context;
      private TextView tv_name;
      public EzBlackTableItemView(Context context) {
          this(context,null);
      }

      public EzBlackTableItemView(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
      }

      public EzBlackTableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
         super(context, attrs, defStyleAttr);
         this.context = context;
      }

      @Override
      public void setContentData(Object data) {
          // Only data implementing EZContactsInterface is shown; anything else leaves the label
          // unchanged. The label is looked up on each call, so a child with id tv_name must
          // already be present from the layout.
          if(data instanceof EZContactsInterface){
              tv_name = (TextView) findViewById(R.id.tv_name);
              BlackTable blackTable = (BlackTable) data;
              if(!TextUtils.isEmpty(blackTable.field_nickname)){
                  tv_name.setText(blackTable.field_nickname);
              }else {
                  tv_name.setText(blackTable.username);
              }
          }
      }



}
