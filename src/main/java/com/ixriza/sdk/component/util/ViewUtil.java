/*
 * Turns off copy and paste on a text field by removing long press and giving text selection an
 * action mode that never starts.
 */
package com.ixriza.sdk.component.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class ViewUtil {

    /** No selection menu (copy, cut, paste) and no long press on the field; null is left alone. */
    public static void disableCopyAndPaste(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setLongClickable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here cancels the action mode, so the copy, cut and paste menu
                // never appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            // There is nothing to clean up, since no mode is ever created.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }
}
