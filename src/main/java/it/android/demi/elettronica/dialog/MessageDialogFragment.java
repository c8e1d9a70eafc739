/*
 * Shows one of a fixed set of message dialogs chosen by an integer id. The static helpers store
 * the id in the fragment arguments and add the fragment under a tag built from that id.
 * onCreateDialog reads the id back to pick which dialog to build, so the same choice is made again
 * when the fragment is recreated from its saved arguments.
 */
package it.android.demi.elettronica.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import it.android.demi.elettronica.R;

public class MessageDialogFragment extends DialogFragment {
    public static MessageDialogFragment newInstance(int id, Bundle arguments) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        // The caller's bundle is used as is, so the id is written into that same bundle.
        Bundle args = arguments;
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(FragmentActivity activity, int id){
        showWithArgs(activity, id, null);
    }

    public static void showWithArgs(FragmentActivity activity, int id, Bundle arguments) {
        // Nothing is shown once the activity is finishing or destroyed.
        if(activity.isFinishing() || activity.isDestroyed())
            return;

        // The tag carries the id, so id 5 is added under the tag dialog5.
        newInstance(id, arguments).show(activity.getSupportFragmentManager(),"dialog" + id);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        switch (getArguments().getInt("id")) {
            case 3:
                // The message joins two string resources with no separator between them.
                return new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(getString(R.string.manual) + getString(R.string.mc))
                        .setPositiveButton(R.string.close, null)
                        .create();
            // Cases 5 and 6 share a title and message; 6 cannot be dismissed by back or by an
            // outside touch, and its close button also finishes the activity.
            case 5:
                return new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_notice)
                        .setMessage(2131886567)
                        .setPositiveButton(R.string.close, null)
                        .create();
            case 6:
                setCancelable(false);
                return new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_notice)
                        .setMessage(2131886567)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getActivity().finish();
                            }
                        })
                         .create();
            case 10:
                // A non-cancelable progress dialog showing a wait message; it stays until the
                // fragment is dismissed from code.
                setCancelable(false);
                ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setMessage(getString(R.string.please_wait));
                return progress;
            default:
                return null;
        }
    }
}
