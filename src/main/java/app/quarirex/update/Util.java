/*
 * Static helpers the screens share: days until an expiry time, one shared progress dialog, hiding
 * the soft keyboard and short toasts.
 */
package app.quarirex.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class Util {

    /**
     * Held statically so that any screen can close a dialog that another one opened.
     */
    private static ProgressDialog progressDialog;

    /**
     * Whole days from now until the given time in milliseconds; negative once it has passed.
     */
    public static int getRemainingDays(long expiry) {
        // toDays truncates toward zero: 36 hours ahead gives 1, 12 hours past gives 0, and 36
        // hours past gives -1.
        return (int) TimeUnit.MILLISECONDS.toDays(expiry - System.currentTimeMillis());
    }

    /**
     * Only one progress dialog is shown at a time; cancelProgressDialog closes it.
     */
    public static void showProgressDialog(Context context, String message) {
        // Any dialog still open is dismissed first, so the field never loses track of a shown one.
        cancelProgressDialog();
        progressDialog = ProgressDialog.show(context, null, message);
    }

    public static void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showToastMsg(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
