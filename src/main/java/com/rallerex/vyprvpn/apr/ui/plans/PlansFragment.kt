/*
 * Runs the subscription plans screen: it observes the view model's SKU list, fills up to three
 * plan cards with a per-month price, a period label and the saving against the one-month plan, and
 * lets one card be selected to start a Google Play billing flow. The fields skus, monthlyPrice and
 * destination are shared state. showPlans sets the first two, and startTrial and bindPlanView read
 * them. onCreateView sets destination from the arguments, and settingsObserver reads it. After a
 * successful subscription the stored email and password are used to log in. Once settings arrive,
 * the screen navigates to the destination it was given. Billing failures open modals, one of which
 * starts adding a Google account.
 */
package com.rallerex.vyprvpn.apr.ui.plans

import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

import app.common.Resource
import app.common.TypefaceSpan
import app.common.dialog.DialogDismisser
import app.common.future.ExceptionFuture
import app.ui.span.UiHelper
import ui.plans.helpers.ActionPlansFragmentToBlockMaliciousSitesFragment
import ui.plans.helpers.ActionPlansFragmentToKillSwitchFragment
import ui.plans.helpers.ActionPlansFragmentToMainFragment
import ui.plans.helpers.GoogleLoginCallback
import ui.plans.helpers.PlansFragmentArgs

import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.common.Status
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper
import com.rallerex.vyprvpn.apr.ui.BaseFragment
import com.rallerex.vyprvpn.apr.ui.login.LoginFragment
import com.rallerex.vyprvpn.billing.core.SkuItem
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.patterns.PlanRelativeLayout
import com.rallerex.vyprvpn.repository.apimodel.Settings
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

import timber.log.Timber

import java.io.IOException
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Plans screen implementation
 */
class PlansFragment : BaseFragment<PlansViewModel>() {

    /**
     * Tells BaseFragment which view model to supply; the observers and helpers below reach it
     * through viewModel.
     */
    override fun getViewModelClass() = PlansViewModel::class.java


