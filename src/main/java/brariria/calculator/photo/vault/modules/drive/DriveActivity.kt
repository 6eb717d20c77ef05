/*
 * Shows the Drive screen by inflating activity_drive, with no other behaviour of its own.
 */
package brariria.calculator.photo.vault.modules.drive

import android.os.Bundle
import app.base.BaseActivity
import brariria.calculator.photo.vault.R

class DriveActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drive)
    }
}
