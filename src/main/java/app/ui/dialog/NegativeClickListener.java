/*
 * Handles a click on a CommonDialogFragment's negative button. It passes the builder's fromType
 * string to the fragment's confirm listener, when one is set, then dismisses the fragment whether
 * or not a listener exists.
 */
package app.ui.dialog;

import android.view.View;

import com.zenvivo.common.widget.dialog.CommonDialogFragment;

public final class NegativeClickListener implements View.OnClickListener {
    public final CommonDialogFragment fragment;

    @Override
    public final void onClick(View view) {
        BaseDialogFragment.ConfirmListener confirmListener = this.fragment.getConfirmListener();
        if (confirmListener != null) {
            confirmListener.onConfirm(this.fragment.getMDialogBuilder().getFromType());
        }
        this.fragment.dismiss();
    }

    public NegativeClickListener(CommonDialogFragment commonDialogFragment) {
        this.fragment = commonDialogFragment;
    }
}
