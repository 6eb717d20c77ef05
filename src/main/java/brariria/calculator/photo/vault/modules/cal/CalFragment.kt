/*
 * Runs a calculator screen that also locks the vault: keypad clicks drive a CalculatorEngine,
 * whose listener relabels the clear key and animates the operator buttons. A setup flag, set in
 * onCreate when no password is stored, decides what % does. In setup it saves a four-character
 * entry as the password. Otherwise it compares the entry with the stored password and opens the
 * vault on a match. Storage permission is requested first on both paths, fingerprint unlock is
 * armed outside setup, and a long press on % links a Google email or asks the server for a
 * recovery mail.
 */
package brariria.calculator.photo.vault.modules.cal

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import app.base.UuidFragment
import app.common.DeviceInfo
import app.common.FileUtils
import app.common.KeyboardUtils
import app.common.Logger
import app.common.PrefsStore
import app.vault.network.ApiClient
import app.vault.network.ApiResponse
import app.vault.network.PasswordRecoveryRequest
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.forget.RecoveryEmailStore
import brariria.calculator.photo.vault.modules.main.VaultMainActivity
import brariria.calculator.photo.vault.widget.CalDigitButton
import brariria.calculator.photo.vault.widget.DigitOperatorButton
import brariria.calculator.photo.vault.widget.DisplayTextView
import brariria.calculator.photo.vault.widget.NumberPadLayout
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * Acts as the click listener for every keypad child, so onClick routes all keys by view id.
 */
class CalFragment : UuidFragment(), View.OnClickListener {

    companion object {
        /**
         * REQUEST_PERMISSION_CODE is matched in onRequestPermissionsResult and REQUEST_EMAIL_CODE
         * in onActivityResult, so each handler ignores results meant for the other.
         */
        const val REQUEST_PERMISSION_CODE = 1000
        const val REQUEST_EMAIL_CODE = 2000
    }

    /**
     * Built on first use and bound to the displayText view found at that moment; requireView()
     * throws if it is touched before onCreateView has returned a view, so only click, dialog and
     * result handlers reach it.
     */
    private val presenter by lazy {
        CalculatorEngine(requireView().findViewById<DisplayTextView>(R.id.displayText)).apply {
            listener = object : CalculatorListener {
                override fun showClearLabel(resourceId: Int) {
                    // Null-safe lookup: a label change that arrives while there is no view does
                    // nothing.
                    this@CalFragment.view?.findViewById<CalDigitButton>(R.id.operatorAC)?.setText(resourceId)
                }

                // Releases all four operator buttons at once, whatever state each was in.
                override fun onReset() {
                    requireView().findViewById<DigitOperatorButton>(R.id.operatorDivide).animateRelease()
                    requireView().findViewById<DigitOperatorButton>(R.id.operatorMinus).animateRelease()
                    requireView().findViewById<DigitOperatorButton>(R.id.operatorMultiply).animateRelease()
                    requireView().findViewById<DigitOperatorButton>(R.id.operatorPlus).animateRelease()
                }

                // Only the button for the current operator is pressed here; releasing the others
                // happens in the loop at the end of onClick and in onReset. A null operator
                // changes nothing.
                override fun onOperatorChanged(operator: Operator?) {
                    when (operator) {
                        Operator.DIVIDE -> this@CalFragment.view?.findViewById<DigitOperatorButton>(R.id.operatorDivide)?.animatePress()
                        Operator.MULTIPLY -> this@CalFragment.view?.findViewById<DigitOperatorButton>(R.id.operatorMultiply)?.animatePress()
                        Operator.PLUS -> this@CalFragment.view?.findViewById<DigitOperatorButton>(R.id.operatorPlus)?.animatePress()
                        Operator.MINUS -> this@CalFragment.view?.findViewById<DigitOperatorButton>(R.id.operatorMinus)?.animatePress()
                        null -> {}
                    }
                }
            }
        }
    }
    /**
     * Stays null unless setupFingerprint creates it; while null, onResume, onPause and the
     * reminder dialog skip fingerprint work.
     */
    private var fingerprintHelper: FingerprintKeyHelper? = null
    /**
     * True while no password is stored; cleared when the reminder dialog is confirmed, and read on
     * every click to choose how keys behave.
     */
    private var setupMode: Boolean = false
    /**
     * Set here only by submitPassword, so onAlertClick can show the reminder again; otherwise it
     * stays null.
     */
    var password: String? = null
        private set
    /**
     * Counts qualifying wrong % entries for the life of this fragment instance.
     */
    private var wrongAttempts = 0

