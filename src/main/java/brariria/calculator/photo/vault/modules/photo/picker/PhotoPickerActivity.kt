/*
 * Hosts the picker. It starts with PhotoBucketFragment in R.id.content, and showPhotoFragment
 * replaces that with a PhotoPickerFragment for the tapped bucket. The replacement goes on the back
 * stack, so Back returns to the bucket list. The "folder_id" extra this activity was started with
 * is passed on to that fragment. The check-all button forwards to the current photo fragment, and
 * the hide, show and icon methods let other code change the button.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentTransaction
import app.base.BaseActivity
import app.common.KeyboardUtils.hide
import app.common.KeyboardUtils.show
import brariria.calculator.photo.vault.R

class PhotoPickerActivity : BaseActivity() {
    private val bucketFragment by lazy {
        PhotoBucketFragment()
    }
    /**
     * Holds the most recently shown photo fragment and stays set after Back returns to the bucket
     * list.
     */
    private var photoFragment: PhotoPickerFragment? = null
    private val btnBack: View get() = findViewById(R.id.btnBack)
    private val btnCheckAll: ImageView get() = findViewById(R.id.btnCheckAll)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_picker)
        supportFragmentManager.beginTransaction().apply {
            add(R.id.content, bucketFragment, "PhotoPickerBucketFragment")
        }.commit()
        btnBack.setOnClickListener {
            finish()
        }
        btnCheckAll.setOnClickListener {
            // Does nothing before any bucket has been opened.
            photoFragment?.toggleSelectAll()
        }
    }

    fun showPhotoFragment(data: ArrayList<LocalPhotoData>) {
        photoFragment = PhotoPickerFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("data", data)
                // Null if the activity was started without this extra.
                putString("folder_id", intent.getStringExtra("folder_id"))
            }
        }
        supportFragmentManager.beginTransaction().apply {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            replace(R.id.content, photoFragment as PhotoPickerFragment, "PhotoPickerFragment")
            addToBackStack(null)
        }.commit()
    }

    fun hideCheckAllButton() {
        hide(btnCheckAll)
    }

    fun showCheckAllButton() {
        show(btnCheckAll)
    }

    fun updateCheckAllIcon(isAllSelected: Boolean) {
        // Shows the marked icon when everything is selected and the blank icon otherwise.
        btnCheckAll.setImageResource(if (isAllSelected) R.mipmap.ic_checkbox_multiple_marked_outline_white_24dp else R.mipmap.ic_checkbox_multiple_blank_outline_white_24dp)
    }
}
