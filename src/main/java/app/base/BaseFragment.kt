package app.base

abstract class BaseFragment : androidx.fragment.app.d()
