/*
 * A lazily created singleton whose list is guarded by the instance lock. Lookups and changes are
 * synchronized, while dismissal runs on a copy outside the lock.
 */
package com.lk.sdk.manager;

import com.lk.sdk.ui.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The BaseDialogs currently shown, in show order. BaseDialog adds itself in show() and removes
 * itself in dismiss().
 */
public class DialogStackManager {
    private static DialogStackManager mInstance;
    private final List<BaseDialog> dialogs = new ArrayList<>();

    public static synchronized DialogStackManager getInstance() {
        if (mInstance == null) {
            mInstance = new DialogStackManager();
        }
        return mInstance;
    }

    public synchronized void addDialog(BaseDialog dialog) {
        // A dialog shown twice is listed only once.
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public synchronized void removeDialog(BaseDialog dialog) {
        dialogs.remove(dialog);
    }

    /**
     * True when a tracked dialog's simple class name contains name.
     */
    public synchronized boolean findOneNameContain(String name) {
        for (BaseDialog dialog : dialogs) {
            // Substring match; for example, "Pay" matches PayTypeDialog.
            if (dialog.getClass().getSimpleName().contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dismisses the tracked dialogs of exactly this class.
     */
    public void finishDialog(Class<?> cls) {
        // Iterating a copy matters: dismiss() calls removeDialog, which would change the list
        // mid-loop. Subclasses of cls are not matched.
        for (BaseDialog dialog : snapshot()) {
            if (dialog.getClass() == cls) {
                dialog.dismiss();
            }
        }
    }

    public void finishAllDialog() {
        for (BaseDialog dialog : snapshot()) {
            dialog.dismiss();
        }
    }

    private synchronized List<BaseDialog> snapshot() {
        return new ArrayList<>(dialogs);
    }
}
