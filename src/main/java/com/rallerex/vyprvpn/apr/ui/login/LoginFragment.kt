/*
 * This fragment runs one screen that either logs in or creates an account, switched by an integer
 * mode. A shared text watcher enables the button only while both fields have text. The button, or
 * the keyboard's action on the password field, either calls createAccount on the view model or
 * logs in directly; a successful account creation then logs in too. Login results arrive through
 * the account manager's loginResult and go to settingsObserver, which opens email confirmation,
 * the plans screen, an error, or the destination chosen by destinationAfterLogin. Companion
 * helpers take the fragment as a parameter and handle the progress overlay, error messages and
 * navigation.
 */
package com.rallerex.vyprvpn.apr.ui.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.common.Resource
import com.google.android.material.snackbar.Snackbar
import com.rallerex.vyprvpn.apr.common.Status
import app.common.TypefaceSpan
import app.common.dialog.DialogDismisser
import shared.util.base.core.ext.dismissProgressOverlay
import app.common.text.CharacterFilter
import app.ui.span.openUrlInCustomTab
import app.ui.span.UiHelper
import app.ui.login.ActionLoginFragmentToBlockMaliciousSitesFragment
import app.ui.login.ActionLoginFragmentToKillSwitchFragment
import app.ui.login.ActionLoginFragmentToMainFragment
import app.ui.login.ActionLoginFragmentToPlansFragment
import app.ui.login.LoginFragmentArgs
import app.ui.login.LoginViewModel
import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper
import com.rallerex.vyprvpn.apr.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.apr.ui.BaseFragment
import com.rallerex.vyprvpn.repository.apimodel.Settings
import timber.log.Timber
import kotlinx.android.synthetic.main.fragment_login.*
import shared.util.base.core.ext.navigate
import androidx.core.content.res.ResourcesCompat
import app.ui.login.ActionLoginFragmentToResetPasswordFragment
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import shared.util.base.core.ext.hideKeyboard

