package com.ex.app.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ez08.module.zone.activity.BasePermissionActivity;

/**
 * Base of the com.ex.app screens. setContentView binds the screen with ButterKnife, so every
 * X$$ViewBinder runs (this class's binder first). The toolbar views come from
 * layout/include_toolbar; a layout without them leaves the fields null.
 */
public class BaseActivity extends BasePermissionActivity {

    /** Back area of the toolbar; a tap calls btn_go_back() unless the screen binds its own click. */
    public RelativeLayout btn_go_back;
    public TextView toolbar_title;
    /** Right area of the toolbar, holding toolbar_right_txt and img_next (both GONE at first). */
    public RelativeLayout btn_go_next;
    public TextView toolbar_right_txt;
    public ImageView img_next;
    /** Line under the toolbar. */
    public View divide_line;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
    }

    /**
     * Click of the toolbar's back area; screens may override it.
     */
    public void btn_go_back() {
        goBack();
    }

    /**
     * Leaves the screen.
     */
    public void goBack() {
        finish();
    }

    /**
     * Shows the title in the toolbar's middle text.
     */
    public void setCustomTitle(String title) {
        setTitle(title);
        if (toolbar_title != null) {
            toolbar_title.setVisibility(View.VISIBLE);
            toolbar_title.setText(title);
        }
    }

    /**
     * Transparent status bar with dark icons, for screens with a light top.
     */
    public void setStatusTranspBlack() {
        setStatusTransp(true);
    }

    /**
     * Transparent status bar with light icons, for screens with a dark or image top.
     */
    public void setStatusTranspLight() {
        setStatusTransp(false);
    }

    private void setStatusTransp(boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
