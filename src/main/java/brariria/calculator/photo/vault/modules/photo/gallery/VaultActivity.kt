/*
 * Hosts the vault gallery screen as a GalleryFragment added under the tag "VaultFragment", and
 * logs a vault-open analytics event each time it is created.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import android.os.Bundle
import app.base.BaseActivity
import app.common.AdManager
import app.common.AnalyticsEvents

class VaultActivity : BaseActivity() {
    private var galleryFragment: GalleryFragment? = null
    /**
     * The fragment gets the back press first, and the activity handles it only when
     * consumeBackPress does not return true.
     */
    override fun onBackPressed() {
        if (galleryFragment?.consumeBackPress() == true) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps the fragment the fragment manager restored.
        galleryFragment = supportFragmentManager.findFragmentByTag("VaultFragment") as GalleryFragment?
        if (galleryFragment == null) {
            val fragment = GalleryFragment()
            // The launching intent's extras become the fragment's arguments.
            fragment.arguments = intent.extras
            galleryFragment = fragment
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(android.R.id.content, fragment, "VaultFragment")
            transaction.commit()
        }
        AdManager.logEvent(applicationContext, AnalyticsEvents.accessor.photoVaultOpenEvent)
    }
}
