/*
 * Encrypts the photos passed in the "data" extra into the folder given by "folder_id", showing
 * each photo and a counter while it works. startEncryption runs a Flowable on an io thread. For
 * each photo in order, it emits the index and then encrypts the photo, inserts a Photo record and
 * deletes the original media file. Each emitted index reaches showProgress on the main thread, and
 * onDestroy disposes the subscription.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseActivity
import app.common.FileUtils
import app.common.ImageLoadUtils
import app.common.KeyboardUtils
import app.common.Logger
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Photo
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PhotoEncryptActivity : BaseActivity() {


    private var photoList: ArrayList<LocalPhotoData>? = null

    private var folderId: String? = null
    private var encryption: Disposable? = null
    private val image: ImageView get() = findViewById(R.id.image)
    private val progressText: TextView get() = findViewById(R.id.progressText)

    private fun startEncryption() {
        // BUFFER keeps every emitted index until the main thread takes it, so no progress step is
        // dropped.
        encryption = Flowable.create<Int>({ e ->
            photoList?.forEachIndexed { index: Int, it: LocalPhotoData ->
                e.onNext(index)
                encryptPhotoWithDelay(it)
            }
            e.onComplete()
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showProgress(it)
            }, { Logger.logThrowable(it) }, {
                onEncryptFinished()
            })

    }

    private fun onEncryptFinished() {
        Logger.log("encrypt finished.")
    }

    @SuppressLint("SetTextI18n")
    private fun showProgress(index: Int) {
        // Leaves the screen unchanged when no list was passed in.
        val photoData = photoList?.get(index) ?: return
        // For example, index 2 of 10 photos reads "3/10".
        progressText.text = "${index + 1}/${photoList!!.size}"
        ImageLoadUtils.loadImageSized(image, photoData.path, image.width)
    }


    private fun encryptPhotoWithDelay(photoData: LocalPhotoData) {
        val now = System.currentTimeMillis()
        // The callback is empty, so nothing here waits for the delete to finish.
        saveEncryptedPhoto(photoData) {}
        // keep each photo on screen for at least 200 ms
        KeyboardUtils.pause(200 - (System.currentTimeMillis() - now))
    }


    private fun saveEncryptedPhoto(photoData: LocalPhotoData, callback: () -> Unit) {
        // A photo without a file path is skipped, and nothing is saved for it.
        if (photoData.path == null) return
        val encrypted = FileUtils.encryptPhoto(this, photoData.path)
        // The record is inserted and the original deleted only when encryption returns a result,
        // so a failed encryption leaves the original file in place.
        if (encrypted != null) {
            val photo = Photo(
                photoData.name,
                photoData.bucketName,
                photoData.path,
                encrypted,
                null,
                folderId
            )
            DatabaseHolder.photoDao.insert(photo)
            FileUtils.deleteMediaFile(this, photoData.path, callback)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_encrypt)
        photoList = intent.getParcelableArrayListExtra("data")
        folderId = intent.getStringExtra("folder_id")
        Logger.log("${photoList == null}  ${photoList?.size}")
        startEncryption()
        // Draws the first photo right away instead of waiting for the first index to arrive from
        // the background.
        showProgress(0)
    }

    // Stops the encryption with the screen, so it no longer touches the destroyed views.
    override fun onDestroy() {
        super.onDestroy()
        encryption?.dispose()
    }
}
