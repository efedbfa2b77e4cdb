/*
 * Shows a configurable confirm dialog. DialogBuilder collects text and flags, and build()
 * serializes it into the fragment's arguments. onCreate reads it back into mDialogBuilder, and
 * initViews applies it to the layout's views. Because the builder travels in the arguments bundle,
 * its settings are restored with the fragment, so every DialogBuilder field type must stay
 * Serializable.
 */
package com.zenvivo.common.widget.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.ui.dialog.BaseDialogFragment
import app.ui.dialog.PositiveClickListener
import app.ui.dialog.NegativeClickListener
import com.evtanix.personal.common.R
import java.io.Serializable

/**
 * 通用弹窗
 */
class CommonDialogFragment: BaseDialogFragment() {

    /**
     * Set in onCreate, before initViews reads it; accessing it earlier throws.
     */
    lateinit var mDialogBuilder: DialogBuilder

    companion object {
        fun buildFragment(dialogBuilder: DialogBuilder) = CommonDialogFragment().apply {
            arguments = Bundle().apply {
                putSerializable(KEY_COMMON_DIALOG_BUILDER, dialogBuilder)
            }
        }

        private const val KEY_COMMON_DIALOG_BUILDER = "COMMON_DIALOG_FRAGMENT_BUILDER"
    }

    override fun getLayoutId(): Int = R.layout.fragment_common_dialog

    override fun initViews() {
        // Empty strings leave the layout's own text in place, so with the default empty content
        // the message view shows whatever the layout defines.
        setTextIfNotEmpty(requireView().findViewById<TextView>(R.id.tvDialogContent), mDialogBuilder.content)
        setTextIfNotEmpty(requireView().findViewById<TextView>(R.id.btnCancel), mDialogBuilder.leftBtnContent)
        setTextIfNotEmpty(requireView().findViewById<TextView>(R.id.btnConfirm), mDialogBuilder.rightBtnContent)

        requireView().findViewById<TextView>(R.id.btnCancel).visibility =
            if (mDialogBuilder.isHideCancelBtn) View.GONE else View.VISIBLE

        requireView().findViewById<TextView>(R.id.btnCancel).setOnClickListener(PositiveClickListener(this))
        requireView().findViewById<TextView>(R.id.btnConfirm).setOnClickListener(NegativeClickListener(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // A fragment created without the builder argument, for example by a plain constructor
        // call, fails on this cast because null cannot become DialogBuilder.
        mDialogBuilder = arguments?.getSerializable(KEY_COMMON_DIALOG_BUILDER) as DialogBuilder
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun releaseResources() {}

    fun setTextIfNotEmpty(textView: TextView, content: String) {
        if (!TextUtils.isEmpty(content)) {
            textView.text = content
        }
    }

    /**
     * Each setter returns this so calls chain. For example,
     * DialogBuilder().addContent(text).changeIsHideCancelBtn(true).build() gives a dialog with one
     * visible button, labelled by rightBtnContent.
     */
    class DialogBuilder : Serializable {
        var content = ""

        var leftBtnContent = "取消"
        var rightBtnContent = "确定"
        var fromType = ""

        var isHideCancelBtn = false

        fun addContent(content: String): DialogBuilder {
            this.content = content
            return this
        }

        fun changeLeftBtnContent(leftBtnContent: String): DialogBuilder {
            this.leftBtnContent = leftBtnContent
            return this
        }

        fun changeRightBtnContent(rightBtnContent: String): DialogBuilder {
            this.rightBtnContent = rightBtnContent
            return this
        }

        fun changeIsHideCancelBtn(isHideCancelBtn: Boolean): DialogBuilder {
            this.isHideCancelBtn = isHideCancelBtn
            return this
        }

        fun addFromType(fromType: String): DialogBuilder {
            this.fromType = fromType
            return this
        }

        fun build(): CommonDialogFragment {
            return buildFragment(this)
        }
    }
}
