/*
 * Hosts RecyclerPhotoFragment below a back button. The launching intent's extras, including the
 * "path" set by RecyclerActivity, are forwarded unchanged as the fragment's arguments.
 */
package brariria.calculator.photo.vault.modules.settings.recycler

import android.os.Bundle
import android.widget.ImageView

import app.databinding.ViewIds
import app.base.BaseActivity

import brariria.calculator.photo.vault.R

class RecyclerPhotoViewerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycler_photo_viewer)

        val photoFragment = RecyclerPhotoFragment()
        photoFragment.arguments = intent.extras
        // A recreated activity keeps the restored fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.content, photoFragment, "PhotoFragment")
            commit()
        }
        findViewById<ImageView>(ViewIds.btnBack).setOnClickListener {
            finish()
        }
    }
}
