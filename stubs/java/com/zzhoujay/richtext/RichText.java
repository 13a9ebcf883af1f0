// Stand-in for the zzhoujay RichText library (not served): renders HTML into a TextView with the
// platform's Html parser; recycle() has no image cache to clear.
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public class RichText {

    private final String source;

    private RichText(String source) {
        this.source = source;
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    public void into(TextView textView) {
        textView.setText(source == null ? "" : Html.fromHtml(source));
    }

    public static void recycle() {
        // Nothing is cached.
    }
}
