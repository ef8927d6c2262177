/*
 * Shows the user's bank cards in a swipeable list where a card can be picked, edited, added or
 * deleted. The cards list starts as the user manager's copy and is later refilled in place from
 * CardApi query results, so the adapter, which holds that same list, always sees the current
 * contents. After each change the adapter is notified, the user manager copy is updated and the
 * empty view is refreshed. The options menu flips deleteMode, which every row reads when it is
 * bound. Returning from the modify screen either reloads from the server or recopies the user
 * manager's list, depending on the isNeedReload flag.
 */
package wellatra.com.kfashiontiy.moudles.user.bankcard

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.daimajia.swipe.SwipeLayout
import com.ixlenor.falibrary.anim.MoAnimator
import com.ixlenor.falibrary.entry.user.BankCard
import com.ixlenor.falibrary.web.api.CardApi
import com.ixlenor.falibrary.web.bankcard.BankCardListResponse
import com.ixlenor.falibrary.web.bankcard.CardIdRequest
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons

import wellatra.com.kfashiontiy.extra.applyRefreshColors
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.dismissProgress
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.getScreenHeight
import wellatra.com.kfashiontiy.extra.getStringById
import wellatra.com.kfashiontiy.extra.isTokenPeriodInvalid
import wellatra.com.kfashiontiy.extra.setBankCardModify
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setSelectBankCard
import wellatra.com.kfashiontiy.extra.showDefaultProgress
import wellatra.com.kfashiontiy.extra.showTranslatedToast
import wellatra.com.kfashiontiy.extra.styleEmptyView
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import wellatra.com.kfashiontiy.translate.impls.TCacheTranslator
import wellatra.com.kfashiontiy.widgets.empty.MoEmptyView

import app.session.ServiceLocator
import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder

class BankCardListFragment: BaseFragment()  {
    /**
     * Both request codes go to startForResult, but onFragmentResult treats them alike and only
     * checks the result code and the reload flag.
     */
    private var addRequestCode: Int = 201
    private var editRequestCode: Int = 202
    private lateinit var cardlistRecyclerView: RecyclerView
    private lateinit var mAdapter: BankCardListAdapter
    private lateinit var addBankCardBtn: AppCompatButton
    /**
     * This same list object is handed to the adapter in initRecyclerView, so later updates use
     * clear, addAll and remove on it; assigning a new list after that point would leave the
     * adapter showing the old one.
     */
    var cards: MutableList<BankCard> = mutableListOf()
        private set
    /**
     * When true, rows hide the arrow and cannot be swiped, a tap returns the card as the result,
     * and onCreateOptionsMenu adds no menu item.
     */
    var pickMode = false
    /**
     * Read by each row when it is bound, so a change shows only after notifyDataSetChanged.
     */
    private var deleteMode = false
    var emptyView: MoEmptyView? = null
        private set
    /**
     * Set from the first card's id after each successful server query.
     */
    private var firstCardId = ""
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    companion object{
        /**
         * Held in the companion, so it is shared by every instance: only the first list created in
         * the process fetches from the server, and later ones show the local repository copy until
         * reset(false) is called.
         */
        private var listLoaded = false
        /**
         * Passing false makes the next list that builds its views fetch from the server; passing
         * true makes it use the local copy.
         */
        fun reset(yesOrNo: Boolean){
            listLoaded = yesOrNo
        }
    }

