/*
 * Runs a search screen with a text field, chips for past searches and chips for popular searches.
 * Tapping a chip or pressing the keyboard's search action saves the keyword to history and opens a
 * shop list with a keyword query. onCreateView calls initToolbar, loadTags and setupViews in that
 * order. The order matters because initToolbar assigns searchEditText, which setupViews then uses,
 * and loadTags fills the tag lists that setupViews draws. When the fragment is shown again,
 * onHiddenChanged reloads the history and clears the field.
 */
package wellatra.com.kfashiontiy.moudles.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.ixlenor.fawholesale.R
import com.google.android.flexbox.FlexboxLayout
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createActionIconWithDefaults
import wellatra.com.kfashiontiy.extra.dpToPx
import wellatra.com.kfashiontiy.extra.findTextView
import wellatra.com.kfashiontiy.extra.findView
import wellatra.com.kfashiontiy.extra.getFragmentColor
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.extra.setQueryCondition
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import wellatra.com.kfashiontiy.moudles.shop.ShopListFragment
import wellatra.com.kfashiontiy.moudles.shop.list.QueryCondition
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import app.session.ServiceLocator

class SearchTagsFragment : BaseFragment() {

    /**
     * Both lists are replaced as a whole by loadTags or loadHistory, never edited in place; an
     * empty history list hides the whole history block.
     */
    private var historyTags: List<String> = mutableListOf()
    private var hotTags: List<String> = mutableListOf()
    /**
     * Pixel value computed once, used as chip margin and vertical padding and doubled for
     * horizontal padding, e.g. 40px gives 40px margins and 80px left and right padding.
     */
    private val spacing = dpToPx(16f)
    /**
     * Read only in initToolbar during onCreateView, so setShowBackButton must be called before the
     * view is created to have any effect.
     */
    private var showBackButton = false

    /**
     * Assigned in initToolbar only if rootView is non-null; initSearchEditText, showKeyboard and
     * onHiddenChanged all depend on that having happened.
     */
    private lateinit var searchEditText: EditText
    private lateinit var hotFlexboxLayout: FlexboxLayout
    private lateinit var historyFlexboxLayout: FlexboxLayout
    private lateinit var titleType: TextView

    /**
     * 加载历史标签
     */
    private fun refreshHistoryTags() {
        // The parent holds the title, delete icon and chips, so hiding it removes all of them at
        // once.
        val p = findView<RelativeLayout>(R.id.flex_box_history_parent)
        if (historyTags.isEmpty()) {
            p.visibility = View.GONE
            return
        }
        p.visibility = View.VISIBLE
        val t = findTextView(R.id.search_type_history)
        TranslationCaches.getLargeCache().translateView(t, "History Search")
        val delete = findView<ImageView>(R.id.history_delete_img)
        delete.setImageDrawable(createActionIconWithDefaults(Ionicons.Icon.ion_android_delete, ColorUtils.getColor(R.color.y_text_desc_lighter)))
        // After the store is cleared, loadHistory rereads it, gets an empty list and so hides this
        // block.
        delete.setOnClickAvoidRepeat {
            // 清空数据
            ServiceLocator.getHistoryStore().clearHistory()
            // 刷新数据
            loadHistory()
        }
        historyFlexboxLayout = findView(R.id.flex_box_history)
        // Cleared first because this runs again after every loadHistory, and chips would otherwise
        // pile up.
        historyFlexboxLayout.removeAllViews()
        historyTags.forEach { addTagView(historyFlexboxLayout, it) }
    }

    /**
     * 刷新热度标签
     */
    private fun refreshHotTags() {
        // Views are looked up on each call rather than cached from an earlier one.
        titleType = findTextView(R.id.search_type_title)
        hotFlexboxLayout = findView(R.id.flex_box)
        if (hotTags.isEmpty()) {
            titleType.visibility = View.GONE
            hotFlexboxLayout.visibility = View.GONE
            return
        }
        TranslationCaches.getLargeCache().translateView(titleType, "Popular Search")
        hotFlexboxLayout.removeAllViews()
        titleType.visibility = View.VISIBLE
        hotFlexboxLayout.visibility = View.VISIBLE
        hotTags.forEach { addTagView(hotFlexboxLayout, it) }
    }

