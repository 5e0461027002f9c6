/*
 * Shows a loading dialog with a Lottie animation and a message label on a transparent background,
 * stretched to full width. The text given at construction, usually through newInstance, is copied
 * into message when the view is created and then shown in the label.
 */
package com.rentetia.tec.ui.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.airbnb.lottie.LottieAnimationView
import com.rentetia.tec.R
import com.rentetia.tec.ui.customviews.BoldTextView

class GenericProgressDialog: ReloadedDialogFragment{

    /**
     * The setter gets a different JVM name because the generated setMessage(String?) would clash
     * with the setMessage(String) function below.
     */
    @set:JvmName("setMessageField") var message: String? = null
    private lateinit var messageTV: BoldTextView
    var text: String? = null
    private lateinit var loadingAnimationView: LottieAnimationView

    companion object {
        fun newInstance(): GenericProgressDialog {
            return GenericProgressDialog()
        }

        fun newInstance(text: String?) : GenericProgressDialog {
            return GenericProgressDialog(text)
        }
    }

    /**
     * Delegates with an empty string, so newInstance() shows an empty label rather than the
     * default loading text.
     */
    constructor() : this(""){

    }

    constructor(text: String?) {
        this.text = text;
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = super.onCreateDialog(savedInstanceState)

        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            var view =  inflater.inflate(R.layout.progress_dialog, container);

            // The no-title feature has to be requested before the window content is set, which the
            // fragment does after this method returns.
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            messageTV = view.findViewById(R.id.loading_message)
            loadingAnimationView = view.findViewById(R.id.genericLoadingAnimationView)

            // The progress_loading string is used only when text is null, for example after
            // newInstance(null).
            message = text ?: context?.resources?.getString(R.string.progress_loading)

            messageTV.setText(message)
        return view
    }


    fun setMessage(message: String) {
        this.message = message
    }
}
