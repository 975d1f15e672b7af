/*
 * Shows error, two-button and retry dialogs, and hides the soft keyboard. Each show method creates
 * a new Dialog and stores it in one static field, so dismissDialog closes only the most recent
 * one. The error and retry dialogs capture their own Dialog in a local final, so each OK button
 * closes its own dialog. The retry dialog then gives focus back to a field.
 */
package utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotro.R;

import callbacks.EditTextHelper;

public class DialogHelper {

    /**
     * Holds only the last dialog created by any show method.
     */
    private static Dialog dialog;

    public static void dismissDialog() {
        try {
            // Any exception from dismiss is printed and swallowed, so callers never see it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // A flag value of 0 asks for no extra hiding conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showErrorDialog(final Context context, String msg) {
        dialog = new Dialog(context);
        // The OK button dismisses this dialog, even after another one has replaced the field.
        final Dialog errorDialog = dialog;
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.error_dialog);
        TextView titleView = (TextView) dialog.findViewById(R.id.text);
        titleView.setText(context.getResources().getString(R.string.error));

        TextView messageView = (TextView) dialog.findViewById(R.id.text1);
        messageView.setText(msg);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });

        if (dialog == null || !dialog.isShowing()) {
            dialog.show();
        }

    }
    /**
     * Both buttons share the caller's listener, which must tell them apart by the clicked view.
     * Neither button dismisses the dialog by itself, so the listener or dismissDialog has to close
     * it.
     */
    public static void showCustomDialog(final Context context, String msg, View.OnClickListener listener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.custom_behave);
        TextView titleView = (TextView) dialog.findViewById(R.id.text);
        // The title reuses the error string, like the other dialogs.
        titleView.setText(context.getResources().getString(R.string.error));

        TextView messageView = (TextView) dialog.findViewById(R.id.text1);
        messageView.setText(msg);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOKCustomBehave);

        dialogButton.setOnClickListener(listener);

        Button dialogButton2 = (Button) dialog.findViewById(R.id.dialogButtonNOCustomBehave);

        dialogButton2.setOnClickListener(listener);

        if (dialog == null || !dialog.isShowing()) {
            dialog.show();
        }

    }
    public static void showRetryDialog(final Context context, String msg,final EditText editText,final EditTextHelper editTextHelper) {
        dialog = new Dialog(context);
        // The OK button dismisses this dialog, even after another one has replaced the field.
        final Dialog retryDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.error_dialog);
        // Back presses and outside taps can't close it, so OK is the only way out and the refocus
        // step always runs.
        dialog.setCancelable(false);
        TextView titleView = (TextView) dialog.findViewById(R.id.text);
        titleView.setText(context.getResources().getString(R.string.error));

        TextView messageView = (TextView) dialog.findViewById(R.id.text1);
        messageView.setText(msg);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();

                // Runs after dismiss, so focus goes back to the field once the dialog is gone.
                editTextHelper.setFocus(editText,false,true);
            }
        });

        if (dialog == null || !dialog.isShowing()) {
            dialog.show();
        }

    }
}
