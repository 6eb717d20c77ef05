/*
 * Stores and checks the vault password as an MD5 hex string and picks the storage by API level.
 * From Android 11 (API 30) the hash is kept in the "vault_password" preference; below that it is
 * the first line of passwordFile. Each read, write and clear calls usesScopedStorage to choose
 * between the two. checkPassword hashes its input with md5Hex and compares the result to the
 * stored text, and findPinByHash recovers a PIN by trying every four-digit candidate. DeviceInfo
 * re-exports these under other names.
 */
package app.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import brariria.calculator.photo.vault.app.AppContextHolder

import java.io.BufferedReader
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.security.MessageDigest

fun hasStoragePermission(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}

fun checkPassword(password: String): Boolean {
    val pwd = md5Hex(password)
    return if (usesScopedStorage()) {
        // Any read error, including a missing file, is logged and treated as a wrong password.
        readPasswordFromPrefs() == pwd
    } else {
        try {
            BufferedReader(FileReader(passwordFile)).use { it.readLine() == pwd }
        } catch (e: IOException) {
            logWithTag("password", e.toString())
            false
        }
    }
}

fun clearPassword() {
    if (usesScopedStorage()) {
        // hasSavedPassword reads an empty string as no password.
        AppContextHolder.appContext().putPrefs("vault_password" to "")
    } else if (passwordFile.exists()) {
        try {
            passwordFile.delete()
        } catch (e: Exception) {
        }
    }
}

/**
 * Hashes every value from 1000 to 9999 with md5Hex and returns the first match; if none matches,
 * the loop ends at 10000 and "10000" is returned.
 */
fun findPinByHash(passwordMd5: String): String {
    var i = 1000
    while (i < 10000) {
        val md5 = md5Hex(i.toString())
        if (md5 == passwordMd5) {
            break
        }
        i++
    }
    return i.toString()
}

/**
 * Returns the stored hash, not the plain password; a missing, empty or unreadable file gives "".
 */
fun getSavedPassword(): String {
    return if (usesScopedStorage()) {
        readPasswordFromPrefs()
    } else {
        try {
            BufferedReader(FileReader(passwordFile)).use {
                val savedPassword: String = it.readLine() ?: ""
                savedPassword
            }
        } catch (e: IOException) {
            ""
        }
    }
}

private fun readPasswordFromPrefs(): String {
    return AppContextHolder.appContext().getPref("vault_password", "")
}

fun usesScopedStorage(): Boolean = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

/** Devices older than the app's minSdk (21). */
fun isLegacyDevice(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP

fun hasSavedPassword(): Boolean {
    return if (usesScopedStorage()) {
        readPasswordFromPrefs().isNotEmpty()
    } else {
        passwordFile.exists()
    }
}

fun md5Hex(s: String): String {
    val module = MessageDigest.getInstance("MD5")
    module.update(s.toByteArray())
    val digest = module.digest()
    val hexString = StringBuilder()
    for (i in digest.indices) {
        // Masking with 0xFF turns a signed byte such as -1 into 255, which is written as "ff".
        hexString.append(Integer.toHexString(0xFF and digest[i].toInt()))
    }
    return hexString.toString()
}

fun savePassword(password: String) {
    log("save password")
    val md5 = md5Hex(password)
    if (usesScopedStorage()) {
        AppContextHolder.appContext().putPrefs("vault_password" to md5)
        return
    }
    try {
        if (!vaultDir.exists()) {
            // The directory is created first so that the FileWriter can open passwordFile; write
            // errors are ignored.
            vaultDir.mkdirs()
        }
        PrintWriter(FileWriter(passwordFile)).use { it.println(md5) }
    } catch (e: Exception) {
    }
}

object DeviceInfo {
    fun hasStoragePermission(context: Context) = app.common.hasStoragePermission(context)

    fun isPasswordCorrect(password: String) = checkPassword(password)

    fun isPasswordSet() = hasSavedPassword()

    fun isScopedStorage() = usesScopedStorage()

    fun isLegacyDevice() = app.common.isLegacyDevice()

    fun savePassword(password: String) = app.common.savePassword(password)

    fun clearPassword() = app.common.clearPassword()

    fun getSavedPassword() = app.common.getSavedPassword()

    fun findPinByHash(passwordMd5: String) = app.common.findPinByHash(passwordMd5)
}
