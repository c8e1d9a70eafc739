/*
 * Shows a non-cancelable exit confirmation whose confirm button finishes the host activity. The
 * static show method records whether an opt-out checkbox should appear and then adds the fragment.
 * onCreateDialog builds the view from that flag, and onSaveInstanceState writes the flag so a
 * recreated fragment can restore it. Ticking the checkbox stores the inverse of its state under
 * the Exit_Confirm preference.
 */
package it.android.demi.elettronica.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import resid.IdResources;
import resid.LayoutResources;
import resid.StringResources;

public class ExitDialogFragment extends DialogFragment {
    /**
     * Static, so every instance shares it and sees the value from the latest show call. A fragment
     * rebuilt by the system reads it back from its saved state.
     */
    private static boolean showCheckbox;

    public static void show(FragmentActivity activity, boolean showCheckbox) {
        // No dialog is attempted for a missing, finishing or destroyed activity.
        if(activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        ExitDialogFragment.showCheckbox = showCheckbox;
        // Adding a fragment after the manager has saved its state would throw, so in that case
        // nothing is shown, though the static flag has already been set above.
        if(!activity.getSupportFragmentManager().isStateSaved())
            new ExitDialogFragment().show(activity.getSupportFragmentManager(), "ExitDlg");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        // On recreation the saved value replaces the static one, which starts over as false if the
        // process was rebuilt.
        if(savedInstanceState != null)
            showCheckbox = savedInstanceState.getBoolean("showCheckbox");

        View dialogView = getActivity().getLayoutInflater().inflate(LayoutResources.exitDialog, null);
        CheckBox cb = dialogView.findViewById(IdResources.exitCheckbox);
        // The checkbox is hidden rather than removed, so the listener below is still attached to
        // it.
        if(!showCheckbox) {
            cb.setVisibility(View.GONE);
        }
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means no further confirmation, so a checked box is stored as
                // Exit_Confirm false.
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putBoolean("Exit_Confirm", !isChecked).apply();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton(StringResources.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fragment may already be detached from its activity when the click
                        // arrives.
                        if(getActivity() != null)
                            getActivity().finish();
                    }
                })
                .setNegativeButton(StringResources.cancel, null).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showCheckbox", showCheckbox);
    }
}