class LoginFragment : BaseFragment<LoginViewModel>() {
  /**
   * Holds a Mode.value rather than the enum. It starts as LOGIN and is replaced from the arguments
   * and by updateMode.
   */
  private var mode = Mode.LOGIN.value
  /**
   * Only updateMode sets this to true. Once set, onCreateView stops reading arguments, so a
   * rebuilt view keeps the mode the user last chose.
   */
  private var initialized = false
  /**
   * Holds a DestinationAfterLogin.value. It is matched in setAccountWaitingState and passed on to
   * the plans screen.
   */
  private var destinationAfterLogin = DestinationAfterLogin.MAIN.value

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Arguments are read only before the first updateMode. For example, if the screen opens with
    // mode 1 (LOGIN) and the user switches to 2 (CREATE_ACCOUNT), the field keeps 2 when the view
    // is recreated.
    if (!initialized) {
      val args = LoginFragmentArgs.fromBundle(requireArguments())
      mode = args.mode
      destinationAfterLogin = args.destinationAfterLogin
    }
    return inflater.inflate(R.layout.fragment_login, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun getViewModelClass(): Class<out LoginViewModel> {
    return LoginViewModel::class.java
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Both fields share one watcher, so an edit in either field re-checks the button and resets
    // both borders.
    logInEmailTextbox.editText.addTextChangedListener(textWatcher)
    logInPasswordTextbox.editText.addTextChangedListener(textWatcher)
    // The spread keeps any filters already on the field and appends a CharacterFilter. The email
    // field gets false and the password field gets true.
    logInEmailTextbox.editText.filters =
      arrayOf(
        *logInEmailTextbox.editText.filters,
        CharacterFilter(false)
      )
    logInPasswordTextbox.editText.filters =
      arrayOf(
        *logInPasswordTextbox.editText.filters,
        CharacterFilter(
          true
        )
      )
    // In create-account mode, each click calls createAccount and observes the LiveData it returns.
    // In login mode the click calls performLogin(false) directly. Either way, the final login
    // result comes through settingsObserver.
    logInButton.setOnClickListener {
      if (mode == Mode.CREATE_ACCOUNT.value) {
        viewModel.createAccount(email, logInPasswordTextbox.text.toString())
          .observe(viewLifecycleOwner, createAccountObserver)
      } else {
        performLogin(false)
      }
    }
    logInForgotPasswordLink.setOnClickListener {
      // Passes the current trimmed email to the reset-password screen.
      navigate(ActionLoginFragmentToResetPasswordFragment(email))
    }
    // Applies the mode from the arguments, or the kept mode, to the views. This also sets
    // initialized.
    updateMode(mode)

    val tos: AppCompatTextView = termsOfServerLink
    // The click opens the terms URL only while the fragment is attached to an activity.
    UiHelper.setLinkText(tos, R.string.terms_of_service_full, R.string.terms_of_service_link) {
      activity?.let {
        openUrlInCustomTab(
          getString(R.string.url_terms_of_service_default),
          requireActivity()
        )
      }
    }

    val willNotBeBilled = getString(R.string.will_not_be_billed)
    createAccountDescription.run {
      val fullText = getString(R.string.create_account_text, willNotBeBilled)
      val spannable = SpannableString(fullText)
      val typeface = ResourcesCompat.getFont(context, R.font.open_sans_bold)
      // The bold span relies on the formatted text containing the inserted phrase exactly; indexOf
      // bolds its first occurrence.
      val start = fullText.indexOf(willNotBeBilled)
      spannable.setSpan(TypefaceSpan(typeface), start, start + willNotBeBilled.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      text = spannable
    }

    // The button starts disabled, and the watcher enables it once both fields have text.
    logInButton.isEnabled = false
    logInPasswordTextbox.editText.imeOptions = EditorInfo.IME_ACTION_DONE
    logInPasswordTextbox.editText.setOnEditorActionListener(
      object : TextView.OnEditorActionListener {
        override fun onEditorAction(
          v: TextView?,
          actionId: Int,
          event: KeyEvent?
        ): Boolean {
          // Done, Next or Go on the password keyboard act as a button press only while the button
          // is enabled. Returning false otherwise leaves the action to the default handling.
          return when (actionId) {
            EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_GO -> {
              if (logInButton.isEnabled) {
                logInButton.callOnClick()
                true
              } else {
                false
              }
            }
            else -> false
          }
        }
      }
    )

    // Observed with viewLifecycleOwner, so the observer is tied to this view. It receives the
    // results of both a plain login and the login that follows account creation.
    viewModel.accountManager.loginResult.observe(viewLifecycleOwner, settingsObserver)
  }

  /**
   * A private alias used by the loginLink click listeners.
   */
  private fun setMode(mode: Int) = updateMode(mode)

  @Suppress("LongMethod")
  fun updateMode(mode: Int) {
    initialized = true
    if (mode == Mode.CREATE_ACCOUNT.value) {
      createAccountDescription.visibility = View.VISIBLE
      termsOfServerLink.visibility = View.VISIBLE
      logInForgotPasswordLink.visibility = View.GONE
      logInButton.text = getString(R.string.create_account)
      logInEmailTextbox.setHint(getString(R.string.email_hint))
      logInPasswordTextbox.setHint(getString(R.string.choose_password))
      createAccountTitle.visibility = View.VISIBLE

      loginLink.let {
        UiHelper.setLinkText(it, R.string.already_have_account, R.string.log_in)
      }
      loginLink.setOnClickListener { setMode(Mode.LOGIN.value) }

      titleBar.setTitle(getString(R.string.signup))
      this.mode = Mode.CREATE_ACCOUNT.value
    } else {
      createAccountDescription.visibility = View.GONE
      termsOfServerLink.visibility = View.GONE
      logInForgotPasswordLink.visibility = View.VISIBLE
      logInButton.text = getString(R.string.login)
      logInEmailTextbox.setHint(getString(R.string.email_or_username_hint))
      logInPasswordTextbox.setHint(getString(R.string.password))
      createAccountTitle.visibility = View.GONE

      loginLink.let {
        UiHelper.setLinkText(it, R.string.need_account, R.string.start_trial)
      }
      loginLink.setOnClickListener { setMode(Mode.CREATE_ACCOUNT.value) }
      titleBar.setTitle(getString(R.string.login))
      this.mode = Mode.LOGIN.value
    }
  }

  /**
   * Returns the trimmed text of the email box, or an empty string when the box or its text is
   * null.
   */
  val email: String
    get() {
      return logInEmailTextbox?.text?.toString()?.trim() ?: ""
    }

  /**
   * Closes the progress overlay, shows a long snackbar, hides the keyboard and paints both borders
   * in the error color. The text watcher restores the normal borders on the next edit.
   */
  fun showError(resId: Int) {
    DialogDismisser.instance.dismissProgressOverlay()
    showSnackbar(resId, Snackbar.LENGTH_LONG)
    hideKeyboard()
    val context = activity
    if (context != null) {
      val errorColor = ContextCompat.getColor(context, R.color.text_field_error_border)

      logInEmailTextbox.setBorderColor(errorColor)
      logInPasswordTextbox.setBorderColor(errorColor)
    }
  }

  /**
   * Saves the credentials before starting the async login, whose result arrives later through
   * loginResult. The gotoConfirmation flag is true only when called after account creation.
   */
  private fun performLogin(gotoConfirmation: Boolean) {
    Timber.d("LoginFragment: Logging in")
    val email = email
    val password = logInPasswordTextbox.text.toString()
    viewModel.handleCrashTrigger(email, password)
    with(viewModel.accountManager) {
      saveCredentials(email, password)
      loginAsync(email, password, gotoConfirmation, sendEvent = true)
    }
  }

  private val textWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
      // The email is trimmed but the password is not. For example, an email of "  " trims to ""
      // and keeps the button disabled, while a password of spaces counts as filled in.
      logInButton.isEnabled = !TextUtils.isEmpty(email) && !TextUtils.isEmpty(logInPasswordTextbox.text)
      // Each edit resets both borders to the normal color, clearing the error color that showError
      // set.
      with(logInEmailTextbox) {
        borderColor =
          ContextCompat.getColor(context, R.color.bordered_linear_layout_border)
        updateColors()
      }
      with(logInPasswordTextbox) {
        borderColor =
          ContextCompat.getColor(context, R.color.bordered_linear_layout_border)
        updateColors()
      }
    }
  }

