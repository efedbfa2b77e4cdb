/*
 * Provides a full-screen, title-less dialog base whose subclasses supply a layout id, view setup
 * and cleanup. onCreate applies a light device-default theme, and onCreateView inflates the layout
 * and calls initDialog to configure the window. onViewCreated then hands off to initViews, onStart
 * stretches the window to fill the screen, and onDestroyView calls releaseResources. The two
 * public listener fields hold callbacks that the click handlers read through the getters.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import app.util.StatusBarUtils;

import com.evtanix.personal.common.R;

public abstract class BaseDialogFragment extends DialogFragment {
    public ConfirmListener confirmListener;
    public ResultListener resultListener;

    public interface ConfirmListener {
        void onConfirm(String str);
    }

    public interface ResultListener {
        void onResult(String str);
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void releaseResources();

    public final ResultListener getResultListener() {
        return this.resultListener;
    }

    public final ConfirmListener getConfirmListener() {
        return this.confirmListener;
    }

    public final void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A layout id of 0 makes this return null as the view. initDialog runs in either case,
        // here before the dialog's content is set, because requestWindowFeature must be called
        // before that happens.
        View inflate = getLayoutId() != 0 ? layoutInflater.inflate(getLayoutId(), viewGroup, false) : null;
        initDialog();
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Setting MATCH_PARENT in onStart, once the dialog's window is in use, makes it fill the
        // screen instead of wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        initViews();
    }

    public final void initDialog() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialogBG)));
        StatusBarUtils.setStatusBarDarkMode(getDialog());
    }

    /**
     * Subclasses override this to let a touch outside the dialog cancel it; the default keeps the
     * dialog open.
     */
    public boolean isCancelableOnTouchOutside() {
        return false;
    }
}
