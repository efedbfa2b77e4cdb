/*
 * Handles a click on a CommonDialogFragment's positive button. It reports the builder's fromType
 * string to the result listener, when one is set, then always dismisses the fragment.
 */
package app.ui.dialog;

import android.view.View;

import com.zenvivo.common.widget.dialog.CommonDialogFragment;

public final class PositiveClickListener implements View.OnClickListener {
    public final CommonDialogFragment fragment;

    @Override
    public final void onClick(View view) {
        BaseDialogFragment.ResultListener resultListener = this.fragment.getResultListener();
        if (resultListener != null) {
            resultListener.onResult(this.fragment.getMDialogBuilder().getFromType());
        }
        this.fragment.dismiss();
    }

    public PositiveClickListener(CommonDialogFragment commonDialogFragment) {
        this.fragment = commonDialogFragment;
    }
}
