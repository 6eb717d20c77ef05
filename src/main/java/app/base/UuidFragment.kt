package app.base

import androidx.fragment.app.Fragment

import java.util.UUID

abstract class UuidFragment : Fragment() {
    private val disposables: k.a.s.a = k.a.s.a()

    // random id that identifies this fragment instance
    open val fragmentId: String = UUID.randomUUID().toString()

    override fun l0() {
        super.l0()
        disposables.d()
    }

    protected fun getDisposables(): k.a.s.a {
        return disposables
    }

}
