/*
 * Shows the signed-in user's saved addresses in a swipeable list, either for managing them (delete
 * through an edit mode toggled from the options menu, add or edit through AddressModifyFragment)
 * or, when selectMode is set, for picking one and returning it to the previous screen. The
 * addresses list is a single instance shared with the adapter and kept in step with the user
 * manager's cache; server queries, deletions and returned results all refill it in place and then
 * refresh the adapter, empty view and menu. onCreateView must find the add button and refresh
 * layout, load the cached addresses, and only then build the views. The first instance ever
 * created queries the server; later instances reuse the cache.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.SizeUtils
import com.daimajia.swipe.SwipeLayout
import com.ixlenor.falibrary.analysis.TEventIndex
import com.ixlenor.falibrary.anim.MoAnimator
import com.ixlenor.falibrary.entry.user.UserAddress
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.parse.request.AddressListResponse
import com.ixlenor.falibrary.web.parse.request.DeleteAddressRequest
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons

import app.session.ServiceLocator
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder

import wellatra.com.kfashiontiy.extra.findButton
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.setAddressModify
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setSelectAddress
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.getScreenHeight
import wellatra.com.kfashiontiy.extra.applyRefreshColors
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createActionIconWithDefaults
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.styleEmptyView
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.utils.TiyUtils
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView

/**
 * 地址列表页
 */
class AddressListFragment : BaseFragment() {

    lateinit var mSwipyRefreshLayout: SwipeRefreshLayout

    lateinit var mRecylerView: RecyclerView

    lateinit var addBtn: Button

    /**
     * Fixed for the fragment's lifetime once set; it switches the title, hides the menu and the
     * arrows, disables swiping, and makes a tap return the address instead of opening the editor.
     */
    var selectMode: Boolean = false
    /**
     * Add and edit use distinct request codes, but onFragmentResult handles both results the same
     * way.
     */
    private var addRequestCode: Int = 201
    private var editRequestCode: Int = 202

    /**
     * The adapter receives this exact instance, so updates clear and refill it; assigning a new
     * list after initRecyclerView would leave the adapter showing the old one.
     */
    var addresses: MutableList<UserAddress> = mutableListOf()
    var emptyView: MoEmptyView? = null
    private var editMode: Boolean = false

    /**
     * Holds the id of the address with the newest defaltTimeStamp, and is empty when there are no
     * addresses; the adapter compares it case-insensitively to decide which row shows the default
     * badge.
     */
    private var selectedAddressId: String = ""

    var adapter: AddressAdapter? = null

    private fun updateTitle() {
        initToolBarById(titleId = if (selectMode) R.string.y_select else R.string.y_address,
                showBack = true)
    }

    /**
     * Runs on every updateEmptyView call, and the translated title and message are applied
     * asynchronously in the cache callback, looked up by their untranslated strings.
     */
    private fun initEmptyView() {
        emptyView = findView(R.id.base_empty)
        emptyView = styleEmptyView(emptyView)
        val title = getStringById(R.string.y_empty)
        val msg = getStringById(R.string.user_hint_address_add)
        TranslationCaches.getSmallCache().translate(listOf(title, msg)) {
            emptyView?.apply {
                setImage(this@AddressListFragment.createIcon(Ionicons.Icon.ion_android_sad, 60,
                        this@AddressListFragment.getFragmentColor(R.color.y_view_ripper)))
                setTitle(it[title])
                setMsg(it[msg])
            }
        }
    }

    fun updateEmptyView() {
        initEmptyView()
        if (addresses.isEmpty()) {
            emptyView?.showDefault()
        } else {
            emptyView?.hide()
        }
    }

    /**
     * Rebuilding the menu flips its label between delete and done and animates the add button; the
     * adapter refresh shows or hides the warning icon on each row.
     */
    private fun toggleEditMode() {
        editMode = !editMode
        if (editMode) {
            TEventIndex.user_address_edit.commit(activity)
        }
        androidx.core.app.ActivityCompat.invalidateOptionsMenu(activity)
        adapter?.notifyDataSetChanged()
    }

