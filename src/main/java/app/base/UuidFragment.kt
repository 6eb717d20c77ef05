/*
 * A Fragment base that gives each instance a new random fragmentId and disposes its Rx
 * subscriptions in onDestroy.
 */
package app.base

import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable

import java.util.UUID

abstract class UuidFragment : Fragment() {
    protected val disposables: CompositeDisposable = CompositeDisposable()

    // random id that identifies this fragment instance
    open val fragmentId: String = UUID.randomUUID().toString()

    override fun onDestroy() {
        super.onDestroy()
        // A disposed CompositeDisposable disposes anything added later at once.
        disposables.dispose()
    }

}
