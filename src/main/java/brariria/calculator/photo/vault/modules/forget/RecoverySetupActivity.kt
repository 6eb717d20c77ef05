/*
 * Screen where the user sets or clears the recovery email kept by RecoveryEmailStore. The field is
 * filled from the stored value on create, and the done button validates and saves the typed
 * address. The load-default button runs Google Sign-In instead. On success the account's email is
 * saved and put in the field. The sign-in result comes back through onActivityResult, matched by
 * the request code CalFragment.REQUEST_EMAIL_CODE.
 */
package brariria.calculator.photo.vault.modules.forget

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.cal.CalFragment

import app.base.BaseActivity
import app.common.KeyboardUtils
import app.common.Logger
import app.databinding.ViewIds

class RecoverySetupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery_setup)

        findViewById<ImageView>(ViewIds.btnBack).setOnClickListener { finish() }
        findViewById<ImageView>(ViewIds.btnDone).setOnClickListener { saveEmail() }
        findViewById<Button>(ViewIds.btnLoadDefault).setOnClickListener { requestGoogleSignIn() }

        // The field is prefilled so an existing address can be edited; an unset email shows an
        // empty field.
        val current = RecoveryEmailStore.loadRecoveryEmail()
        findViewById<EditText>(ViewIds.editEmail).setText(current)
    }

    private fun saveEmail() {
        val input = findViewById<EditText>(ViewIds.editEmail).text.toString().trim()
        // An empty field clears the stored address instead of failing validation, and the screen
        // closes without checking the save result.
        if (input.isEmpty()) {
            // 输入为空时清空恢复邮箱
            RecoveryEmailStore.saveRecoveryEmail("")
            finish()
            return
        }
        // Checked against the platform EMAIL_ADDRESS pattern; on a mismatch the screen stays open
        // and the typed text is kept.
        val isValid = android.util.Patterns.EMAIL_ADDRESS.matcher(input).matches()
        if (!isValid) {
            KeyboardUtils.showToast(this, R.string.not_invalid_email)
            return
        }

        // A failed save keeps the screen open, so the address is not lost unnoticed.
        if (!RecoveryEmailStore.saveRecoveryEmail(input)) {
            KeyboardUtils.showToast(this, R.string.email_setup_failed)
            return
        }
        finish()
    }

    private fun requestGoogleSignIn() {
        // Asks for the account email, which onActivityResult reads, along with an ID token.
        val gso = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()

        val client = GoogleSignIn.getClient(this, gso)
        // The request code must match the check in onActivityResult.
        @Suppress("DEPRECATION")
        startActivityForResult(client.signInIntent, CalFragment.REQUEST_EMAIL_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CalFragment.REQUEST_EMAIL_CODE) {
            if (resultCode == RESULT_OK) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // getResult throws ApiException when sign-in failed, and the catch below turns
                    // that into the failure toast.
                    val account = task.getResult(ApiException::class.java)
                    Logger.log("name:${account?.displayName} email:${account?.email} id:${account?.id}")
                    val email = account?.email
                    // On success the address is saved and shown, but the screen stays open;
                    // tapping done then sends it through saveEmail's checks again.
                    if (email != null) {
                        RecoveryEmailStore.saveRecoveryEmail(email)
                        findViewById<EditText>(ViewIds.editEmail).setText(email)
                    } else {
                        Toast.makeText(this, R.string.email_setup_failed, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: ApiException) {
                    Logger.log(e.localizedMessage)
                    Toast.makeText(this, R.string.email_setup_failed, Toast.LENGTH_SHORT).show()
                }
            } else {
                // Non-OK results, such as a cancelled sign-in, end here with the failure toast.
                Logger.log("result code $resultCode")
                Toast.makeText(this, R.string.email_setup_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
