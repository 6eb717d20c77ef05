package app.base

abstract class DisposableFragment : androidx.fragment.app.c() {
    protected val disposables: k.a.s.a = k.a.s.a()

    override fun l0() {
        super.l0()
        disposables.d()
    }
}
