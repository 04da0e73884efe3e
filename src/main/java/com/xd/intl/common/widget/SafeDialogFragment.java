/*
 * A platform dialog fragment whose show() tolerates a saved state, that can fill the screen with a
 * see-through window, and that hands the back key to onDialogBackPressed.
 */
package com.xd.intl.common.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

public class SafeDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing with state loss lets show run after the host has saved its state without
        // throwing, though the added fragment may then be lost if that state is restored.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content is set; onCreateDialog runs before that
        // happens.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            // Only the key-up event triggers the handler, so one press fires once. Consuming it
            // keeps the dialog's default cancel from running.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onDialogBackPressed();
                return true;
            }
            return false;
        });
        return dialog;
    }

    /**
     * Works only once the dialog exists; called earlier, getDialog is null and nothing changes.
     */
    protected void setupDialogFullScreen() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    protected void onDialogBackPressed() {
        // The default closes the dialog even after state is saved; subclasses override this to
        // intercept back.
        dismissAllowingStateLoss();
    }
}
