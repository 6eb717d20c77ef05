/*
 * Lists the device's photo buckets. loadBuckets queries MediaStore for all external images, newest
 * first, and groups them into lists keyed by bucket id on an io thread. It then hands the map to
 * BucketAdapter on the main thread. onActivityCreated attaches the adapter before loading, and
 * onDestroyView disposes the subscription. Creating the fragment also asks InterstitialAdManager
 * to load an ad.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.InterstitialAdManager
import app.base.UuidFragment
import com.google.firebase.analytics.FirebaseAnalytics
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.AppContextHolder
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class PhotoBucketFragment : UuidFragment() {

    private val bucketAdapter = BucketAdapter()
    /**
     * Looked up on every access through requireView, so it can only be read while the fragment has
     * a view.
     */
    private val bucketRecyclerView: RecyclerView get() = requireView().findViewById(R.id.bucketRecyclerView)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InterstitialAdManager.loadAd()
    }


    // The view exists by now, so bucketRecyclerView can be used.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
        loadBuckets()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photo_picker_bucket, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the pending query subscription so its result never reaches the adapter of a
        // destroyed view.
        disposables.dispose()
    }

    private fun setupRecyclerView() {
        bucketRecyclerView.adapter = bucketAdapter
        bucketRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    private fun loadBuckets() {

        // Emits exactly once, with the map built so far, even if reading the cursor failed
        // partway.
        Single.create<HashMap<Int, ArrayList<LocalPhotoData>>> { emitter ->
            val photoDataMap = HashMap<Int, ArrayList<LocalPhotoData>>()
            val cr = context!!.contentResolver
            // The cursor reads below use indexes 0 to 4, so this order must stay as it is: id,
            // display name, bucket name, file path, bucket id.
            val projection = arrayOf(
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.BUCKET_ID
            )
            cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                "${MediaStore.Images.Media.DATE_ADDED} desc"
            )
                .use { cursor ->
                    try {
                        while (cursor?.moveToNext() == true) {
                            val data = LocalPhotoData(
                                cursor.getLong(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3)
                            )

                            // For example, two photos with bucket id 7 end up in one list under
                            // key 7, in query order.
                            val bucketId = cursor.getInt(4)
                            if (photoDataMap.containsKey(bucketId)) {
                                photoDataMap[bucketId]!!.add(data)
                            } else {
                                val list = ArrayList<LocalPhotoData>()
                                list.add(data)
                                photoDataMap[bucketId] = list
                            }

                        }
                    } catch (e: Exception) {

                        // An error while reading is recorded as an analytics event, and the
                        // partial map is still emitted below.
                        FirebaseAnalytics.getInstance(AppContextHolder.appContext).logEvent("PHOTO_PICKER_EXCEPTION", null)
                        e.printStackTrace()
                    }

                }
            emitter.onSuccess(photoDataMap)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { buckets -> bucketAdapter.setBuckets(buckets) }.addTo(disposables)
    }

}