    /**
     * 添加关键字视图
     * @param layout 标签容器
     * @param d 关键字
     */
    private fun addTagView(layout: FlexboxLayout, d: String) {
        val tv = TextView(context)
        val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(spacing, spacing, spacing, spacing)
        }
        tv.setPadding(spacing * 2, spacing, spacing * 2, spacing)
        tv.setBackgroundResource(R.color.base_section_bg)
        tv.textSize = 13f
        tv.gravity = Gravity.CENTER
        tv.setTextColor(getFragmentColor(R.color.y_text_normal))
        // Only the displayed text goes through translation; the click handler searches with the
        // original keyword d.
        TranslationCaches.getSmallCache().translateView(tv, d)
        // Gives very short keywords a minimum tappable width.
        tv.minWidth = dpToPx(50f)
        tv.setOnClickListener { search(d) }
        layout.addView(tv, params)
    }

    /**
     * 初始化Toolbar
     */
    fun initToolbar() {
        // Stores the toolbar in the base class field; the back arrow is set up only when
        // showBackButton is true.
        toolbar = rootView?.findViewById(R.id.base_toolbar)
        if (showBackButton) {
            toolbar?.navigationIcon = createActionIconWithDefaults(Ionicons.Icon.ion_ios_arrow_back, getFragmentColor(R.color.base_toolbar_arrow_back))
            // Removes the gap between the arrow and the toolbar title.
            toolbar?.setContentInsetStartWithNavigation(0)
            toolbar?.setNavigationOnClickListener {
                onNavigationClick()
            }
        }
        rootView?.let {
            searchEditText = it.findViewById(R.id.search_editText)
        }
        val deleteImg = rootView?.findViewById<ImageView>(R.id.delete_img)
        deleteImg?.setImageDrawable(createActionIconWithDefaults(Ionicons.Icon.ion_ios_close, ColorUtils.getColor(R.color.y_text_desc_lighter)))
        deleteImg?.setOnClickAvoidRepeat {
            // 点击清空文本框内容
            searchEditText.setText("")
        }
    }

    /**
     * 初始化视图
     */
    open fun setupViews() {
        // 初始化编辑框
        initSearchEditText()
        // 设置历史标签
        refreshHistoryTags()
        // 设置热门标签
        refreshHotTags()
    }

    /**
     * 设置是否显示返回按钮，搜索页是否用来搜索使用
     * @param show 是否显示
     */
    fun setShowBackButton(show: Boolean) {
        showBackButton = show
    }

    /**
     * 返回按钮点击
     */
    override fun onNavigationClick() {
        hideSoftKeyboard {}
        popBackStackOrFinish()
    }

    /**
     * 初始化编辑框
     */
    private fun initSearchEditText() {
        // Focus is dropped here and the keyboard is opened 500 ms later by showKeyboard.
        searchEditText.clearFocus()
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val d = s.toString()
                // Text that is only whitespace counts as empty. INVISIBLE rather than GONE keeps
                // the icon's space so the field does not shift.
                if (d.trim().isNotEmpty()) {
                    findView<ImageView>(R.id.delete_img).visibility = View.VISIBLE
                } else {
                    findView<ImageView>(R.id.delete_img).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        // Any editor action drops focus, but only IME_ACTION_SEARCH with non-blank trimmed text
        // searches. Returning false leaves the event unconsumed.
        searchEditText.setOnEditorActionListener { v, actionId, event ->
            searchEditText.clearFocus()
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val k = searchEditText.text.toString().trim()
                if (k.isNotEmpty()) {
                    search(k)
                }
            }
            return@setOnEditorActionListener false
        }
        postDelayedHandler(500) {
            showKeyboard()
        }
    }

    /**
     * 显示软件盘
     */
    fun showKeyboard() {
        // Requests the soft input and then focuses the field.
        KeyboardUtils.showSoftInput()
        searchEditText.requestFocus()
    }

    // 填充词条
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root is not attached to container here.
        rootView = (LayoutInflater.from(context)
                .inflate(R.layout.f_search_fragment, null))
        initToolbar()
        loadTags()
        setupViews()
        if (showBackButton) {
            return rootView
        }
        return rootView
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloading picks up keywords added by a search made before leaving. Clearing the text
        // fires afterTextChanged, which hides the delete icon.
        if (!hidden && context != null) {
            loadHistory()
            searchEditText.setText("")
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard when the screen leaves the foreground.
        hideSoftKeyboardDelayed()
    }

    /**
     * 执行搜索逻辑
     */
    private fun search(k: String) {
        // 存储历史记录
        ServiceLocator.getHistoryStore().addKeyword(k)
        // 跳转到搜索结果界面
        val condition = QueryCondition.fromKeyword(k)
        // The keyword is saved to history before this, so it is listed on return. The condition is
        // set only while a context exists, but the new ShopListFragment is started either way.
        context?.let {
            it.setQueryCondition(condition)
        }
        start(ShopListFragment())
    }

    /**
     * 加载历史记录
     */
    private fun loadHistory() {
        // Unlike loadTags, this rereads only the history and redraws it at once.
        historyTags = ServiceLocator.getHistoryStore().getHistory()
        refreshHistoryTags()
    }

    /**
     * 加载历史记录和热度关键字
     */
    open fun loadTags() {
        // Only fills the fields and touches no views; setupViews or refreshHistoryTags must run
        // afterwards to show the tags.
        historyTags = ServiceLocator.getHistoryStore().getHistory()
        hotTags = ServiceLocator.getPopularSearchCache().getPopularWords()
    }
}