    /**
     * Inner class, so each bind reads the fragment's current pickMode and deleteMode and calls
     * back into the fragment for navigation and deletion.
     */
    inner class BankCardListAdapter(context: Context?, layoutId: Int, items: MutableList<BankCard>): CommonAdapter<BankCard>(context,layoutId,items) {
        override fun convert(holder: ViewHolder, bankCard: BankCard, i: Int) {
            val swipeLayout = holder.getView<SwipeLayout>(R.id.bank_card_item)
            holder.setText(R.id.bankcard_item_holder_name, bankCard.cardHolderName)
            // The label arrives through a translation callback, so the text is set when the
            // callback runs; the row reads as the translated label, " : ", then the card number.
            TranslationCaches.getSmallCache().translateText(getStringById(this@BankCardListFragment,
                R.string.hint_bankcard_cardnum)){
                holder.setText(R.id.bankcard_item_number, it+" : "+bankCard.cardNumber)
            }
            TranslationCaches.getSmallCache().translateText(getStringById(this@BankCardListFragment,
                R.string.hint_valid_period)){
                holder.setText(R.id.bankcard_item_valid_period, it+" : "+bankCard.cardValidPeriod)
            }
            holder.getView<ImageView>(R.id.bankcard_item_arrow).setImageDrawable(
                createIcon(this@BankCardListFragment, Ionicons.Icon.ion_ios_arrow_right, 12, getFragmentColor(this@BankCardListFragment, R.color.y_icon_lighter)))
            // Pick mode only turns the arrow and swipe off here.
            if(this@BankCardListFragment.pickMode){
                holder.getView<ImageView>(R.id.bankcard_item_arrow).visibility = View.GONE
                swipeLayout.isSwipeEnabled = false
            }
            // In pick mode the card is stored, RESULT_OK is set with an empty bundle and the
            // screen closes. Otherwise an open row is closed first; a closed row opens to reveal
            // its delete button in delete mode, or else the card is stored for the modify screen,
            // which is opened with editRequestCode.
            swipeLayout.surfaceView.setOnClickAvoidRepeat {
                if(this@BankCardListFragment.pickMode){
                    this@BankCardListFragment.context?.setSelectBankCard(bankCard)
                    this@BankCardListFragment.setFragmentResult(Activity.RESULT_OK, Bundle())
                    this@BankCardListFragment.popBackStackOrFinish()
                }else{
                    if(swipeLayout.openStatus == SwipeLayout.Status.Open){
                        swipeLayout.close(true)
                    }else{
                        if(this@BankCardListFragment.deleteMode){
                            swipeLayout.open(true)
                        }else{
                            this@BankCardListFragment.context?.setBankCardModify(bankCard)
                            this@BankCardListFragment.startForResult(BankCardModifyFragment.newInstance(), this@BankCardListFragment.editRequestCode)
                        }
                    }
                }
            }
            swipeLayout.setClickToClose(true)
            // The delete button is the swipe layout's hidden view; deletion happens only through
            // the server call below.
            holder.getView<TextView>(R.id.bankcard_item_delete).setOnClickAvoidRepeat {
                this@BankCardListFragment.deleteBankCardFromServer(bankCard)
            }
            val warningBtn = holder.getView<ImageView>(R.id.bankcard_item_warning)
            warningBtn.setImageDrawable(createIcon(this@BankCardListFragment, Ionicons.Icon.ion_minus_circled, 24, getFragmentColor(this@BankCardListFragment, R.color.colorWarning)))
            // The minus icon shows only in delete mode, and tapping it opens the row the same way
            // a tap on the row does.
            warningBtn.visibility = if(this@BankCardListFragment.deleteMode ) View.VISIBLE else View.GONE
            warningBtn.setOnClickAvoidRepeat {
                swipeLayout.open(true)
            }
        }
    }

