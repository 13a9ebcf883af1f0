/*
 * Collects or displays a latitude, longitude and address on a single screen without any map view,
 * with the mode taken from the starting intent. onCreate reads the mode, wires back, send and
 * open-map to one click handler and hides the views the other mode uses. In pick mode,
 * lastKnownLocation prefills the fields; sendLocation then parses and range-checks them, has
 * writeSnapshot render and save a card image, returns the result and finishes. In show mode, the
 * string extras are only shown as text and passed to openInMapApp, which hands a geo URI to
 * whatever app handles it.
 */
package com.ez08.module.chat.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.module.chat.tools.ToastUtil;

import ez08.com.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Location picker and viewer without a map SDK.
 * Pick mode (getLocationIntent): the fields start from the device's last known position; on send
 * a snapshot image of the place is written to the cache and the result carries "path" (the
 * snapshot), "lat" and "lng" (double) and "addr".
 * Show mode (showLocationIntent): shows the place and offers to open it in an installed map app.
 */
public class MapActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are the request extras for show mode, all strings; the pick-mode result instead uses
     * "lat" and "lng" as doubles, plus "addr".
     */
    private static final String KEY_MODE = "mode";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_ADDRESS = "address";
    private static final int MODE_PICK = 0;
    private static final int MODE_SHOW = 1;

    private int mMode;
    private EditText mEditLat;
    private EditText mEditLng;
    private EditText mEditAddress;
    private TextView mTextLocation;

    public static Intent getLocationIntent(Context context) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra(KEY_MODE, MODE_PICK);
        return intent;
    }

    public static Intent showLocationIntent(Context context, String lat, String lng, String address) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra(KEY_MODE, MODE_SHOW);
        intent.putExtra(KEY_LAT, lat);
        intent.putExtra(KEY_LNG, lng);
        intent.putExtra(KEY_ADDRESS, address);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // A missing mode extra falls back to pick mode.
        mMode = getIntent().getIntExtra(KEY_MODE, MODE_PICK);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        View pickLayout = findViewById(R.id.ll_pick);
        mEditLat = (EditText) findViewById(R.id.et_lat);
        mEditLng = (EditText) findViewById(R.id.et_lng);
        mEditAddress = (EditText) findViewById(R.id.et_address);
        mTextLocation = (TextView) findViewById(R.id.text_location);
        TextView send = (TextView) findViewById(R.id.txt_send);
        TextView openMap = (TextView) findViewById(R.id.txt_open_map);
        findViewById(R.id.ic_back).setOnClickListener(this);
        send.setOnClickListener(this);
        openMap.setOnClickListener(this);

        if (mMode == MODE_SHOW) {
            title.setText("位置");
            pickLayout.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
            String address = getIntent().getStringExtra(KEY_ADDRESS);
            String lat = getIntent().getStringExtra(KEY_LAT);
            String lng = getIntent().getStringExtra(KEY_LNG);
            // With address "Park", lat "31.2" and lng "121.5", this shows Park on one line and
            // 31.2, 121.5 beneath it; an empty address leaves only the coordinates.
            mTextLocation.setText((TextUtils.isEmpty(address) ? "" : address + "\n") + lat + ", " + lng);
        } else {
            title.setText("发送位置");
            openMap.setVisibility(View.GONE);
            mTextLocation.setVisibility(View.GONE);
            // Without permission or a fix the fields stay empty, and sendLocation then rejects
            // them because parsing an empty string throws NumberFormatException.
            Location location = lastKnownLocation();
            if (location != null) {
                mEditLat.setText(String.valueOf(location.getLatitude()));
                mEditLng.setText(String.valueOf(location.getLongitude()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_back) {
            finish();
        } else if (id == R.id.txt_send) {
            sendLocation();
        } else if (id == R.id.txt_open_map) {
            openInMapApp();
        }
    }

    private void sendLocation() {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(mEditLat.getText().toString().trim());
            lng = Double.parseDouble(mEditLng.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtil.show(this, "请输入正确的经纬度");
            return;
        }
        // Bounds are inclusive: 90 and -180 pass, while 90.5 fails with the same toast as
        // unparseable input.
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
            ToastUtil.show(this, "请输入正确的经纬度");
            return;
        }
        String address = mEditAddress.getText().toString().trim();
        // The snapshot is written before the result is set; if saving fails, the screen stays open
        // so the user can try again.
        String path = writeSnapshot(lat, lng, address);
        if (path == null) {
            ToastUtil.show(this, "位置截图保存失败");
            return;
        }
        Intent data = new Intent();
        data.putExtra("path", path);
        // These are stored as doubles, so the caller must read them with getDoubleExtra, unlike
        // the strings that show mode takes.
        data.putExtra("lat", lat);
        data.putExtra("lng", lng);
        data.putExtra("addr", address);
        setResult(RESULT_OK, data);
        finish();
    }

    private void openInMapApp() {
        String lat = getIntent().getStringExtra(KEY_LAT);
        String lng = getIntent().getStringExtra(KEY_LNG);
        String address = getIntent().getStringExtra(KEY_ADDRESS);
        // For lat "31.2", lng "121.5" and address "Park", the query is "31.2,121.5(Park)", giving
        // geo:31.2,121.5?q=31.2%2C121.5(Park) after Uri.encode.
        String query = lat + "," + lng + (TextUtils.isEmpty(address) ? "" : "(" + address + ")");
        Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(query));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(this, "没有可用的地图应用");
        }
    }

    /**
     * Last position from any provider, or null without the location permission or a fix.
     */
    private Location lastKnownLocation() {
        // Either coarse or fine permission is enough; null is returned only when both are missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are scanned, and the newest fix wins regardless of accuracy:
            // a gps fix at time 1000 loses to a network fix at 2000.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    /**
     * Draws a small card with the address and coordinates and saves it as a PNG in the cache.
     */
    private String writeSnapshot(double lat, double lng, String address) {
        // On the 480x240 card the pin circle sits at (240, 90), the address baseline at y 150 and
        // the coordinates at y 184, all centred horizontally.
        int w = 480;
        int h = 240;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(232, 240, 228));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(220, 60, 60));
        canvas.drawCircle(w / 2f, h / 2f - 30, 18, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24);
        paint.setTextAlign(Paint.Align.CENTER);
        if (!TextUtils.isEmpty(address)) {
            canvas.drawText(address, w / 2f, h / 2f + 30, paint);
        }
        // Locale.US keeps a dot as the decimal separator on every device locale, so 31.2 prints as
        // 31.200000.
        canvas.drawText(String.format(Locale.US, "%.6f, %.6f", lat, lng), w / 2f, h / 2f + 64, paint);
        // getExternalCacheDir can return null when external storage is unavailable, so the
        // internal cache is the fallback.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The millisecond timestamp gives each send its own file instead of overwriting the last
        // one.
        File file = new File(dir, "location_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs after the path is computed in either outcome and frees the pixel memory,
            // since the bitmap is not needed once written.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
