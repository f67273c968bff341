// Replacement for the maker's common library (com.xh.common), which no registry serves: the base
// application, activity and presenter, with only the members this app uses.
package com.xh.common.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import com.xh.common.util.PermissionReqManager
import com.xh.xhcore.common.base.XhBaseApplication

open class BusinessApp : XhBaseApplication() {

    protected lateinit var mContext: Context

    override fun onCreate() {
        super.onCreate()
        mContext = this
    }
}

open class BasePresenter<V> {

    var view: V? = null
        private set

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }
}

object AppManager {

    private val activities = ArrayList<Activity>()

    fun getAppManager() = this

    fun addActivity(activity: Activity) = activities.add(activity)

    fun removeActivity(activity: Activity) = activities.remove(activity)

    /** The most recently created activity that is still alive. */
    fun currentActivity(): Activity = activities.last()
}

abstract class BaseActivity<V, P : BasePresenter<V>> : Activity() {

    protected lateinit var presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getAppManager().addActivity(this)
        setContentView(getLayoutResId())
        presenter = initPresenter()
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
        initView()
    }

    override fun onDestroy() {
        presenter.detachView()
        AppManager.getAppManager().removeActivity(this)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionReqManager.onRequestPermissionsResult(requestCode, grantResults)
    }

    protected abstract fun getLayoutResId(): Int

    protected abstract fun initPresenter(): P

    abstract fun initView()

    fun generateFindViewById(id: Int): View = findViewById(id)

    open fun baseOnClick(view: View) {
    }
}
