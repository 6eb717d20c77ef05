/*
 * Stores one recovery email address in one of two places, chosen by storage mode. With scoped
 * storage it lives in PrefsStore under "vault_recovery_email"; otherwise it is the first line of
 * the email file in the vault directory. Load and save make the same isScopedStorage check, so a
 * value saved in one mode is read back only in that mode.
 */
package brariria.calculator.photo.vault.modules.forget

import brariria.calculator.photo.vault.app.AppContextHolder

import app.common.DeviceInfo
import app.common.FileUtils
import app.common.PrefsStore

import java.io.BufferedReader
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter

object RecoveryEmailStore {

    fun loadRecoveryEmail(): String {
        return if (DeviceInfo.isScopedStorage()) {
            PrefsStore.get(AppContextHolder.getAppContext(), "vault_recovery_email", "")
        } else {
            // A missing, unreadable or empty file yields "", the same as no email being set.
            try {
                // Only the first line is read and trimmed, so the newline that saveRecoveryEmail
                // writes is dropped again.
                BufferedReader(FileReader(FileUtils.getEmailFile())).use { reader ->
                    reader.readLine()?.trim() ?: ""
                }
            } catch (e: IOException) {
                ""
            }
        }
    }

    /** False when the email file could not be written. */
    fun saveRecoveryEmail(mailAddress: String): Boolean {
        if (DeviceInfo.isScopedStorage()) {
            // This branch has no failure case, so it always reaches the final return true.
            PrefsStore.put(AppContextHolder.getAppContext(), "vault_recovery_email" to mailAddress)
        } else {
            try {
                // The vault directory is created first because FileWriter does not create missing
                // parent folders.
                if (!FileUtils.getVaultDir().exists()) {
                    FileUtils.getVaultDir().mkdirs()
                }
                PrintWriter(FileWriter(FileUtils.getEmailFile())).use { writer ->
                    writer.println(mailAddress)
                }
            } catch (e: Exception) {
                return false
            }
        }
        return true
    }
}
