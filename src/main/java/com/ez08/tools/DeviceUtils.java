/*
 * Collects device details. getMacAddr tries three sources in turn and falls back to a fixed text.
 * getScreenWidth reads display metrics. measureLineNum lays out text with a TextView's paint to
 * count wrapped lines, using the screen width when the view has no width yet.
 */
package com.ez08.tools;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息：MAC 地址、屏幕宽度、文字行数测量
 */
public class DeviceUtils {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * 设备 MAC 地址，格式 "aa:bb:cc:dd:ee:ff"；依次读 wlan0 网卡、/sys 文件、WifiManager，
     * 都读不到时返回 "02:00:00:00:00:00"，从不返回 null
     */
    public static String getMacAddr(Application application) {
        String mac = null;
        try {
            // getNetworkInterfaces can return null; the resulting exception is caught below, and
            // the next source is tried.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking makes each byte unsigned, so byte -1 prints as "ff" and 10 prints as
                    // "0a".
                    sb.append(String.format("%02x", b & 0xff));
                }
                // If several interfaces are named wlan0, the last one with an address wins.
                mac = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isEmptyMac(mac)) {
            // Fallback when the interface list gave no address.
            mac = readFile("/sys/class/net/wlan0/address");
        }
        // The WifiManager source is used only below API 23.
        if (isEmptyMac(mac) && application != null && Build.VERSION.SDK_INT < 23) {
            try {
                WifiManager wm = (WifiManager) application.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
                if (info != null) {
                    mac = info.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A blank address from every source is replaced by DEFAULT_MAC; otherwise surrounding
        // whitespace is removed.
        return isEmptyMac(mac) ? DEFAULT_MAC : mac.trim();
    }

    private static boolean isEmptyMac(String mac) {
        return mac == null || mac.trim().length() == 0;
    }

    /**
     * Returns the trimmed first line, or null when the file is empty, missing or unreadable; the
     * reader is closed either way.
     */
    private static String readFile(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line != null ? line.trim() : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 文字放进 textView 时会占几行。textView 尚未测量（宽度为 0）时，按屏幕宽度减去它的左右内边距计算
     */
    public static int measureLineNum(Context context, TextView textView, String text) {
        // Null or empty text counts as zero lines.
        if (text == null || text.length() == 0) {
            return 0;
        }
        // Example: before layout getWidth is 0, so on a 1080-pixel screen with 30 pixels of
        // padding on each side the text is measured at 1020 pixels.
        int width = textView.getWidth();
        if (width <= 0) {
            width = getScreenWidth(context);
        }
        width = width - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0) {
            // Padding at least as wide as the available width leaves no room to lay out, so one
            // line is reported.
            return 1;
        }
        // Uses the view's paint and line spacing so wrapping matches what the TextView would show;
        // includepad is false.
        StaticLayout layout = new StaticLayout(text, textView.getPaint(), width,
                Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(),
                textView.getLineSpacingExtra(), false);
        return layout.getLineCount();
    }
}
