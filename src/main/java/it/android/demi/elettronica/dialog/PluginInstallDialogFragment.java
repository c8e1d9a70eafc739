/*
 * Asks the user before opening the store page of a plugin package. newInstance packs a title
 * resource id, an analytics label and the package name into the arguments. onCreateDialog formats
 * the title into the warning text, wires accept to log and open the store and deny to log only,
 * while onCancel logs a back or outside dismissal.
 */
package it.android.demi.elettronica.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.IntentUtil;

public class PluginInstallDialogFragment extends DialogFragment {
    /**
     * title must be a string resource id, since it is later resolved with getString.
     */
    public static PluginInstallDialogFragment newInstance(int title, String trackerTitle, String pkg) {
        PluginInstallDialogFragment warningDialog = new PluginInstallDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("tracker_title", trackerTitle);
        args.putString("pkg", pkg);
        warningDialog.setArguments(args);

        return warningDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int title = getArguments().getInt("title");
        final String trackerTitle = getArguments().getString("tracker_title");
        final String pkg = getArguments().getString("pkg");

        return new AlertDialog.Builder(getActivity())
                .setMessage(String.format(getString(R.string.plugin_warning_content), getString(title)))
                .setPositiveButton(R.string.plugin_warning_accept, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Accept, deny and cancel all log under the same plugin_name parameter, so
                        // outcomes can be grouped per plugin.
                        Analytics.logEventWithString(getActivity(), "plugin_install_dialog_accept", "plugin_name", trackerTitle);
                        IntentUtil.openStore(getActivity(), pkg);
                    }
                })
                .setNegativeButton(R.string.plugin_warning_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEventWithString(getActivity(), "plugin_install_dialog_deny", "plugin_name", trackerTitle);
                    }
                })
                .create();
    }

    /**
     * The fragment owns the dialog's cancel listener, so a cancel is logged here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The locals of onCreateDialog are out of scope here, so the label is read again from the
        // arguments.
        Analytics.logEventWithString(getActivity(), "plugin_install_dialog_cancel", "plugin_name", getArguments().getString("tracker_title"));
    }
}
