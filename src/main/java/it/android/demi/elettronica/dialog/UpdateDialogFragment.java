/*
 * Presents a non-cancelable update prompt and reports the user's choice to the hosting activity.
 * show packs the new version string and a flag for the later button into the arguments. onAttach
 * casts the activity to UpdateDialogListener, and each button calls back through that listener, so
 * the activity must implement the interface.
 */
package it.android.demi.elettronica.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import it.android.demi.elettronica.utils.FormatUtil;

import resid.StringResources;

public class UpdateDialogFragment extends DialogFragment {
    /**
     * Assigned in onAttach from the host activity, before any button can be clicked.
     */
    UpdateDialogListener listener;

    public interface UpdateDialogListener {
        void onUpdateConfirmed(DialogFragment dialog);
        void onUpdateCancelled(DialogFragment dialog);
    }

    private static UpdateDialogFragment newInstance(Bundle args) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(FragmentActivity activity, String newVersion, boolean showCancel) {
        if(activity.isFinishing() || activity.isDestroyed())
            return;

        Bundle bundle = new Bundle();
        bundle.putString("new_version", newVersion);
        // When show_cancel is false the dialog has only the update button, and since it is not
        // cancelable that button is the only way to close it.
        bundle.putBoolean("show_cancel", showCancel);
        newInstance(bundle)
                .show(activity.getSupportFragmentManager(), "UpdateDlg");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);

        String newVersion = getArguments().getString("new_version");
        // A missing version becomes an empty string before formatting.
        if(newVersion == null)
            newVersion = "";

        String dialogText = FormatUtil.formatString(getContext(), newVersion);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(dialogText)
                .setPositiveButton(StringResources.update, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onUpdateConfirmed(UpdateDialogFragment.this);
                    }
                });
        // Arguments lacking the flag default to showing the later button.
        if (getArguments().getBoolean("show_cancel", true)) {
                  builder.setNegativeButton(StringResources.later, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog,
                                          int which) {
                          listener.onUpdateCancelled(UpdateDialogFragment.this);
                      }
                  });
            }

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (UpdateDialogListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity that lacks the interface.
            throw new ClassCastException(activity.toString() + " must implement UpdateDialogListener");
        }
    }
}
