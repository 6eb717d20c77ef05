/*
 * Plays files stored by the vault by wrapping a plain FileDataSource. open, close and the URI pass
 * straight through, and read reverses the byte encoding in place before ExoPlayer's extractors see
 * the data.
 */
package brariria.calculator.photo.vault.modules.video.player

import android.net.Uri

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.TransferListener

class DecryptingDataSource : DataSource {

    private val fileDataSource = FileDataSource()


    override fun open(dataSpec: DataSpec): Long {
        return fileDataSource.open(dataSpec)
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        val length = fileDataSource.read(buffer, offset, readLength)
        // Decode every byte just read by decrementing it
        (offset until (offset + length)).forEach {
            buffer[it] = buffer[it].dec()
        }
        return length
    }

    override fun getUri(): Uri {
        return fileDataSource.uri!!
    }

    override fun close() {
        fileDataSource.close()
    }

    override fun addTransferListener(transferListener: TransferListener) {

    }
}
