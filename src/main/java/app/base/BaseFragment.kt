package app.base

abstract class BaseFragment : androidx.fragment.app.FragmentActivity()

typealias BaseActivity = BaseFragment
