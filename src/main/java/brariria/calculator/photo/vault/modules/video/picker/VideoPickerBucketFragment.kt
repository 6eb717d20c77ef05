/*
 * Loads all external videos from MediaStore off the main thread, groups them by bucket id and
 * shows the groups in a BucketAdapter list. onActivityCreated sets up the RecyclerView, then
 * starts the load; the result is delivered on the main thread to setBucketData. The subscription
 * goes into disposables.
 */
package brariria.calculator.photo.vault.modules.video.picker

import android.os.Bundle
import android.provider.MediaStore.Video.Media
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ViewIds
import app.base.UuidFragment
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.video.gallery.LocalVideoData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VideoPickerBucketFragment : UuidFragment() {

    /**
     * Created on first use, so the same adapter is attached to the list and later receives the
     * loaded data.
     */
    private val adapter by lazy { BucketAdapter() }

    private fun setupRecyclerView() {
        // Needs the fragment's view to exist, which holds once onCreateView has returned.
        view!!.findViewById<RecyclerView>(ViewIds.bucketRecyclerView).adapter = adapter
        view!!.findViewById<RecyclerView>(ViewIds.bucketRecyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    private fun loadBuckets() {
        // Groups all external videos by their bucket id, newest first
        Single.create<HashMap<Int, ArrayList<LocalVideoData>>> { emitter ->
            val map = HashMap<Int, ArrayList<LocalVideoData>>()
            // Runs on an io thread; the fragment must still be attached here or the !! throws.
            val context = context!!
            context.contentResolver.query(
                Media.EXTERNAL_CONTENT_URI, arrayOf(
                    Media._ID,
                    Media.DISPLAY_NAME,
                    Media.BUCKET_DISPLAY_NAME,
                    Media.DATA,
                    Media.DURATION,
                    Media.BUCKET_ID
                ), null, null, Media.DATE_ADDED + " desc"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection order: 0 id, 1 display name, 2 bucket
                    // name, 3 data path, 4 duration, 5 bucket id.
                    val id = cursor.getLong(0)
                    val name = cursor.getString(1)
                    val bucketName = cursor.getString(2)
                    val path = cursor.getString(3)
                    val duration = cursor.getLong(4)
                    val data = LocalVideoData(
                        id,
                        name,
                        bucketName,
                        path,
                        duration
                    )
                    val bucketId = cursor.getInt(5)
                    // Appends to the bucket's existing list or starts a new one, so rows keep the
                    // date-added descending order inside each bucket.
                    val bucketData = map.get(bucketId) ?: ArrayList<LocalVideoData>()
                    bucketData.add(data)
                    map[bucketId] = bucketData
                }
            }
            // A null cursor from query skips the loop and emits an empty map, which yields an
            // empty bucket list.
            emitter.onSuccess(map)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { data ->
                adapter.setBucketData(data)
            }.let {
                // Kept in disposables so the pending load can be disposed with the fragment.
                disposables.add(it)
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter must be attached before loadBuckets so that the data it later receives is
        // displayed.
        setupRecyclerView()
        loadBuckets()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_picker_bucket, container, false)
    }


}
