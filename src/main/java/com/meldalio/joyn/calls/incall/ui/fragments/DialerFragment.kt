/*
 * Shows the in-call dialer keypad as a dialog fragment and routes its key presses to a DTMF
 * handler built from the host activity's call service. onViewCreated restyles the inflated dialer
 * once per view. onResume swaps in a fresh key handler each time the fragment returns.
 * onOffsetChanged stretches the root view as an attached app bar scrolls.
 */
package com.meldalio.joyn.calls.incall.ui.fragments

import android.annotation.TargetApi
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meldalio.joyn.R
import com.meldalio.joyn.calls.dialer.ui.DialerTonePlayer
import com.meldalio.joyn.calls.dialer.ui.widget.DialerView
import com.meldalio.joyn.calls.incall.ui.DtmfDialerHandler
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderDefaultDialerActivity
import android.widget.EditText

@TargetApi(23)
class DialerFragment : DialogFragment(), AppBarLayout.OnOffsetChangedListener, DialerView.DialerListener {

    /**
     * Root view height taken from the first offset callback that sees a positive height. 0 means
     * it has not been captured yet, and heights set later by this fragment never replace it.
     */
    private var originalHeight = 0

    // The views of fragment_dialer, looked up in this fragment's view.
    private val dialer_view: DialerView get() = view!!.findViewById<DialerView>(R.id.dialer_view)!!
    /**
     * Each access runs a new lookup and throws if the fragment has no view, so these work only
     * while the view exists.
     */
    private val dialer_number: EditText get() = view!!.findViewById<EditText>(R.id.dialer_number)!!
    private val dialer_input_separator: View get() = view!!.findViewById<View>(R.id.dialer_input_separator)!!

    private var presenter: DialerTonePlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialer, container, false)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        view?.let {
            val layoutParams = it.layoutParams
            // Only a fixed positive height is recorded. Match-parent and wrap-content are negative
            // constants and skip this step.
            if (layoutParams.height > 0 && originalHeight == 0) {
                originalHeight = layoutParams.height
            }
            // New height is the original minus the offset, so an original of 600 with an offset of
            // -120 becomes 720. A result that is not positive leaves the height unchanged.
            if (originalHeight - verticalOffset > 0) {
                layoutParams.height = originalHeight - verticalOffset
            }
            // Reassigning layoutParams makes the view request a new layout with the changed
            // height.
            it.layoutParams = layoutParams
        }
    }

    override fun onResume() {
        super.onResume()
        // The host must be CallCommanderDefaultDialerActivity, or this cast throws.
        val binder = (activity as CallCommanderDefaultDialerActivity).getCallService()
        // A new handler is created on every resume; the previous one is released on the next
        // resume or in onStop.
        presenter?.release()
        presenter = DtmfDialerHandler(binder)
        presenter?.start(context)
        dialer_view?.setKeyHandler(presenter)
    }

    override fun onStop() {
        presenter?.release()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This styling runs once per created view, not on every resume like the handler setup.
        dialer_view.setBackgroundColor(Color.TRANSPARENT)
        dialer_view.hideDeleteButton()
        dialer_number.setTextColor(Color.WHITE)
        val dialerInputSeparator = dialer_input_separator
        dialerInputSeparator.visibility = View.GONE
        dialer_view.resetNumberColors()
        dialer_view.tintLetters()
    }

    /**
     * Both dialer callbacks are empty, so typed numbers and voicemail requests cause nothing here.
     */
    override fun onVoicemailRequested() {}

    override fun onNumberChanged(number: String) {}

    companion object {
        @JvmStatic
        fun newInstance(): DialerFragment = DialerFragment()
    }

}