    /**
     * loadCards must run before initViews, because initRecyclerView gives the adapter whatever
     * list cards holds at that moment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.bankcard_list_fragment,null)
        initToolBar()
        loadCards()
        initViews()
        return wrapRootView(rootView)
    }

    /**
     * Sets the title again each time the fragment is shown after being hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            if(context!=null)
                initToolBar()
        }
    }


    /**
     * With an empty list no item is added and the add button is shown; otherwise one item labelled
     * Done or Delete is added, and the add button is hidden while deleting.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if(pickMode) return
        if(cards.isEmpty()){
            animateAddButton(true)
        }else{
            menu.clear()
            menu.add(getStringById(this, if(deleteMode) R.string.y_done else R.string.y_delete))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            animateAddButton(!deleteMode)
        }
    }

    /**
     * Any selected item toggles delete mode, since the menu built above holds only the Delete or
     * Done entry.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        toggleDeleteMode()
        return super.onOptionsItemSelected(item)
    }

    /**
     * The title is set only once the translation callback returns a non-null text; in pick mode
     * the select string replaces the translated one.
     */
    private fun initToolBar(){
        TranslationCaches.getSmallCache().translateText(getStringById(this,
            R.string.y_bankcard)){
            if(it!=null){
                val title = if(pickMode) getStringById(this,
                        R.string.y_select)
                else it
                super.initToolBarWithTitle(title, true)
            }
        }
    }

