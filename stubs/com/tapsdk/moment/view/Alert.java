package com.tapsdk.moment.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the moment library's alert (not in the tree): the page's title, text and buttons;
 * a button with no text is left out. The stub hears which button was pressed.
 */
public class Alert extends DialogFragment {
    public static final String TAG = "MomentAlert";

    public static class ClickStub {
        public void onNegative() {
        }

        public void onPositive() {
        }
    }

    private ClickStub stub = new ClickStub();

    public static Alert newInstance(String title, String content, String positive, String negative,
                                    boolean cancelable, ClickStub stub) {
        Alert alert = new Alert();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putString("positive", positive);
        args.putString("negative", negative);
        alert.setArguments(args);
        alert.setCancelable(cancelable);
        alert.stub = stub;
        return alert;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title")).setMessage(args.getString("content"));
        if (!TextUtils.isEmpty(args.getString("positive"))) {
            builder.setPositiveButton(args.getString("positive"), (d, w) -> stub.onPositive());
        }
        if (!TextUtils.isEmpty(args.getString("negative"))) {
            builder.setNegativeButton(args.getString("negative"), (d, w) -> stub.onNegative());
        }
        return builder.create();
    }
}