    /**
     * Makes the three plan cards act as one radio group: a click unchecks every card and resets
     * every icon, then checks only the clicked card and lights its icon, so exactly one card stays
     * checked.
     */
    inner class PlanSelectionListener(private val plan: PlanRelativeLayout) : View.OnClickListener {
        override fun onClick(v: View) {
            // Clear selection from all plans
            setOf(
                requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan1),
                requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan2),
                requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan3)
            ).forEach {
                it.checked = false
            }
            // Make sure all bullet icons are "inactive"
            setOf(
                requireView().findViewById<AppCompatImageView>(R.id.choosePlanPlan1Icon),
                requireView().findViewById<AppCompatImageView>(R.id.choosePlanPlan2Icon),
                requireView().findViewById<AppCompatImageView>(R.id.choosePlanPlan3Icon)
            ).forEach {
                it.setImageResource(R.drawable.ic_check_circle_inactive)
            }
            // Check the selected plan and activate its bullet icon.
            plan.checked = true
            // Matches the clicked card against the three cards found again by id. A card outside
            // those three is still checked, but no icon is lit for it.
            when (plan) {
                requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan1) -> {
                    requireView().findViewById<AppCompatImageView>(
                        R.id.choosePlanPlan1Icon
                    ).setImageResource(R.drawable.ic_check_circle_active)
                }
                requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan2) -> {
                    requireView().findViewById<AppCompatImageView>(
                        R.id.choosePlanPlan2Icon
                    ).setImageResource(R.drawable.ic_check_circle_active)
                }
                requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan3) -> {
                    requireView().findViewById<AppCompatImageView>(
                        R.id.choosePlanPlan3Icon
                    ).setImageResource(R.drawable.ic_check_circle_active)
                }
            }
        }
    }

    /**
     * Null until showPlans receives a list. startTrial does nothing while it is null, so the
     * button has no effect before the SKUs arrive.
     */
    private var skus: List<SkuItem>? = null

    /**
     * Price of the SKU whose period parses to one month. It is the base for the savings percent
     * and plan description in bindPlanView. It stays null when the list has no one-month item.
     */
    private var monthlyPrice: Double? = null

    /**
     * Chooses the screen that settingsObserver navigates to. It starts as MAIN and is replaced
     * from the navigation arguments in onCreateView.
     */
    private var destination: Int = LoginFragment.DestinationAfterLogin.MAIN.value

    /**
     * Handles the SKU load. A success with data renders the cards. LOADING hides the card
     * container behind a progress overlay. An ERROR with the billing-unavailable message offers a
     * Google account, and any other error opens the unknown-error modal. A success whose data is
     * null falls through every branch and changes nothing.
     */
    private val plansObserver =
        Observer<Resource<List<SkuItem>>> { resource ->
            if (resource.status == Status.SUCCESS && resource.data != null) {
                showPlans(resource.data!!)
            } else {
                if (resource.status === Status.LOADING) {
                    requireView().findViewById<LinearLayout>(R.id.linearLayoutContainer).visibility =
                        View.GONE
                    // The activity is read once into a local so that the null check and the later
                    // use see the same value.
                    val activity: FragmentActivity? = activity
                    if (activity != null) {
                        UiHelper.showProgress(activity, R.string.fetching_skus)
                    }

                } else if (resource.status === Status.ERROR) {
                    if (resource.message == "googlePlayBillingUnavailable") {
                        signInToGoogle()
                    } else {
                        showUnknownErrorModal()
                    }
                }
            }
        }

    /**
     * Follows the subscription result. On SUCCESS it logs in with the email and decrypted password
     * kept in preferences; the two false flags go to loginAsync unchanged. All handling is skipped
     * when the fragment has no activity.
     */
    private val googleLoginObserver =
        Observer<Resource<String>> { resource ->
            val activity: FragmentActivity? = activity
            if (activity != null) {
                Timber.d("GoogleLogin subscribeLiveData resource is $resource ")
                when (resource.status) {
                    // Picks the error reaction by message text. Billing unavailable offers to add
                    // a Google account, and unreachable Play opens the unknown-error modal.
                    // userCancelled is ignored, and the progress overlay is left as it is. Every
                    // other message offers a retry.
                    Status.ERROR -> if (resource.message == "googlePlayBillingUnavailable") {
                        signInToGoogle()
                    } else if (resource.message == "googlePlayUnreachable") {
                        showUnknownErrorModal()
                    } else if (resource.message != "userCancelled") {
                        showTryAgainModal()
                    }
                    Status.LOADING -> UiHelper.showProgress(activity, R.string.subscribing)
                    Status.SUCCESS -> {
                        val model = viewModel
                        model.accountManager.loginAsync(
                            model.preferences.getString2(VyprPreferences.Key.EMAIL),
                            model.preferences.readDecryptedPassword(),
                            false,
                            false
                        )
                    }
                    else -> {}
                }
            }
        }

    /**
     * Reacts to the settings load that follows login. SUCCESS navigates, ERROR opens the
     * unknown-error modal, and LOADING shows the logging-in progress.
     */
    private val settingsObserver = Observer<Resource<Settings>> { settings ->
        Timber.d("LoginFragment: Settings response received: %s", settings.status.name)
        val activity: FragmentActivity? = activity
        if (activity != null) {
            when (settings.status) {
                Status.SUCCESS -> {
                    // Maps the destination value to a navigation action. MAIN connects the VPN
                    // (true), MAIN_WITHOUT_CONNECTING_VPN does not (false), and both pass -1. A
                    // value with no branch falls back to the global about action.
                    val action: NavDirections = when (destination) {
                        LoginFragment.DestinationAfterLogin.MAIN.value -> ActionPlansFragmentToMainFragment(
                            true, -1
                        )
                        LoginFragment.DestinationAfterLogin.MAIN_WITHOUT_CONNECTING_VPN.value -> ActionPlansFragmentToMainFragment(
                            false, -1
                        )
                        LoginFragment.DestinationAfterLogin.KILL_SWITCH.value -> ActionPlansFragmentToKillSwitchFragment(
                            false
                        )

                        LoginFragment.DestinationAfterLogin.BLOCK_MALICIOUS_SITES.value -> ActionPlansFragmentToBlockMaliciousSitesFragment(
                            false
                        )
                        LoginFragment.DestinationAfterLogin.PUBLIC_WIFI_PROTECTION.value -> ActionOnlyNavDirections(
                            R.id.action_plansFragment_to_publicWifiFragment
                        )
                        LoginFragment.DestinationAfterLogin.CONNECTION_PER_APP.value -> ActionOnlyNavDirections(
                            R.id.action_plansFragment_to_connectionPerAppFragment
                        )
                        LoginFragment.DestinationAfterLogin.PROTOCOLS.value -> ActionOnlyNavDirections(
                            R.id.action_plansFragment_to_protocolFragment
                        )
                        LoginFragment.DestinationAfterLogin.DNS.value -> ActionOnlyNavDirections(
                            R.id.action_plansFragment_to_dnsFragment
                        )
                        LoginFragment.DestinationAfterLogin.AUTOMATIC_RECONNECT.value -> ActionOnlyNavDirections(
                            R.id.action_plansFragment_to_autoReconnectFragment
                        )
                        LoginFragment.DestinationAfterLogin.CONNECT_WHEN_ANDROID_STARTS.value ->
                            ActionOnlyNavDirections(R.id.action_plansFragment_to_connectOnAndroidStartFragment)
                        LoginFragment.DestinationAfterLogin.CONNECT_ON_CELLULAR.value ->
                            ActionOnlyNavDirections(R.id.action_plansFragment_to_connectOnAndroidStartFragment)
                        else -> ActionOnlyNavDirections(
                            R.id.action_global_aboutFragment
                        )
                    }
                    // The progress overlay is dismissed before navigating to every destination
                    // except MAIN.
                    if (destination != LoginFragment.DestinationAfterLogin.MAIN.value) {
                        DialogDismisser.dismissProgressOverlay()
                    }
                    // Navigation runs on each SUCCESS this observer receives, always from this
                    // fragment's NavController.
                    findNavController().navigate(action)
                }

                Status.ERROR -> showUnknownErrorModal()
                Status.LOADING -> UiHelper.showProgress(activity, R.string.loggin_in)
                else -> {}
            }
        }
    }

    /**
     * Only delegates to the base class; this fragment keeps no view references to release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The destination has to be read before the view exists, because settingsObserver,
        // registered later in onViewCreated, uses it.
        val args: PlansFragmentArgs = PlansFragmentArgs.fromBundle(requireArguments())
        destination = args.destinationAfterLogin

        return inflater.inflate(R.layout.fragment_plans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val willNotBeBilledStrong = getString(R.string.will_not_be_billed)
        val plansSubTitle =
            requireView().findViewById<AppCompatTextView>(R.id.textViewSubtitle)
        // Relies on the plan_subtitle string containing its argument. Otherwise indexOf returns -1
        // and setSpan rejects the negative start.
        val stringBody = getString(R.string.plan_subtitle, willNotBeBilledStrong)
        val strikeOutStringBody = SpannableString(stringBody)
        val typeface = ResourcesCompat.getFont(plansSubTitle.context, R.font.open_sans_bold)
        // calculate start and end index of the text to be shown in bold
        val startIdx = stringBody.indexOf(willNotBeBilledStrong)
        // The span runs over the argument's own length. For example, if the argument starts at
        // index 20 and has 25 characters, the bold text covers indices 20 to 45, with the end
        // exclusive.
        val endIdx = startIdx + willNotBeBilledStrong.length
        // apply the bold typeface on computed Indices
        strikeOutStringBody.setSpan(TypefaceSpan(typeface), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        plansSubTitle.text = strikeOutStringBody

        // Observe the available SKUs, dropping any earlier result that was not successful.
        val liveSubscribe = viewModel.inAppProductsResult
        val value = liveSubscribe.value
        // A cached SUCCESS value is kept, so LiveData hands it to the new observer once the view
        // starts, and the cards appear without waiting for the reload.
        if (value == null || value.status !== Status.SUCCESS) {
            liveSubscribe.setValue(null)
        }
        // plansObserver is attached only when no observer is active on this LiveData at this
        // point.
        if (!liveSubscribe.hasActiveObservers()) {
            liveSubscribe
                .observe(
                    viewLifecycleOwner,
                    plansObserver
                )
        }


        // Load the SKU details
        viewModel.loadSkuDetails()


        // Make the first plan checked by default
        requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan1).checked = true
        // Each card gets its own listener holding that card, and the listener uses it to tell
        // which card was clicked.
        setOf(
            requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan1),
            requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan2),
            requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan3)
        ).forEach {
            it.setOnClickListener(PlanSelectionListener(it))
        }

        // "Start Subscription" button listener.
        requireView().findViewById<OpacityButton>(R.id.choosePlanStartTrialButton)
            .setOnClickListener {
                startTrial()
            }

        // Both observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and added again with the next view.
        viewModel.subscriptionResult.observe(viewLifecycleOwner, googleLoginObserver)
        viewModel.settingsResult.observe(
            viewLifecycleOwner,
            settingsObserver
        )


    }

    /**
     * Fills one card from a SKU. Savings and description need monthlyPrice, so showPlans must set
     * it before calling this. If monthlyPrice is null, only the price and period texts are set,
     * and the savings and description views are hidden.
     */
    private fun bindPlanView(
        skuItem: SkuItem,
        pricePerMonthText: TextView,
        planTypeText: TextView,
        planDescriptionText: TextView?,
        saveAmountText: TextView?
    ) {
        Timber.d(skuItem.toString())
        Timber.d("Found sku")
        // The parsed month count divides the total price. For example, a price of 60.0 over a
        // period of 12 gives 5.0 per month.
        val period: Int = viewModel.parsePeriodToMonths(skuItem.subscriptionPeriod)
        val price = skuItem.price
        // Formats with English rules but the SKU's currency code, so the symbol follows the SKU
        // and grouping ignores the device locale. For example, 5.0 in USD prints as $5.00.
        pricePerMonthText.text = getString(
            R.string.price_per_month,
            NumberFormat.getCurrencyInstance(Locale.ENGLISH).apply {
                currency = Currency.getInstance(skuItem.priceCurrencyCode)
            }.format(price / period))
        // Chooses the period label: 1 shows the monthly text, 2–11 show the month count, and 12 or
        // more show years rounded. For example, 18 months gives round(1.5) = 2.
        planTypeText.text =
            if (period == 1) getString(R.string.period_monthly) else if (period < 12) getString(
                R.string.period_month, period
            ) else getString(
                R.string.period_year, Math.round(period.toDouble() / 12.0)
            )

        monthlyPrice?.let {
            if (saveAmountText != null) {
                // Percent saved per month against the one-month price. For example, with a monthly
                // price of 10.0 and a plan of 60.0 over 12 months: (10 − 5) × 100 / 10 = 50. The
                // one-month SKU itself gives 0.
                val savings = Math.round((it - price / period) * 100.0 / it)
                saveAmountText.text = getString(R.string.save_percent, savings)
            }

            // The description's first amount is the monthly price times the period, for example 10
            // × 12 = 120. The second is the plan's actual price, 60, and the third is the period
            // in months.
            if (planDescriptionText != null) {
                val planDescription: String = getString(
                    R.string.plan_description, NumberFormat.getCurrencyInstance(Locale.ENGLISH)
                        .apply {
                            currency = Currency.getInstance(skuItem.priceCurrencyCode)
                        }.format(
                        it * period
                    ),
                    NumberFormat.getCurrencyInstance(Locale.ENGLISH).apply {
                        currency = Currency.getInstance(skuItem.priceCurrencyCode)
                    }.format(price), period
                )
                // Android N and later take the flags overload. Older releases only have the
                // deprecated single-argument fromHtml.
                val planDescriptionHtml = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(planDescription, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(planDescription)
                }
                planDescriptionText.text = planDescriptionHtml
            }
        }
        // Runs after the let block, so the null case hides whichever views were passed. For the
        // third card both are null and nothing is hidden.
        if (monthlyPrice == null) {
            saveAmountText?.visibility = View.GONE
            planDescriptionText?.visibility = View.GONE
        }
    }

    /**
     * Renders the loaded list. It reveals the container, dismisses the progress overlay and stores
     * the list for startTrial. The first three items fill the three cards in list order, and cards
     * without an item are hidden. Items past the third are not shown.
     */
    private fun showPlans(skus: List<SkuItem>) {
        requireView().findViewById<LinearLayout>(R.id.linearLayoutContainer).visibility =
            View.VISIBLE
        DialogDismisser.dismissProgressOverlay()
        this.skus = skus
        // Scans the whole list before binding any card so that every card sees the monthly price.
        // If several items parse to one month, the last one wins.
        for (skuListItem in skus) {
            val period: Int = viewModel.parsePeriodToMonths(skuListItem.subscriptionPeriod)
            if (period == 1) {
                monthlyPrice = skuListItem.price
            }
        }
        // The first two cards are given their description and savings views. The third card passes
        // null for both, so it shows only price and period.
        if (!skus.isEmpty()) {
            requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan1).visibility =
                View.VISIBLE
            bindPlanView(
                skus[0],
                requireView().findViewById(R.id.choosePlanPlan1PriceSavings),
                requireView().findViewById(R.id.choosePlanPlan1Type),
                requireView().findViewById(R.id.choosePlanPlan1Text),
                requireView().findViewById(R.id.choosePlanPlan1)
            )
        } else {
            requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan1).visibility =
                View.GONE
        }
        if (skus.size >= 2) {
            requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan2).visibility =
                View.VISIBLE
            bindPlanView(
                skus[1],
                requireView().findViewById(R.id.choosePlanPlan2PriceSavings),
                requireView().findViewById(R.id.choosePlanPlan2Type),
                requireView().findViewById(R.id.choosePlanPlan2Text),
                requireView().findViewById(R.id.choosePlanPlan2)
            )
        } else {
            requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan2).visibility =
                View.GONE
        }
        if (skus.size >= 3) {
            requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan3).visibility =
                View.VISIBLE
            bindPlanView(
                skus[2],
                requireView().findViewById(R.id.choosePlanPlan3PriceSavings),
                requireView().findViewById(R.id.choosePlanPlan3Type),
                null,
                null
            )
        } else {
            requireView().findViewById<PlanRelativeLayout>(R.id.choosePlan3).visibility =
                View.GONE
        }
    }

    /**
     * Wraps this fragment in a GoogleLoginCallback typed for the Bundle that AccountManager
     * returns.
     */
    private fun createSignInCallback(fragment: PlansFragment) =
        GoogleLoginCallback<Bundle>(fragment)

    /**
     * Displays a modal that offers to add a Google account to the device.
     */
    private fun signInToGoogle() {
        Timber.d("GoogleLogin signInToGoogle()")
        val activity: FragmentActivity? = activity
        if (activity != null) {
            DialogDismisser.dismissProgressOverlay()

            // The modal's action callback starts adding a Google account. It reads this.activity
            // again, because the modal may run after the fragment has lost its activity.
            ModalHelper.createModal(
                activity,
                ModalHelper.MODAL.SUBSCRIBE_GOOGLE_ACCOUNT_ERROR,
                null,
                {
                    Timber.d("GoogleLogin signInGoogle start")
                    val callback = createSignInCallback(this)
                    var future: ExceptionFuture? = null
                    val activity1: FragmentActivity? = this.activity
                    if (activity1 != null) {
                        try {
                            // addAccount with the "com.google" account type launches the system
                            // add-account flow from activity1. The result reaches callback on the
                            // main thread, since no handler is given.
                            val accountManager = android.accounts.AccountManager.get(activity1)
                            accountManager.addAccount(
                                "com.google",
                                null,
                                null,
                                null,
                                activity1,
                                callback,
                                null
                            )
                        } catch (e: AuthenticatorException) {
                            future = ExceptionFuture(e)
                        } catch (e: OperationCanceledException) {
                            future = ExceptionFuture(e)
                        } catch (e: IOException) {
                            future = ExceptionFuture(e)
                        } catch (e: SecurityException) {
                            future = ExceptionFuture(e)
                        }
                        // Report a failed start to the callback as if the request had finished
                        if (future != null) {
                            // The cast only changes the generic type, because ExceptionFuture is
                            // used as an AccountManagerFuture here.
                            @Suppress("UNCHECKED_CAST") callback.run(future as android.accounts.AccountManagerFuture<Bundle>)
                        }
                    }
                }
            )
        }
    }

    /**
     * Starts the Google Play billing subscription for the selected plan.
     */
    private fun startTrial() {
        // Reads skus into a local so that the null check and the indexing use the same list.
        val skuList = skus
        if (skuList != null) {
            val activity: FragmentActivity? = activity
            if (activity != null) {
                var skuIndex: Int
                // Takes the first checked card whose index exists in the list. If the checked card
                // has no SKU behind it, skuIndex becomes -1 and no purchase starts. For example,
                // with a two-item list and the third card checked, the result is -1.
                if (requireView()
                        .findViewById<PlanRelativeLayout>(R.id.choosePlan1).checked && !skuList.isEmpty()
                ) {
                    skuIndex = 0
                } else if (requireView()
                        .findViewById<PlanRelativeLayout>(R.id.choosePlan2).checked && skuList.size >= 2
                ) {
                    skuIndex = 1
                } else if (requireView()
                        .findViewById<PlanRelativeLayout>(R.id.choosePlan3).checked && skuList.size >= 3
                ) {
                    skuIndex = 2
                } else {
                    skuIndex = -1
                }
                // The purchase is handed to the billing helper with the SKU's originalSku. Its
                // outcome comes back through subscriptionResult to googleLoginObserver.
                if (skuIndex >= 0) {
                    val skuDetails =
                        skuList[skuIndex].originalSku
                    viewModel.billingHelper
                        .subscribe(skuDetails, activity)
                }
            }
        }
    }

    /**
     * Clears the progress overlay, then offers a retry that runs startTrial again with whichever
     * card is checked at that moment.
     */
    private fun showTryAgainModal() {
        val activity: FragmentActivity? = activity
        if (activity != null) {
            DialogDismisser.dismissProgressOverlay()
            ModalHelper.createModal(activity,
                ModalHelper.MODAL.SUBSCRIBE_TRANSACTION_ERROR, null,
                { startTrial() }
            )
        }
    }

    /**
     * Clears the progress overlay before showing the modal, so the modal is not hidden behind it.
     */
    private fun showUnknownErrorModal() {
        val activity: FragmentActivity? = activity
        if (activity != null) {
            DialogDismisser.dismissProgressOverlay()
            // The first action pops the back stack to mainFragment and keeps mainFragment. The
            // second pops one entry, leaving this screen.
            ModalHelper.createModal(
                activity,
                ModalHelper.MODAL.SUBSCRIBE_UNKNOWN_ERROR,
                null,
                { findNavController().popBackStack(R.id.mainFragment, false) },
                { findNavController().popBackStack() }
            )
        }
    }

    companion object {
        @JvmStatic
        fun viewModelOf(fragment: PlansFragment) = fragment.viewModel

        @JvmStatic
        fun showUnknownErrorModal(fragment: PlansFragment) = fragment.showUnknownErrorModal()
    }
}
