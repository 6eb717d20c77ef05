/*
 * A DialogFragment base that disposes every subscription added to disposables when the fragment is
 * destroyed.
 */
package app.base

import io.reactivex.disposables.CompositeDisposable

abstract class DisposableFragment : androidx.fragment.app.DialogFragment() {
    protected val disposables: CompositeDisposable = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }
}