    private fun deleteAddress(address: UserAddress) {
        // If the token check fails, it receives a retry of this same deletion and nothing else
        // happens here.
        if (isTokenPeriodInvalid { deleteAddress(address) }) {
            return
        }
        showDefaultProgress(this)
        val deleteAddressRequest = DeleteAddressRequest(address.addressId)
        context?.let {
            CardApi.deleteAddress(it, deleteAddressRequest, ResultCallback<BaseResponse<*>> { response ->
                if (!isAttached()) {
                    return@ResultCallback
                }
                if (response.success) {
                    // 统计
                    TEventIndex.user_address_delete.commit(this@AddressListFragment.activity)
                    showTranslatedToast(getStringById(R.string.toast_order_delete_succ))
                    // The address is removed from the manager's cache and from the local list by
                    // the same object, so the object must be one held in both lists.
                    ServiceLocator.getUserManager().removeAddress(address)
                    addresses.remove(address)
                    adapter?.notifyDataSetChanged()
                    updateEmptyView()
                    // With the last address gone the options menu has no item, so edit mode is
                    // switched off and the menu rebuilt.
                    if (addresses.isEmpty()) {
                        editMode = false
                        activity?.invalidateOptionsMenu()
                    }
                } else {
                    checkErrorResponse(response)
                }
                dismissProgress(this@AddressListFragment)
            })
        }
    }

    fun initViews() {
        addBtn.setOnClickAvoidRepeat {
            startForResult(AddressModifyFragment.newAddInstance(), addRequestCode)
        }
        // The refresh listener passes true, so a pull-to-refresh relies on the swipe spinner
        // instead of the progress dialog.
        initRecyclerView()
        applyRefreshColors(mSwipyRefreshLayout)
        mSwipyRefreshLayout.setOnRefreshListener {
            queryFromServer(true)
        }
        // initialLoaded is static, so only the first instance in the process fetches from the
        // server; later instances show the cached addresses from loadAddresses and only update the
        // empty view.
        if (!initialLoaded) {
            initialLoaded = true
            mSwipyRefreshLayout.isRefreshing = true
            queryFromServer(true)
        } else {
            updateEmptyView()
        }
    }

    fun initRecyclerView() {
        mRecylerView = findView(R.id.address_list_recylerview)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mRecylerView.layoutManager = layoutManager
        adapter = AddressAdapter(this, context, R.layout.f_address_list_item, addresses)
        mRecylerView.adapter = adapter
    }

    /**
     * Sorts the shared list in place by defaltTimeStamp, newest first, so it also reorders the
     * rows; timestamps [5, 9, 2] become [9, 5, 2] and the id of the 9 entry is returned. Returns
     * an empty string when the list is empty.
     */
    private fun getDefaultAddressId(): String {
        if (addresses.isNotEmpty()) {
            if (addresses.size > 1) {
                addresses.sortByDescending { it.defaltTimeStamp }
            }
            return addresses[0].addressId
        }
        return ""
    }