  /**
   * LOADING shows the creating-account overlay. SUCCESS logs in with the same fields and
   * gotoConfirmation true. ERROR maps the message code to a snackbar text. Other statuses are
   * ignored.
   */
  private val createAccountObserver = Observer<Resource<String>> { resource ->
    Timber.d("LoginFragment: Create account response received")
    when (resource.status) {
      Status.SUCCESS -> {
        performLogin(true)
      }
      Status.ERROR -> {
        showCreateAccountError(this@LoginFragment, resource.message)
      }
      Status.LOADING -> {
        showProgressWithMessage(this@LoginFragment, R.string.creating_account)
      }
      else -> {}
    }
  }

  /**
   * The error codes "need_confirmation" and "no_subscription" are treated as routes, not failures.
   * The plans screen receives destinationAfterLogin, so the chosen destination is carried forward.
   */
  private val settingsObserver = Observer<Resource<Settings>> { resource ->
    Timber.d("LoginFragment: Settings response received: %s", resource.status.name)
    when (resource.status) {
      Status.SUCCESS -> setAccountWaitingState(this@LoginFragment)
      Status.ERROR ->
        if (resource.message == "need_confirmation") {
          dismissOverlayForConfirmation(this@LoginFragment)
          navigate(
            ActionOnlyNavDirections(R.id.action_loginFragment_to_emailConfirmationFragment),
            null,
            null,
          )
        } else if (resource.message == "no_subscription") {
          hideProgress(this@LoginFragment)
          navigate(ActionLoginFragmentToPlansFragment(destinationAfterLogin))
        } else {
          showLoginError(this@LoginFragment, resource.message)
        }
      Status.LOADING -> {
        showProgressWithMessage(this@LoginFragment, R.string.loggin_in)
      }
      else -> {}
    }
  }

  /**
   * These values are what the mode argument and the mode field carry.
   */
  enum class Mode(@JvmField val value: Int) {
    LOGIN(1), CREATE_ACCOUNT(2)
  }

