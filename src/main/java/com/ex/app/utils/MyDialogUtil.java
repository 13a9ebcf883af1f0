/*
 * Wraps AlertDialog.Builder in a chainable builder whose setters only record values. show() turns
 * those values into an AlertDialog, keeps it and returns it. The button callbacks and dismiss()
 * both work through that kept dialog, so dismiss() has an effect only after show() has run.
 */
package com.ex.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Message dialog with a title, a text and up to two buttons. A button's listener (may be null)
 * runs after the dialog has been dismissed.
 */
public class MyDialogUtil {

    public static class Builder {
        private final Context context;
        private String title;
        private String text;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;
        /**
         * Set by show(). The button callbacks read it to find the clicked button, and dismiss()
         * closes it. It holds only the most recently shown dialog.
         */
        private AlertDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * A null text leaves the positive button out entirely. A null listener makes a tap only
         * close the dialog.
         */
        public Builder setPositive(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialog show() {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            if (title != null) {
                b.setTitle(title);
            }
            if (text != null) {
                b.setMessage(text);
            }
            // Each part whose value is null is skipped, so a builder with nothing set shows a
            // dialog with no title, no message and no buttons.
            if (positiveText != null) {
                b.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (positiveListener != null) {
                            // Here which is BUTTON_POSITIVE, so getButton hands the listener the
                            // positive Button view. dialog is already assigned, because clicks
                            // only arrive after create() and show().
                            positiveListener.onClick(dialog.getButton(which));
                        }
                    }
                });
            }
            if (negativeText != null) {
                b.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog.getButton(which));
                        }
                    }
                });
            }
            // Assigned before show(), so the field is set by the time any button click or
            // dismiss() call reaches it.
            dialog = b.create();
            dialog.show();
            return dialog;
        }

        /**
         * Does nothing before show() or once the dialog has already closed.
         */
        public void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