    /**
     * Binds each address row and routes its taps back into the fragment, reading its selectMode,
     * editMode and selectedAddressId on every bind.
     */
    class AddressAdapter(private val fragment: AddressListFragment,
                         context: Context?,
                         layoutId: Int,
                         datas: List<UserAddress>)
        : CommonAdapter<UserAddress>(context, layoutId, datas) {
        override fun convert(holder: ViewHolder, address: UserAddress, position: Int) {
            val swipeLayout = holder.getView<SwipeLayout>(R.id.address_item)

            // 姓名
            holder.setText(R.id.address_item_name, TiyUtils.normalizeAndCapitalize(address.userFullName))
            // 地址
            holder.setText(R.id.address_item_address, address.toAddressString())
            // 电话
            val phone = if (address.countryPhoneCode.isNotEmpty()) "+${address.countryPhoneCode} ${address.userPhoneNumber}"
            else address.userPhoneNumber
            holder.setText(R.id.address_item_phone, phone)
            holder.getView<TextView>(R.id.address_item_phone).run {
                val iconDrawable = fragment.createActionIconWithDefaults(Ionicons.Icon.ion_android_call,
                        fragment.getFragmentColor(R.color.y_text_normal),
                        9)
                setCompoundDrawables(iconDrawable, null, null, null)
                compoundDrawablePadding = SizeUtils.dp2px(8.0f)
            }
            // 选中
            holder.getView<TextView>(R.id.address_item_default).run {
                // Reset on every bind because rows are recycled; only the row whose id matches
                // selectedAddressId becomes visible again.
                visibility = View.GONE
                if (fragment.selectedAddressId.equals(address.addressId, true)) {
                    visibility = View.VISIBLE
                    compoundDrawablePadding = fragment.dpToPx(4.0f)
                    val drawable = fragment.createIcon(Ionicons.Icon.ion_record, 6,
                            fragment.getFragmentColor(R.color.colorPrimary))
                    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
            }
            // 箭头
            holder.getView<ImageView>(R.id.address_item_arrow).run {
                val drawable = fragment.createIcon(Ionicons.Icon.ion_ios_arrow_right, 12,
                        fragment.getFragmentColor(R.color.y_icon_lighter))
                setImageDrawable(drawable)
            }
            if (fragment.selectMode) {
                holder.getView<ImageView>(R.id.address_item_arrow).run {
                    visibility = View.GONE
                }
                // 选择地址界面不需要展开条目了
                swipeLayout.isSwipeEnabled = false
            }

            // In select mode the tap stores the address and closes with RESULT_OK. Otherwise an
            // open row closes, edit mode opens the row to reveal delete, and in any other case the
            // address is stored for AddressModifyFragment, which is opened for an edit result.
            swipeLayout.surfaceView.setOnClickAvoidRepeat {
                if (fragment.selectMode) {
                    // 选择模式,选择了之后返回上一页
                    fragment.context?.setSelectAddress(address)
                    fragment.setFragmentResult(Activity.RESULT_OK, Bundle())
                    fragment.popBackStackOrFinish()
                } else {
                    when {
                        swipeLayout.openStatus == SwipeLayout.Status.Open -> // 已经展开了
                            swipeLayout.close(true)
                        fragment.editMode -> // 编辑模式
                            swipeLayout.open(true)
                        else -> {
                            fragment.context?.setAddressModify(address)
                            fragment.startForResult(AddressModifyFragment.newEditInstance(), fragment.editRequestCode)
                        }
                    }
                }
            }
            swipeLayout.setClickToClose(true)

            // 移除按钮
            holder.getView<TextView>(R.id.address_item_delete).run {
                setOnClickAvoidRepeat {
                    fragment.deleteAddress(address)
                }
            }

            // 删除按钮
            holder.getView<ImageView>(R.id.address_item_warning).run {
                val drawable = fragment.createIcon(Ionicons.Icon.ion_minus_circled, 24,
                        fragment.getFragmentColor(R.color.colorWarning))
                setImageDrawable(drawable)
                visibility = if (fragment.editMode) View.VISIBLE else View.GONE
                setOnClickAvoidRepeat {
                    swipeLayout.open(true)
                }
            }
        }
    }

    /**
     * Showing makes the button visible before animating. Hiding starts a slide whose distance is
     * the screen height minus the button's current y, then sets the button to GONE.
     */
    private fun animateAddButton(isUp: Boolean) {
        if (isUp) {
            addBtn.visibility = View.VISIBLE
            MoAnimator.with(context, addBtn).apply {
                translationY(-addBtn.translationY)
                start()
            }
        } else {
            MoAnimator.with(context, addBtn).apply {
                translationY(this@AddressListFragment.getScreenHeight().toFloat() - addBtn.y)
                start()
            }
            addBtn.visibility = View.GONE
        }
    }

    /**
     * isSwipe suppresses the progress dialog because the refresh spinner is already showing; the
     * token retry calls with the default false, so the retry shows the dialog.
     */
    fun queryFromServer(isSwipe: Boolean = false) {
        if (isTokenPeriodInvalid { queryFromServer() }) {
            return
        }
        if (!isSwipe) {
            showDefaultProgress(this)
        }
        context?.let {
            CardApi.queryAddressList(it, ResultCallback<AddressListResponse> {
                if (!isAttached()) {
                    return@ResultCallback
                }
                // On success the shared list is refilled in place, the default id is recomputed,
                // and both the adapter and the user manager's cache get the new contents. The menu
                // is rebuilt because whether it shows an item depends on the list being empty.
                if (it.success) {
                    addresses.clear()
                    addresses.addAll(it.userAddressList)
                    selectedAddressId = getDefaultAddressId()
                    adapter?.notifyDataSetChanged()
                    ServiceLocator.getUserManager().setAddresses(addresses)
                    updateEmptyView()
                    androidx.core.app.ActivityCompat.invalidateOptionsMenu(activity)
                } else {
                    checkErrorResponse(it)
                }
                // Both indicators are cleared whether the request succeeded or not, as long as the
                // fragment is still attached.
                dismissProgress(this@AddressListFragment)
                mSwipyRefreshLayout.isRefreshing = false
            })
        }
    }

    /**
     * Replaces the list instance outright, which is only valid before initRecyclerView hands it to
     * the adapter, as onCreateView does; getDefaultAddressId then sorts it.
     */
    fun loadAddresses() {
        addresses = ServiceLocator.getUserManager().getAddresses()
        selectedAddressId = getDefaultAddressId()
    }

    /**
     * Select mode returns before any menu item is added or the add button is moved. Otherwise the
     * menu is cleared first so rebuilds never add a second item, and the add button is hidden
     * while in edit mode.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (selectMode) {
            // "选择地址"不需要此按钮
            return
        }
        // With no addresses there is nothing to delete, so the menu stays empty and the add button
        // is shown.
        if (addresses.isNotEmpty()) {
            menu.clear()
            menu.add(getStringById(if (editMode) R.string.y_done else R.string.y_delete))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            animateAddButton(!editMode)
        } else {
            animateAddButton(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = (inflater.inflate(R.layout.f_address_list, null))
        updateTitle()
        addBtn = findButton(R.id.address_add)
        mSwipyRefreshLayout = findView(R.id.swipyrefreshlayout)
        loadAddresses()
        initViews()
        return wrapRootView(rootView)
    }

    /**
     * Re-applies the title when the fragment becomes visible again.
     */
    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)
        if (!isHidden && context != null) {
            updateTitle()
        }
    }

    override fun onNavigationClick() {
        popBackStackOrFinish()
    }

    /**
     * The menu built here has at most one item, so each selection is treated as the edit-mode
     * toggle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        toggleEditMode()
        return super.onOptionsItemSelected(item)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A true isNeedReload flag in the result triggers a server refresh with the spinner;
            // otherwise the list is refilled from the user manager's cache.
            if (data?.getBoolean("isNeedReload", false) == true) {
                mSwipyRefreshLayout.isRefreshing = true
                queryFromServer(true)
            } else {
                // The adapter keeps this list, so it is refilled rather than replaced.
                val latest = ServiceLocator.getUserManager().getAddresses().toList()
                addresses.clear()
                addresses.addAll(latest)
                selectedAddressId = getDefaultAddressId()
                adapter?.notifyDataSetChanged()
                updateEmptyView()
            }
        }
    }

    companion object {
        private var initialLoaded = false

        /**
         * Sets the shared first-load flag, so other code can make the next instance fetch from the
         * server or skip that fetch.
         */
        fun reset(loaded: Boolean) {
            initialLoaded = loaded
        }
    }
}