  @Suppress("unused")
  enum class DestinationAfterLogin(@JvmField val value: Int) {
    /**
     * The declaration order differs from the value order. Values are compared only numerically in
     * setAccountWaitingState, and any value not matched there leads to the main screen without
     * connecting.
     */
    MAIN(1), MAIN_WITHOUT_CONNECTING_VPN(4), BLOCK_MALICIOUS_SITES(2), KILL_SWITCH(3), PUBLIC_WIFI_PROTECTION(5), CONNECTION_PER_APP(
      6
    ),
    PROTOCOLS(7), DNS(8), AUTOMATIC_RECONNECT(9), CONNECT_WHEN_ANDROID_STARTS(10), CONNECT_ON_CELLULAR(11)
  }

  companion object {
    /** Switches the screen between logging in and creating an account (see Mode). */
    @JvmStatic
    fun changeMode(fragment: LoginFragment, mode: Int) = fragment.updateMode(mode)

    private fun viewModelOf(fragment: LoginFragment) = fragment.viewModel
    /**
     * Hides the keyboard before showing the overlay with the given message.
     */
    private fun showProgressWithMessage(fragment: LoginFragment, resourceId: Int) {
      fragment.hideKeyboard()
      UiHelper.showProgress(fragment.requireActivity(), resourceId, false)
    }
    private fun hideProgress(fragment: LoginFragment) {
      DialogDismisser.instance.dismissProgressOverlay()
      fragment.hideKeyboard()
    }
    private fun dismissOverlayForConfirmation(fragment: LoginFragment) {
      DialogDismisser.instance.dismissProgressOverlay()
    }

    private fun showLoginError(fragment: LoginFragment, messageId: String?) {
      // These two codes get a modal instead of a snackbar. Both first close the overlay and hide
      // the keyboard, and nothing is shown if the fragment has no activity.
      if (messageId == "fraud_locked" || messageId == "no_vpn_error") {
        DialogDismisser.instance.dismissProgressOverlay()
        fragment.hideKeyboard()
        fragment.activity?.let {
          when (messageId) {
            "fraud_locked" -> {
              // The positive action unlocks the account and refreshes the web control URI. The
              // negative action clears the stored credentials.
              ModalHelper.createModal(it, ModalHelper.MODAL.USER_ERROR, positiveAction = {
                with(viewModelOf(fragment).accountManager) {
                  unLock()
                  refreshWebControlUri(true)
                }
              }, negativeAction = { viewModelOf(fragment).accountManager.clearCredentials() })
            }
            "no_vpn_error" -> {
              ModalHelper.createModal(it, ModalHelper.MODAL.FREE_USER_ERROR, positiveAction = {
                viewModelOf(fragment).accountManager.refreshWebControlUri(true)
              }, negativeAction = {
              })
              // Clearing both fields fires the text watcher, which disables the login button
              // again.
              with(fragment) {
                val editTextPassword: EditText = logInPasswordTextbox.editText
                editTextPassword.setText(null)
                val editTextEmail: EditText = logInEmailTextbox.editText
                editTextEmail.setText(null)
              }
            }
            else -> {}
          }
        }
      } else {
        // Each remaining code maps to one snackbar string. An unknown or null code shows the
        // generic login error.
        fragment.showError(
          when (messageId) {
            "internet_error" -> R.string.error_internet
            "login_error" -> R.string.error_incorrect_login
            "no_vpn_error" -> R.string.error_no_vpn
            else -> R.string.error_login_unknown
          }
        )
      }
    }

    private fun showCreateAccountError(fragment: LoginFragment, messageId: String?) {
      // An unknown or null code shows the internet error message.
      fragment.showError(
        when (messageId) {
          "error_already_exists" -> R.string.error_account_already_exists
          "error_try_another" -> R.string.error_try_another_credential
          "error_contact_support" -> R.string.error_contact_support
          else -> R.string.error_internet
        }
      )
    }

    /**
     * If the stored settings report that login is locked, the method only closes the overlay and
     * stays on this screen. Otherwise it picks the directions from destinationAfterLogin. MAIN is
     * the only branch that leaves the progress overlay open, and its directions pass true where
     * the others pass false. For example, destination 3 leads to the kill switch screen with
     * false.
     */
    private fun setAccountWaitingState(fragment: LoginFragment) {
      val existingAccountSettings: Settings? = fragment.viewModel.accountManager.settings
      if (existingAccountSettings != null && existingAccountSettings.isLoginLocked) {
        // we don't want to go anywhere if we're still locked
        DialogDismisser.instance.dismissProgressOverlay()
      } else {
        var transitAction: NavDirections? = null
        if (fragment.destinationAfterLogin == DestinationAfterLogin.MAIN.value) {
          transitAction = ActionLoginFragmentToMainFragment(true, -1)
        } else if (fragment.destinationAfterLogin == DestinationAfterLogin.MAIN_WITHOUT_CONNECTING_VPN.value) {
          DialogDismisser.instance.dismissProgressOverlay()
          transitAction = ActionLoginFragmentToMainFragment(false, -1)
        } else if (fragment.destinationAfterLogin == DestinationAfterLogin.KILL_SWITCH.value) {
          DialogDismisser.instance.dismissProgressOverlay()
          transitAction = ActionLoginFragmentToKillSwitchFragment(false)
        } else if (fragment.destinationAfterLogin == DestinationAfterLogin.BLOCK_MALICIOUS_SITES.value) {
          DialogDismisser.instance.dismissProgressOverlay()
          transitAction = ActionLoginFragmentToBlockMaliciousSitesFragment(false)
        } else if (fragment.destinationAfterLogin == DestinationAfterLogin.PUBLIC_WIFI_PROTECTION.value) {
          DialogDismisser.instance.dismissProgressOverlay()
          transitAction = ActionOnlyNavDirections(R.id.action_loginFragment_to_publicWifiFragment)
        } else if (fragment.destinationAfterLogin == DestinationAfterLogin.CONNECTION_PER_APP.value) {
          DialogDismisser.instance.dismissProgressOverlay()
          transitAction = ActionOnlyNavDirections(R.id.action_loginFragment_to_connectionPerAppFragment)
        } else if (fragment.destinationAfterLogin == DestinationAfterLogin.PROTOCOLS.value) {
          DialogDismisser.instance.dismissProgressOverlay()
          transitAction = ActionOnlyNavDirections(R.id.action_loginFragment_to_protocolFragment)
        } else if (fragment.destinationAfterLogin == DestinationAfterLogin.DNS.value) {
          DialogDismisser.instance.dismissProgressOverlay()
          transitAction = ActionOnlyNavDirections(R.id.action_loginFragment_to_dnsFragment)
        } else if (fragment.destinationAfterLogin == DestinationAfterLogin.AUTOMATIC_RECONNECT.value) {
          DialogDismisser.instance.dismissProgressOverlay()
          transitAction = ActionOnlyNavDirections(R.id.action_loginFragment_to_autoReconnectFragment)
        } else if (fragment.destinationAfterLogin == DestinationAfterLogin.CONNECT_WHEN_ANDROID_STARTS.value) {
          DialogDismisser.instance.dismissProgressOverlay()
          transitAction = ActionOnlyNavDirections(R.id.action_loginFragment_to_connectOnAndroidStartFragment)
        } else if (fragment.destinationAfterLogin == DestinationAfterLogin.CONNECT_ON_CELLULAR.value) {
          DialogDismisser.instance.dismissProgressOverlay()
          transitAction = ActionOnlyNavDirections(R.id.action_loginFragment_to_connectOnAndroidStartFragment)
        } else {
          // default
          DialogDismisser.instance.dismissProgressOverlay()
          transitAction = ActionLoginFragmentToMainFragment(false, -1)
        }
        // Before navigating, marks the first app open as done and calls startOrStop on the
        // untrusted-Wi-Fi controller with false.
        VpnApplication.getInstance().vyprPreferences.putBoolean(VyprPreferences.Key.FIRST_APP_OPEN, false)
        ConnectOnUntrustedWifiService.cuwController.startOrStop(VpnApplication.getInstance(), false)
        val activity = fragment.activity
        if (activity != null) {
          val inputMgr = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          // Hides the soft keyboard using the email box's window token before leaving the screen.
          inputMgr.hideSoftInputFromWindow(fragment.logInEmailTextbox.windowToken, 0)
        }
        fragment.navigate(transitAction)
      }
    }
  }
}
