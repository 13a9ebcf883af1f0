package com.ez08.module.auth.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫一扫：zxing 的扫码界面，扫到的内容以 SCAN_RESULT 返回给发起扫码的 fragment
 */
public class CodeScanActivity extends CaptureActivity {
}
