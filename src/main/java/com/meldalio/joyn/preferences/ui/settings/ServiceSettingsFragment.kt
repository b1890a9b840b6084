/*
 * Settings screen built from a preference XML, where clicks on keyed entries start or stop the RCS
 * service, switch roaming and last-active state, and clear chats or calls after confirmation.
 * Service start and stop go through RcsServiceActivationViewModel, whose activationStatus re-syncs
 * and re-enables the service switch after each request. The serviceSwitch reference is set in
 * onViewCreated, and sticky EventBus events and onResume keep it matched to RcsSettings and
 * CoreState. The autoActivatePending flag links the access callbacks and the external-settings
 * dialog to onResume, which calls activateRcsService while the flag is set. onCreate must run
 * first, because it injects the dependencies and sets up the view model that every later step
 * uses.
 */
package com.meldalio.joyn.preferences.ui.settings

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.preference.SwitchPreferenceCompat
import android.support.v7.preference.TwoStatePreference
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.util.Linkify
import android.view.View
import com.brasavik.rcs.provider.ec.EnrichedCallLog
import com.brasavik.rcs.provider.settings.RcsSettings
import com.brasavik.rcs.utils.DeviceUtils
import com.meldalio.joyn.OperatorConfig
import com.meldalio.joyn.R
import com.meldalio.joyn.RcsApplication
import com.meldalio.joyn.common.extensions.PreferenceExtensionsKt
import com.meldalio.joyn.common.HtmlFormatter
import com.meldalio.joyn.common.ui.RcsAccessChecker
import com.meldalio.joyn.common.ui.activities.CustomABActivity
import com.meldalio.joyn.common.ui.dialogs.BaseDialog
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog
import com.meldalio.joyn.common.ui.dialogs.InfoDialog
import com.meldalio.joyn.multiclient.MultiClientController
import com.meldalio.joyn.notifications.ChatNotificationManager
import com.meldalio.joyn.preferences.ui.models.RcsServiceActivationViewModel
import com.meldalio.joyn.start.ui.activities.TutorialActivity
import com.meldalio.rcslib.core.CoreState
import com.meldalio.rcslib.core.api.capability.CapabilityManager
import com.meldalio.rcslib.core.api.contacts.ContactsApi2
import com.meldalio.rcslib.core.api.messaging.MessagingApi3
import com.meldalio.rcslib.core.settings.CoreStateEvent
import com.meldalio.rcslib.core.settings.FlagValue
import com.meldalio.rcslib.utils.SpanUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import javax.inject.Inject
import timber.log.Timber
import kotlin.concurrent.thread

class ServiceSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Injected in onCreate, so this and the other lateinit fields below must not be read before
     * that call.
     */
    @Inject lateinit var multiClientController: MultiClientController

    @Inject lateinit var notifications: ChatNotificationManager

    @Inject lateinit var capabilityCheckManager: CapabilityManager

    @Inject lateinit var contactsManager: ContactsApi2

    @Inject lateinit var chatHistoryApi: MessagingApi3

    /**
     * Taken once when the fragment is constructed. It is the source of truth that the switch,
     * roaming and last-active entries are re-read from.
     */
    private val rcsSettings = RcsSettings.getInstance()

    /**
     * Set by onCheckAccessResult(true), by onCheckMultiClientResult(false) and by the
     * external-intent branch of onResume. It is cleared by activateRcsService and by the positive
     * button of that dialog, and the next onResume calls activateRcsService while it is set.
     */
    private var autoActivatePending = false

    private lateinit var rcsActivationViewModel: RcsServiceActivationViewModel

    /**
     * Bound to the looper of the thread that constructs the fragment; switch changes posted here
     * run after the current message has finished.
     */
    private val handler = Handler()

    /**
     * Null until onViewCreated finds the preference, so every use goes through a safe call.
     */
    private var serviceSwitch: SwitchPreferenceCompat? = null

    /**
     * Activates the RCS service if the activity controller allows it.
     */
    private fun activateRcsService() {
        Timber.d("Trying to activate the RCS service.")
        // The cast throws if the host activity is not a CustomABActivity.
        val activityController = (activity as CustomABActivity).activityController
        if (activityController.checkMultiClientAccess()) {
            // Disabled until the activationStatus observer from onCreate re-enables it, so the
            // user cannot toggle again mid-request.
            serviceSwitch?.isEnabled = false
            rcsActivationViewModel.startService()
        }
        // Cleared even when multi-client access is refused, so a refused attempt is not retried
        // automatically on the next onResume.
        autoActivatePending = false
    }

    /**
     * Shows the confirm dialog box.
     */
    private fun showConfirmDialog(titleRes: Int, subtitleRes: Int, buttonOneRes: Int, buttonTwoRes: Int, listener: () -> Unit) {
        // The listener runs only for BUTTON_POSITIVE; the other button just closes the dialog.
        val dialogBuilder = ConfirmDialog.Builder(context)
        dialogBuilder.setTitle(titleRes)
                .setSubtitle(subtitleRes)
                .setButtonOneText(buttonOneRes)
                .setButtonTwoText(buttonTwoRes)
                .setListener(BaseDialog.DialogButtonListener { _, which -> if (which == DialogInterface.BUTTON_POSITIVE) listener() })
                .create().show()
    }

    private fun showAccountChangeDialog(listener: () -> Unit) {
        showConfirmDialog(R.string.dialog_change_account_title,
                R.string.dialog_change_account_text,
                R.string.dialog_change_account_positive,
                R.string.dialog_change_account_negative,
                { listener() })
    }

    /**
     * Updates the RCS checkbox state to the provided state.
     */
    private fun updateRcsCheckbox(state: Boolean) {
        Timber.d("update RCS checkbox $state")
        // Posted rather than set directly, so it can be called from callbacks that run while the
        // preference is being updated.
        handler.post({ serviceSwitch?.isChecked = state })
    }

    /**
     * Does not start the service itself: with access, it sets the flag and checks the switch, and
     * the activation runs on the next onResume; without access, the core is stopped.
     */
    fun onCheckAccessResult(hasAccess: Boolean) {
        Timber.d("onCheckAccessResult $hasAccess")
        if (hasAccess) {
            autoActivatePending = true
            handler.post({
                serviceSwitch?.isChecked = true
            })
        } else {
            RcsApplication.getInstance().stopCore()
        }
    }

    fun onCheckMultiClientResult(result: Boolean) {
        Timber.d("onCheckMultiClientResult $result")
        // When true and the switch is on, the user sees the multi-client dialog, the switch is
        // unchecked and the core stops; when the switch is already off, nothing happens.
        if (result) {
            serviceSwitch?.let {
                if (it.isChecked) {
                    multiClientController.showMultiClientDialog(activity)
                    updateRcsCheckbox(false)
                    RcsApplication.getInstance().stopCore()
                }
            }
        } else {
            // When false, the service may be started, so activation is left to the next onResume.
            autoActivatePending = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the view model setup, which needs chatHistoryApi.
        RcsApplication.getRcsComponent().inject(this)

        // The view model is scoped to this fragment and outlives configuration changes, so
        // initialize and observe run again on a retained instance after recreation.
        rcsActivationViewModel = ViewModelProviders.of(this).get(RcsServiceActivationViewModel::class.java).apply {
            initialize(
                    RcsServiceActivationViewModel.LocalDataCleaner(activity!!.application, chatHistoryApi),
                    RcsApplication.getRcsComponent().scheduledExecutor
            )

            // The emitted value is ignored; the switch is re-read from rcsSettings and re-enabled
            // after the disable done at the start or stop of activation.
            activationStatus.observe(this@ServiceSettingsFragment, Observer { _ ->
                serviceSwitch?.let {
                    it.isChecked = rcsSettings.isServiceActivated()
                    it.isEnabled = true
                }
            })

        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Supplies every key matched in onPreferenceTreeClick and looked up in onResume and
        // onViewCreated.
        addPreferencesFromResource(R.xml.joyn_general_preferences)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the guarded register in onViewCreated, so the subscription spans every view
        // created during this fragment's life.
        EventBus.getDefault().unregister(this@ServiceSettingsFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Sticky, so the last posted FlagValue is delivered as soon as the fragment registers. Only an
     * event with empty set changes the switch, and it is checked both now and again by the posted
     * update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventReceived(event: FlagValue) {
        Timber.d("IMS registration event: isRegistered: ${event.empty}")
        if (event.empty) {
            updateRcsCheckbox(true)
            serviceSwitch?.isChecked = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventReceived(event: CoreStateEvent) {
        Timber.d("Service state event: state: ${event.state}")
        // An inactive state leaves the switch unchanged; only activation is shown here.
        if (event.isActive) {
            updateRcsCheckbox(true)
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // For switch entries, isChecked already holds the new value when this callback runs.
        Timber.d("onPreferenceTreeClick " + preference.getKey() + " state " + (preference as? TwoStatePreference)?.isChecked)
        when (preference.key) {
            "joyn_preferences_service" -> {
                // Unchecking disables the switch, asks the view model to stop the service and
                // clears any start that RcsAccessChecker still holds.
                val enableRcs = (preference as TwoStatePreference).isChecked
                Timber.d("RCS service checkbox set to $enableRcs")
                // Activate or deactivate the service

                if (enableRcs) {
                    // Activate with checking the prerequisites
                    activateRcsService()
                } else {
                    Timber.d("Trying to deactivate the RCS service")
                    serviceSwitch?.isEnabled = false
                    rcsActivationViewModel.stopService()
                    (activity as CustomABActivity).activityController
                    RcsAccessChecker.clearPendingStart()
                }

            }

            "joyn_preferences_roaming" -> {
                // Turning roaming on saves the setting first and then starts activation only when
                // the switch is on but the service is not yet active.
                val isRoamingAllowed = (preference as TwoStatePreference).isChecked
                Timber.d("onRoamingCheckboxClick $isRoamingAllowed")
                if (isRoamingAllowed) {
                    // allow roaming and activate RCS if it was not activated already
                    rcsSettings.setRoamingAuthorizationState(true)
                    serviceSwitch?.let {
                        if (it.isChecked && !CoreState.isServiceActivated()) {
                            activateRcsService()
                        }
                    }

                } else {
                    // The core is stopped only when the service is active and the device is
                    // roaming now. stopCore runs on its own thread, and the setting is saved
                    // without waiting for it.
                    if (CoreState.isServiceActivated() && DeviceUtils.isMobileRoaming()) {
                        Timber.d("Stop the service")
                        thread {
                            RcsApplication.getInstance().stopCore()
                        }
                    }
                    rcsSettings.setRoamingAuthorizationState(false)
                }
            }

            "joyn_preferences_service_information" -> {
                val dialogBuilder = InfoDialog.Builder(context)
                dialogBuilder.setTitleResId(R.string.preference_serive_information_dialog_title)
                        .setMessageResId(R.string.preference_serive_information_dialog_text)
                        .setButtonLabelRes(R.string.preference_serive_information_dialog_btn_text)
                        .create().show()
            }

            "joyn_preferences_last_active" -> {
                // The new state is saved, and then a capability request for one number sends it
                // out.
                val lastActiveState = (preference as TwoStatePreference).isChecked
                Timber.d("Last Active changed $lastActiveState")
                if (lastActiveState) {
                    rcsSettings.setLastActiveOnline()
                } else {
                    rcsSettings.setLastActiveOffline()
                }

                // get any number to send last active
                val anyContact = contactsManager.allContacts.firstOrNull()
                // Takes the first contact's primary number; when there are no contacts, it falls
                // back to a fixed number string.
                val defaultContactWithId = anyContact?.primaryNumberString ?: "+4900000000000"

                capabilityCheckManager.requestContacts(defaultContactWithId)
            }

            "joyn_preferences_check_for_new_contacts" -> {
                showConfirmDialog(R.string.preference_check_for_new_contacts_confirm_dialog_title,
                        R.string.preference_check_for_new_contacts_confirm_dialog_subtitle,
                        R.string.preference_check_for_new_contacts_confirm_dialog_accept_button,
                        R.string.preference_check_for_new_contacts_confirm_dialog_reject_button
                ) {
                    Timber.d("ContactsCheckAction")
                    capabilityCheckManager.requestAllContacts()
                }
            }

            "joyn_preferences_clear_chats" -> {
                // Picks the subtitle that matches whether alternative messaging is available.
                val subtitleResId = if (rcsSettings.isAlternativeMessagingAvailable)
                    R.string.preference_clear_history_including_xms_confirm_dialog_subtitle
                else
                    R.string.preference_clear_history_confirm_dialog_subtitle

                showConfirmDialog(R.string.preference_clear_history_confirm_dialog_title,
                        subtitleResId,
                        R.string.preference_clear_history_confirm_dialog_accept_button,
                        R.string.preference_clear_history_confirm_dialog_reject_button
                ) {
                    Timber.d("ClearChatsAction execute")
                    notifications.cancelAllNotifications()

                    // Deletion runs in a GlobalScope coroutine that is not tied to the fragment,
                    // so the UI update goes through activity?. and is skipped if the fragment has
                    // been detached.
                    GlobalScope.launch {

                        Timber.d("ClearChatsAction getConversations")
                        chatHistoryApi.conversations.forEach {
                            Timber.d("ClearChatsAction start delete messages ${it.conversationId.peer}")
                            it.delete()
                            Timber.d("ClearChatsAction OK deleted ${it.conversationId.peer}")

                        }

                        Timber.d("ClearChatsAction deletion complete")
                        activity?.runOnUiThread({
                            // Disables the entry once deletion is done; onResume enables it again
                            // from hasMessages.
                            findPreference("joyn_preferences_clear_chats")?.isEnabled = false
                        })

                    }
                }
            }

            "joyn_preferences_clear_calls" -> {
                showConfirmDialog(R.string.preference_clear_calls_confirm_dialog_title,
                        R.string.preference_clear_calls_confirm_dialog_subtitle,
                        R.string.preference_clear_calls_confirm_dialog_accept_button,
                        R.string.preference_clear_calls_confirm_dialog_reject_button
                ) {
                    Timber.d("ClearCallsAction execute")
                    context?.let {
                        // Runs on the dialog listener's thread. requireActivity below throws if
                        // the fragment has been detached by then.
                        EnrichedCallLog.Calls.clearLogs(it)
                    }
                    Timber.d("ClearCallsAction complete")
                    requireActivity().runOnUiThread({
                        findPreference("joyn_preferences_clear_calls")?.isEnabled = false
                    })
                }
            }

            "joyn_preferences_enter_agnostic_mode" -> {
                showAccountChangeDialog({
                    Timber.d("AgnosticModeEnableAction execute")
                })
            }

            "joyn_preferences_leave_agnostic_mode" -> {
                showAccountChangeDialog({
                    Timber.d("AgnosticModeDisableAction execute")
                })
            }

            "joyn_preferences_tutorial" -> {
                startActivity(TutorialActivity.createCompleteIntent(context))
                // Finishes the settings activity, so the tutorial replaces it.
                activity?.finish()
            }
        }
        // Every key, matched or not, still goes on to the base class.
        return super.onPreferenceTreeClick(preference)
    }

    override fun onResume() {
        super.onResume()

        serviceSwitch?.apply {
            // The switch is re-synced from settings each time, since the service state may have
            // changed while the screen was hidden.
            isChecked = rcsSettings.isServiceActivated()
            isEnabled = true
        }

        if (autoActivatePending) {
            activateRcsService()
        }

        // update the UI according to status
        (findPreference("joyn_preferences_roaming") as TwoStatePreference).apply {
            isChecked = rcsSettings.isRoamingAuthorized
        }

        val lastActivePreference = findPreference("joyn_preferences_last_active") as? TwoStatePreference
        // When last-active is not allowed, the entry is removed; otherwise its check shows whether
        // it is supported.
        if (rcsSettings.isLastActiveAllowed()) {
            lastActivePreference?.isChecked = rcsSettings.isLastActiveSupported
        } else {
            PreferenceExtensionsKt.removePreference(this, lastActivePreference)
        }

        // Show the service information entry only if the operator configuration allows it
        if (!OperatorConfig.getInstance().isServiceInformationVisible) {
            PreferenceExtensionsKt.removePreference(this, findPreference("joyn_preferences_service_information"))
        }
        // Each clear entry is enabled only when there is data to clear.
        findPreference("joyn_preferences_clear_chats").isEnabled = chatHistoryApi.hasMessages()

        findPreference("joyn_preferences_clear_calls").isEnabled = EnrichedCallLog.Calls.hasCalls(context)

        val intent = activity?.intent
        Timber.v("Check if was called from another application to be deactivated - intent: ${intent?.action}")
        // Runs when another app opened this screen with the SETTINGS action while the service is
        // active. Setting the flag first keeps later resumes from showing the dialog again, but if
        // the dialog is left with the second button, the flag stays set and the next onResume
        // activates.
        if (!autoActivatePending && intent?.action == "com.meldalio.joyn.SETTINGS" && CoreState.isServiceActivated()) {
            autoActivatePending = true
            val titleBtn0 = R.string.multiclient_rcs_settings_deactivate_dialog_deactivate_btn
            val titleBtn1 = R.string.multiclient_rcs_settings_deactivate_dialog_back_btn
            val mailTo = getString(R.string.multiclient_rcs_settings_deactivate_dialog_text_mailto)
            val contactUsStr = getString(R.string.multiclient_rcs_settings_deactivate_dialog_text, mailTo)
            val message = HtmlFormatter.fromHtml(contactUsStr)

            // Email addresses become links, and SpanUtils then replaces the URL spans that were
            // produced.
            val spannableMessage = SpannableString(message).apply {
                Linkify.addLinks(this, Linkify.EMAIL_ADDRESSES)
            }.also {
                SpanUtils.replaceUrlSpans(it)
            }

            ConfirmDialog.Builder(context)
                    .setSubtitle(spannableMessage)
                    .setButtonOneText(titleBtn0)
                    .setButtonTwoText(titleBtn1)
                    .setListener(BaseDialog.DialogButtonListener { _, which ->
                        if (which != DialogInterface.BUTTON_POSITIVE) return@DialogButtonListener
                        // Deactivating clears the flag, so no later onResume activates again, and
                        // then stops the service.
                        autoActivatePending = false
                        serviceSwitch?.isChecked = false
                        rcsActivationViewModel.stopService()
                    })
                    .create()
                    .show()
        }

        // Hide the enter/leave agnostic mode entries
        PreferenceExtensionsKt.removePreference(this, findPreference("joyn_preferences_enter_agnostic_mode"))
        PreferenceExtensionsKt.removePreference(this, findPreference("joyn_preferences_leave_agnostic_mode"))

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? CustomABActivity)?.setTitle(getString(R.string.preference_header))

        // Turns off item animation for the preference list.
        view.findViewById<RecyclerView>(android.R.id.list)?.itemAnimator = null

        // A non-null cast, so the XML must keep this key as a SwitchPreferenceCompat.
        serviceSwitch = findPreference("joyn_preferences_service") as SwitchPreferenceCompat

        // Guarded because the view can be created more than once while registration lasts until
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}
