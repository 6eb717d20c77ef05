/*
 * Hosts the video picker: it first shows the bucket list, then swaps in VideoPickerFragment for
 * one bucket when BucketAdapter calls openVideoFragment. The check-all button acts on the fragment
 * remembered in currentFragment, and the fragment can change its icon and visibility through
 * updateCheckAllIcon, showCheckAll and hideCheckAll. The folder_id extra is passed on to each
 * opened bucket fragment.
 */
package brariria.calculator.photo.vault.modules.video.picker

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import app.databinding.ViewIds
import app.base.BaseActivity
import app.common.KeyboardUtils
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.video.gallery.LocalVideoData

class VideoPickerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_picker)
        // The folder_id extra is required; starting the activity without it throws here.
        val folderId = intent.getStringExtra("folder_id")!!

        val fragment = VideoPickerBucketFragment()
        // The bucket list is added, not replaced, and is not on the back stack, so it stays as the
        // base screen.
        supportFragmentManager.commit {
            add(R.id.content, fragment, "VideoPickerBucketFragment")
        }

        findViewById<ImageView>(ViewIds.btnBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(ViewIds.btnCheckAll).setOnClickListener {
            // Does nothing until a bucket has been opened, since currentFragment is null before
            // that.
            currentFragment?.toggleSelectAll()
        }
    }


    fun openVideoFragment(data: ArrayList<LocalVideoData>) {
        val fragment = VideoPickerFragment()
        currentFragment = fragment
        val bundle = Bundle().apply {
            // The bucket's videos go in as Parcelables under "data", relying on LocalVideoData's
            // parcel support.
            putParcelableArrayList("data", data)
            putString("folder_id", intent.getStringExtra("folder_id"))
        }
        fragment.arguments = bundle
        supportFragmentManager.commit {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            replace(R.id.content, fragment, "VideoPickerFragment")
            // Adding to the back stack lets Back return from the bucket's videos to the bucket
            // list.
            addToBackStack(null)
        }
    }

    private var currentFragment: VideoPickerFragment? = null

    fun updateCheckAllIcon(isAllSelected: Boolean) {
        // Each of these helpers looks the button up again rather than holding a reference.
        val image = findViewById<ImageView>(ViewIds.btnCheckAll)
        image.setImageResource(
            if (isAllSelected) {
            R.mipmap.ic_checkbox_multiple_marked_outline_white_24dp
        } else {
            R.mipmap.ic_checkbox_multiple_blank_outline_white_24dp
        })
    }

    fun showCheckAll() {
        val image = findViewById<ImageView>(ViewIds.btnCheckAll)
        KeyboardUtils.show(image)
    }

    fun hideCheckAll() {
        val image = findViewById<ImageView>(ViewIds.btnCheckAll)
        KeyboardUtils.hide(image)
    }
}
