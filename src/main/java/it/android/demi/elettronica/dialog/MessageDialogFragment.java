package it.android.demi.elettronica.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import it.android.demi.elettronica.R;

/**
 * Each integer id maps to one fixed dialog in onCreateDialog, and the id travels in the fragment
 * arguments under "id".
 */
public class MessageDialogFragment extends DialogFragment {
    /**
     * A null bundle is replaced by a new one. A caller's bundle is used as is, and any "id"
     * already in it is overwritten.
     */
    public static MessageDialogFragment newInstance(int id, Bundle arguments) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = arguments;
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("id", id);
        fragment.D1(args);
        return fragment;
    }

    public static void show(FragmentActivity activity, int id){
        showWithArgs(activity, id, null);
    }

    /**
     * Nothing is shown once the activity is finishing or destroyed. The tag is "dialog" plus the
     * id, e.g. "dialog5" for id 5.
     */
    public static void showWithArgs(FragmentActivity activity, int id, Bundle arguments) {
        if(activity.isFinishing() || activity.isDestroyed())
            return;

        newInstance(id, arguments).g2(activity.getSupportFragmentManager(),"dialog" + id);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        switch (n().getInt("id")) {
            case 3:
                return new AlertDialog.Builder(j())
                        .p(R.string.app_name)
                        .i(Z(R.string.manual) + Z(R.string.mc))
                        .n(R.string.close, null)
                        .a();
            case 5:
                return new AlertDialog.Builder(j())
                        .p(R.string.title_notice)
                        .h(2131886567)
                        .n(R.string.close, null)
                        .a();
            case 6:
                d2(false);
                return new AlertDialog.Builder(j())
                        .p(R.string.title_notice)
                        .h(2131886567)
                        .n(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                j().finish();
                            }
                        })
                         .a();
            case 10:
                d2(false);
                ProgressDialog progress = new ProgressDialog(j());
                progress.setMessage(Z(R.string.please_wait));
                return progress;
            // Ids other than 3, 5, 6 and 10 produce a null dialog.
            default:
                return null;
        }
    }
}