    /**
     * Handles % in setup mode; nothing is saved until storage permission is held, and the grant
     * handler in setup mode only creates the vault directory, so % has to be pressed again.
     */
    private fun submitPassword() {
        val context: Context = this.context!!
        if (!DeviceInfo.hasStoragePermission(context)) {
            requestStoragePermission()
            return
        }
        val inputValue: String = presenter.parseInput().toPlainString()
        // The check counts the characters of toPlainString(): "1234" passes, while "12" or "12345"
        // show the hint dialog instead.
        if (inputValue.isEmpty() || inputValue.length != 4) {
            showSetupHintDialog()
            return
        }
        // The password is saved before the reminder shows, but setup mode ends only when the
        // reminder's OK is tapped.
        DeviceInfo.savePassword(inputValue)
        this.password = inputValue
        showPasswordReminder(inputValue)
    }

    /**
     * Does nothing when the fragment has no context.
     */
    private fun openVaultMain() {
        this.context?.let {
            val intent: Intent = Intent(it, VaultMainActivity::class.java)
            // The vault starts in a fresh task, and finish() removes this screen, so Back does not
            // return to the calculator.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            this.activity?.finish()
        }
    }

    /**
     * Returns null below API 23. Only success opens the vault; errors and failed matches are just
     * logged, so the calculator stays usable.
     */
    private fun createFingerprintCallback(): FingerprintManager.AuthenticationCallback? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                super.onAuthenticationError(errorCode, errString)
                Logger.log(errString)
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                Logger.log("failed")
            }

            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                super.onAuthenticationSucceeded(result)
                Logger.log("success")
                openVaultMain()
            }
        } else null
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun setupFingerprint() {
        // Makes the method idempotent: it is called from onCreate and again after setup, and only
        // the first helper is kept.
        if (this.fingerprintHelper != null) {
            return
        }
        // Arms fingerprint unlock only outside setup, on API 23 or later, when the
        // is_fingerprint_enable preference is true (default false), and when the device has the
        // hardware and at least one enrolled fingerprint.
        if (!this.setupMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val context: Context = this.context!!
            if (PrefsStore.get(context, "is_fingerprint_enable", false)) {
                val fingerprintManager = context.getSystemService(FingerprintManager::class.java) as FingerprintManager
                if (fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()) {
                    val callback = createFingerprintCallback()
                    this.fingerprintHelper = FingerprintKeyHelper(context, callback)
                }
            }
        }
    }

    /**
     * Bound to btnAlert in setup mode; once setup has ended the same button shows the saved
     * password again.
     */
    private fun onAlertClick(view: View) {
        if (isSetupPasswordMode()) {
            showSetupHintDialog()
        } else {
            this.password?.let { showPasswordReminder(it) }
        }
    }

    // 长按%键：未设置找回邮箱时先登录Google，否则输入特定代码后发送找回密码邮件
    private fun onPercentLongPress(view: View): Boolean {
        // Compared against a fixed code; the value is read before the email check but used only
        // when a recovery email exists.
        val isRecoveryCode = presenter.parseInput().toPlainString() == "171006"
        // Without a saved recovery email the press always starts Google sign-in and is consumed,
        // whatever was typed.
        if (RecoveryEmailStore.loadRecoveryEmail().isNullOrEmpty()) {
            startGoogleSignIn()
            return true
        }
        Log.d("mail", "loadSendMail $isRecoveryCode")
        if (isRecoveryCode) {
            sendPasswordRecoveryMail()
        }
        // Returning false leaves the long press unconsumed, so Android delivers the normal click
        // on release and a non-matching entry acts as an ordinary % press.
        return isRecoveryCode
    }

    /**
     * Both storage permissions are asked for under one request code; the answer comes back in
     * onRequestPermissionsResult.
     */
    private fun requestStoragePermission() {
        this.requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), REQUEST_PERMISSION_CODE
        )
    }

    private fun sendPasswordRecoveryMail() {
        // Clears the display first, so the code is not left on screen while the request runs.
        presenter.onClearPressed()
        activity?.let { KeyboardUtils.showToast(it, R.string.waiting) }
        // The request is built on the io scheduler, and the result is delivered on the main
        // thread. A request that could not be built is reported as a failed call.
        val requestMailDisposable: Disposable =
            Single.create<PasswordRecoveryRequest> { emitter ->
                val context: Context = this.context!!.applicationContext
                // Runs on the io thread; any exception thrown while building the request reaches
                // the subscriber as the error.
                emitter.onSuccess(ApiClient.buildRecoveryRequest(context))
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { request, error -> request?.let { requestRecoveryMail(it) } ?: onRecoveryResponse(null, error) }
        // Kept in the inherited disposables container together with the follow-up call from
        // requestRecoveryMail.
        requestMailDisposable.addTo(disposables)
    }

    private fun requestRecoveryMail(request: PasswordRecoveryRequest) {
        // No subscribeOn is added here; only delivery is moved to the main thread so the toasts
        // can be shown.
        ApiClient.getApi().requestRecoveryPassword(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response, error -> onRecoveryResponse(response, error) }
            .addTo(disposables)
    }

    /**
     * Success is judged only by a non-null response: ret is logged, not checked, so any reply
     * shows check_your_mailbox.
     */
    private fun onRecoveryResponse(response: ApiResponse?, error: Throwable?) {
        if (response != null) {
            activity?.let { KeyboardUtils.showToast(it, R.string.check_your_mailbox) }
            Logger.log("response: " + response.ret + " - " + response.message)
        } else {
            activity?.let { KeyboardUtils.showToast(it, R.string.request_failed) }
            Logger.log("error: " + error?.localizedMessage)
        }
    }

    /**
     * Asks for an ID token and the email; the result comes back in onActivityResult under
     * REQUEST_EMAIL_CODE.
     */
    private fun startGoogleSignIn() {
        val gso: GoogleSignInOptions.Builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        gso.requestIdToken("YOUR_CLIENT_ID.apps.googleusercontent.com")
        gso.requestEmail()
        startActivityForResult(GoogleSignIn.getClient(requireContext(), gso.build()).signInIntent, REQUEST_EMAIL_CODE)
    }

    /**
     * Shown when setup starts and after an entry of the wrong length; OK clears the display and
     * asks again for storage permission if it is still missing.
     */
    private fun showSetupHintDialog() {
        val context: Context = this.context!!
        val hintDialog: Dialog = 
        Dialog(context, R.style.ThemeDialog)
        hintDialog.setContentView(R.layout.dialog_setup_password_hint)
        hintDialog.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            hintDialog.dismiss()
            presenter.onClearPressed()
            if (!DeviceInfo.hasStoragePermission(hintDialog.context)) {
                requestStoragePermission()
            }
        }
        hintDialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun showPasswordReminder(password: String) {
        // 创建对话框
        val context: Context = this.context!!
        val reminderDialog: Dialog = 
        Dialog(context, R.style.ThemeDialog)
        reminderDialog.setContentView(R.layout.dialog_alert)
        reminderDialog.findViewById<TextView>(R.id.dialog_text_title).setText(R.string.important_title)
        // For "1234" this reads "Your password: '1234'", then "Press 1234% to enter photo vault".
        val textContent: String = "Your password: '" + password + 
            "'\n\nPress " + password + 
            "% to enter photo vault"
        reminderDialog.findViewById<TextView>(R.id.dialog_text_content).text = textContent
        val okButton: TextView = reminderDialog.findViewById<TextView>(R.id.dialog_btn_ok)
        okButton.setText(R.string.confirm)
        // The OK button ends setup: it clears the display, hides the info text, leaves setup mode
        // and arms fingerprint unlock.
        okButton.setOnClickListener {
            reminderDialog.dismiss()
            presenter.onClearPressed()
            // 隐藏提示文字
            val infoText: TextView? = this.view?.findViewById(R.id.textInfo)
            infoText?.visibility = View.GONE

            // Must come before setupFingerprint, which returns early while setup mode is on.
            this.setSetupPasswordMode(false)

            // 设置指纹验证
            this.setupFingerprint()
            // Started here directly because onResume has already run for this screen.
            this.fingerprintHelper?.authenticate()
        }
        // 显示对话框
        reminderDialog.show()
    }

    fun isSetupPasswordMode(): Boolean {
        return this.setupMode
    }

    /**
     * Only the flag changes; it takes effect at the next click, while the views set up in
     * onActivityCreated stay as they were.
     */
    fun setSetupPasswordMode(mode: Boolean) {
        this.setupMode = mode
    }

    // 权限处理
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Logger.log("onRequestPermissionsResult $requestCode  ${grantResults.size}")
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // In setup mode a grant only creates the vault directory; the pending % press is not
            // replayed.
            if (this.setupMode) {
                FileUtils.getVaultDir().mkdirs()
                return
            }
            // When the permission is granted, the input that triggered the request is checked now.
            // On denial, % falls back to its calculator meaning.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The display was not cleared when permission was requested, so the entry that
                // triggered the request is checked now.
                if (DeviceInfo.isPasswordCorrect(presenter.parseInput().toPlainString())) {
                    openVaultMain()
                } else {
                    presenter.onPercentPressed()
                }
            } else {
                presenter.onPercentPressed()
            }
        }
    }

    // 生命周期方法
    override fun onResume() {
        // Restarts fingerprint listening each time the screen comes back; onPause cancels it, so
        // the sensor is only used while this screen is in the foreground.
        super.onResume()
        val startTime: Long = System.currentTimeMillis()
        this.fingerprintHelper?.authenticate()
        Logger.log("onResume: " + (System.currentTimeMillis() - startTime))
    }

    override fun onPause() {
        super.onPause()
        this.fingerprintHelper?.cancel()
    }

    // 活动创建
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        
        // 设置数字键盘监听
        val calculatorPad: NumberPadLayout = requireView().findViewById<NumberPadLayout>(R.id.calculatorPad)
        // Every view returned by KeyboardUtils.getChildren gets this fragment as its click
        // listener, so new keys need a branch in onClick.
        for (child in KeyboardUtils.getChildren(calculatorPad)) {
            child.setOnClickListener(this)
        }
        
        // 设置%键长按
        calculatorPad.findViewById<View>(R.id.operatorPercent).setOnLongClickListener(View.OnLongClickListener { v -> this.onPercentLongPress(v) })
        
        // 设置初始化模式
        if (this.setupMode) {
            requireView().findViewById<TextView>(R.id.textInfo).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnAlert).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnAlert).setOnClickListener { v -> this.onAlertClick(v) }
            this.showSetupHintDialog()
        }
    }

    // Activity结果处理
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are not handled here.
        if (requestCode == REQUEST_EMAIL_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // Only a non-null email from the account is saved as the recovery email. Every
                    // failure path shows the same email_setup_failed toast.
                    val account: GoogleSignInAccount? = task.getResult(ApiException::class.java)
                    Logger.log("name:${account?.displayName} email:${account?.email} id:${account?.id}")
                    val email: String? = account?.email
                    if (email != null) {
                        RecoveryEmailStore.saveRecoveryEmail(email)
                    } else {
                        Toast.makeText(requireContext(), R.string.email_setup_failed, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: ApiException) {
                    Logger.log(e.localizedMessage)
                    Toast.makeText(requireContext(), R.string.email_setup_failed, Toast.LENGTH_SHORT).show()
                }
            } else {
                Logger.log("result code $resultCode")
                Toast.makeText(requireContext(), R.string.email_setup_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // 创建时的设置
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the stored-password state before setupFingerprint, which skips all work in setup
        // mode; the helper needs only the context, so no view is needed yet.
        this.setupMode = !DeviceInfo.isPasswordSet()
        Logger.log("isSetupPasswordMode = $setupMode")

        // 设置指纹验证
        setupFingerprint()
    }

    // 视图创建
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_cal, container, false)
    }

    // 点击事件处理
    override fun onClick(view: View?) {
        // 处理数字键点击
        if (this.setupMode) {
            // In setup mode only digits, % and AC respond; the other operators, dot, sign and
            // equals do nothing.
            when (view?.id) {
                R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4,
                R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9 -> {
                    // The digit comes from the button's text, for example "7" becomes 7, so each
                    // digit button must show a single integer.
                    presenter.onDigitPressed((view as TextView).text.toString().toInt())
                }
                R.id.operatorPercent -> submitPassword()
                R.id.operatorAC -> presenter.onClearPressed()
            }
        } else {
            when (view?.id) {
                R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4,
                R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9 -> {
                    presenter.onDigitPressed((view as TextView).text.toString().toInt())
                }
                R.id.operatorPlus -> presenter.onOperatorPressed(Operator.PLUS)
                R.id.operatorDivide -> presenter.onOperatorPressed(Operator.DIVIDE)
                R.id.operatorMinus -> presenter.onOperatorPressed(Operator.MINUS)
                R.id.operatorMultiply -> presenter.onOperatorPressed(Operator.MULTIPLY)
                R.id.digitDot -> presenter.onDecimalPressed()
                R.id.operatorAC -> presenter.onClearPressed()
                R.id.operatorEquals -> presenter.onEqualsPressed()
                R.id.operatorPN -> presenter.onToggleSignPressed()
                R.id.operatorPercent -> {
                    // Same permission-first order as submitPassword; after a grant,
                    // onRequestPermissionsResult completes this check.
                    val context: Context = this.context!!
                    if (!DeviceInfo.hasStoragePermission(context)) {
                        requestStoragePermission()
                        return
                    }
                    val inputText: String = presenter.parseInput().toPlainString()
                    if (DeviceInfo.isPasswordCorrect(inputText)) {
                        openVaultMain()
                    } else {
                        // Error hints are on unless the show_error_hint preference is set to
                        // false.
                        if (PrefsStore.get(requireContext(), "show_error_hint", true)) {
                            Logger.logWithTag("password", "decimals: " + presenter.parseInput().decimalCount() + " " + wrongAttempts)
                            // Short-circuit order matters: wrongAttempts grows only for entries
                            // whose value prints as 4 characters and that have no decimals. The
                            // hint toast shows from the fourth such miss on. The counter is never
                            // reset here.
                            if (presenter.parseInput().value().toString().length == 4 && 
                                presenter.parseInput().decimalCount() == 0 && 
                                ++wrongAttempts >= 4) {
                                Toast.makeText(requireContext(), R.string.error_hint, Toast.LENGTH_LONG).show()
                            }
                        }
                        // A wrong entry becomes an ordinary percent operation, so the screen keeps
                        // working as a calculator.
                        presenter.onPercentPressed()
                    }
                }
            }
        }

        // Runs after every click in both modes. The presenter may have just pressed an operator
        // button, and this loop releases the other three.
        val operatorButtons: Array<DigitOperatorButton?> = arrayOf(
            requireView().findViewById<DigitOperatorButton>(R.id.operatorDivide),
            requireView().findViewById<DigitOperatorButton>(R.id.operatorMinus),
            requireView().findViewById<DigitOperatorButton>(R.id.operatorMultiply),
            requireView().findViewById<DigitOperatorButton>(R.id.operatorPlus)
        )
        for (buttonView in operatorButtons) {
            // The clicked button is skipped so its pressed state survives, and an AC click skips
            // the loop entirely. For example, after + then 5, the + button is released by the 5
            // click.
            if (buttonView != view && view != requireView().findViewById<View>(R.id.operatorAC)) {
                buttonView?.animateRelease()
            }
        }
    }
}