    /**
     * Rebuilding the menu flips its label and animates the add button; the data-set change rebinds
     * rows so the minus icons appear or disappear.
     */
    private fun toggleDeleteMode(){
        deleteMode = !deleteMode
        ActivityCompat.invalidateOptionsMenu(activity)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Hiding animates the button by the gap between its top and the screen height and then marks
     * it GONE; showing makes it visible and animates with the negative of its current
     * translationY.
     */
    private fun animateAddButton(show: Boolean){
        if(addBankCardBtn == null) return
        if(show){
            val distance = addBankCardBtn.translationY
            addBankCardBtn.visibility = View.VISIBLE
            MoAnimator.with(context, addBankCardBtn).translationY(-distance).start()
        }else{
            MoAnimator.with(context, addBankCardBtn).translationY(getScreenHeight()-addBankCardBtn.y).start()
            addBankCardBtn.visibility = View.GONE
        }
    }

    /**
     * Replaces the list reference outright, so it is only correct before the adapter is created.
     */
    fun loadCards(){
        cards = ServiceLocator.getUserManager().getBankCards()
        getFirstCardId()
    }

    /**
     * Looks up and styles the empty view on every call; both texts are translated in one batch and
     * read from the result map by their source strings.
     */
    fun initEmptyView(){
        emptyView = findView<MoEmptyView>(R.id.base_empty)
        emptyView = styleEmptyView(emptyView)
        val text0 = getStringById(this, R.string.y_empty)
        val text1 = getStringById(this, R.string.user_hint_bankcard_add)
        TranslationCaches.getSmallCache().translateList(listOf(text0,text1)){
            emptyView?.setImage(createIcon(this, Ionicons.Icon.ion_android_sad,
                60, getFragmentColor(this, R.color.y_view_ripper)))
            emptyView?.setTitle(it[text0])
            emptyView?.setMsg(it[text1])
        }
    }

    private fun initAddBankCardBtn(){
        addBankCardBtn = findView(R.id.bank_card_add)
        TranslationCaches.getSmallCache().translateView(addBankCardBtn, getStringById(this,
            R.string.user_add_new_bankcard_btn))
        addBankCardBtn.setOnClickAvoidRepeat {
            startForResult(BankCardModifyFragment.newAddInstance(), addRequestCode)
        }
    }

    private fun initRecyclerView(){
        cardlistRecyclerView = findView(R.id.bank_card_list_recylerview)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        cardlistRecyclerView.layoutManager = layoutManager
        mAdapter = BankCardListAdapter(context, R.layout.f_bankcard_list_item, cards)
        cardlistRecyclerView.adapter = mAdapter
    }

    /**
     * Returns an empty string when there are no cards.
     */
    private fun getFirstCardId(): String{
        return if(cards.isEmpty()) "" else cards[0].cardId
    }

    fun refreshEmptyState(){
        initEmptyView()
        if(cards.isEmpty()){
            emptyView?.showDefault()
        }else{
            emptyView?.hide()
        }
    }

    /**
     * A pull to refresh queries silently, with the spinner instead of a progress dialog. Only the
     * first list since the flag was last cleared starts a server query; later ones show the local
     * copy and its empty state.
     */
    fun initViews(){
        initRecyclerView()
        initAddBankCardBtn()
        swipeRefreshLayout = findView(R.id.swipyrefreshlayout)
        applyRefreshColors(swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            queryListFromServer(true)
        }
        if(!listLoaded){
            listLoaded = true
            swipeRefreshLayout.isRefreshing = true
            queryListFromServer(true)
        }else{
            refreshEmptyState()
        }
    }


    /**
     * Results other than RESULT_OK are ignored.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if(resultCode != Activity.RESULT_OK) return
        if(data!=null && data.getBoolean("isNeedReload", false)){
            swipeRefreshLayout.isRefreshing = true
            queryListFromServer(true)
        }else{
            // Copying before clear matters when the user manager returns the same list object that
            // cards already holds, since clearing first would empty the source too.
            val latest = ServiceLocator.getUserManager().getBankCards().toList()
            cards.clear()
            cards.addAll(latest)
            getFirstCardId()
            mAdapter.notifyDataSetChanged()
            refreshEmptyState()
        }
    }

    /**
     * silent skips the progress dialog. When the token check returns true the call stops here; the
     * lambda handed to it repeats the query with a progress dialog.
     */
    fun queryListFromServer(silent: Boolean = false){
        if(isTokenPeriodInvalid { queryListFromServer() }) return
        if(!silent){
            showDefaultProgress()
        }
        context?.let {
            CardApi.queryBankCards(it, object : ResultCallback<BankCardListResponse?>{
                override fun onResult(response: BankCardListResponse?) {
                    // The response may arrive after the fragment is detached, and then no view is
                    // touched.
                    if(!isAttached()) return
                    // On success the list is refilled in place, saved back to the user manager,
                    // and the menu rebuilt so the Delete item and the add button match the new
                    // count; the progress dialog and spinner are cleared in both outcomes.
                    if(response!!.isSuccess){
                        cards.clear()
                        cards.addAll(response.getCards())
                        firstCardId = getFirstCardId()
                        mAdapter?.notifyDataSetChanged()
                        ServiceLocator.getUserManager().setBankCards(cards)
                        refreshEmptyState()
                        ActivityCompat.invalidateOptionsMenu(activity)
                    }else{
                        checkErrorResponse(response)
                    }
                    dismissProgress()
                    swipeRefreshLayout.isRefreshing = false
                }
            })
        }
    }

    /**
     * Uses the same token check as the query, and the card leaves the user manager and the list
     * only after the server reports success.
     */
    private fun deleteBankCardFromServer(card: BankCard){
        if(isTokenPeriodInvalid { deleteBankCardFromServer(card) }) return
        showDefaultProgress()
        val cardId = card.cardId
        context?.let {
            CardApi.deleteBankCard(it, cardId, object : ResultCallback<BaseResponse<*>?>{
                override fun onResult(response: BaseResponse<*>?) {
                    if(!isAttached()) return
                    if(response!!.isSuccess){
                        showTranslatedToast(getStringById(this@BankCardListFragment,
                            R.string.toast_order_delete_succ))
                        ServiceLocator.getUserManager().removeBankCard(card)
                        cards.remove(card)
                        mAdapter?.notifyDataSetChanged()
                        refreshEmptyState()
                        // After the last card is deleted, delete mode is turned off and the menu is
                        // rebuilt for the empty list.
                        if(cards.isEmpty()){
                            deleteMode = false
                            activity?.invalidateOptionsMenu()
                        }
                    }else{
                        checkErrorResponse(response)
                    }
                    dismissProgress()
                }
            })
        }
    }

    /**
     * The toolbar back arrow closes this screen.
     */
    override fun onNavigationClick() {
        popBackStackOrFinish()
    }
}
