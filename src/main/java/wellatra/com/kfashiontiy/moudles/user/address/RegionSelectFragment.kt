/*
 * A dialog that walks the user from country to state to city and hands the chosen regions back to
 * the target fragment through onActivityResult. Countries come from the cached config, while
 * states and cities are fetched one level at a time by requestRegions. Its callback refills the
 * lists and calls showLevel to switch the visible step. The field level (100, 200 or 300) decides
 * what filterList holds, how rows are bound and clicked, and what the search box filters. The
 * setters must run before the view is created, because loadCountries and setupAreaSteps read
 * stepsHidden there.
 */
package wellatra.com.kfashiontiy.moudles.user.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.ixlenor.falibrary.entry.others.TiyCity
import com.ixlenor.falibrary.entry.others.TiyCountry
import com.ixlenor.falibrary.entry.others.TiyState
import com.ixlenor.falibrary.entry.region.TiyRegion
import com.ixlenor.falibrary.web.api.webQueryStateAndCity
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.parse.request.LocationResponse
import com.ixlenor.falibrary.web.parse.request.StateListRequest
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createActionIcon
import wellatra.com.kfashiontiy.extra.showCloseDialog
import wellatra.com.kfashiontiy.extra.showProgress
import wellatra.com.kfashiontiy.moudles.base.BaseDialogFragment
import wellatra.com.kfashiontiy.moudles.base.ImageLoader
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView
import app.session.ServiceLocator
import java.io.Serializable
import java.util.Locale

class RegionSelectFragment : BaseDialogFragment() {
    private lateinit var areaStepsView: AddressAreaStepsView
    private lateinit var searchEditText: EditText
    private lateinit var recyclerViewAdapter: RegionAdapter
    private lateinit var regionRecylerView: IndexFastScrollRecyclerView

    /**
     * Current picks. Each reset method clears one of them, and sendResult adds only the non-null
     * ones, in country, state, city order.
     */
    private var selectedCountry: TiyCountry? = null
    private var selectedState: TiyState? = null
    private var selectedCity: TiyCity? = null

    /**
     * When true, the step bar is gone and every country is listed, sorted by name and shown with
     * its phone code. A tap then returns that country alone through finishWithCountry.
     */
    private var stepsHidden = false              // 是否是 那种 无 steps 的 地区 键入的弹框
    /**
     * Full lists per level. filterRegions and showLevel always copy from these, so they are never
     * narrowed by a search.
     */
    private var countries = mutableListOf<TiyCountry>()
    private var states = mutableListOf<TiyState>()
    private var cities = mutableListOf<TiyCity>()

    // 一级，二级，三级，默认一级。
    private var level = 100
    /**
     * Rows the adapter shows. showLevel refills this list in place, while filterRegions swaps in a
     * new list object.
     */
    private var filterList = mutableListOf<TiyRegion>()

    // 上次选择的国家code （为了弹出后，自行选中）
    private var selectedCountryCode: String = ""

    // 初始默认选中的 层级，为了寻找出来后 直接进入的动作。
    private var initialLevel = 100

    // 回传给 targetFragment 的已选地区
    private var resultRegions = mutableListOf<TiyRegion>()

    /**
     * Uses String.compareTo on name, which is case-sensitive, so names starting with an uppercase
     * letter sort before any starting with a lowercase one.
     */
    private val countryNameComparator = Comparator<TiyCountry> { item1, item2 -> item1.name.compareTo(item2.name) }

    fun setSelectedCountryCode(selectedCountryCode: String) {
        this.selectedCountryCode = selectedCountryCode
    }

    fun setInitialLevel(initialLevel: Int) {
        this.initialLevel = initialLevel
    }

    fun setStepsHidden(stepsHidden: Boolean) {
        this.stepsHidden = stepsHidden
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without a parent. The init methods below look up their views inside this root.
        mContentView = inflater.inflate(R.layout.f_address_region_selector, null)

        val args = arguments
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(true)
        // Countries must be loaded before initViews, because showLevel(100) there copies them into
        // the list.
        loadCountries()
        initViews()
        return mContentView
    }

    fun loadCountries() {
        // Steps-hidden mode lists every cached country, sorted by name. Otherwise only countries
        // with isOpened == 1 are kept, in cached order and unsorted.
        countries = if (stepsHidden) ServiceLocator.configCache.countries.sortedWith(countryNameComparator).toMutableList()
        else ServiceLocator.configCache.countries.filter { it.isOpened == 1 }.toMutableList()
    }

    fun initViews() {
        val closeIconIV = mContentView.findViewById<ImageView>(R.id.address_pick_dialog_close)
        val titleTV = mContentView.findViewById<TextView>(R.id.f_address_region_title)
        TranslationCaches.getTranslator().translateView(titleTV, "Country/Region")
        closeIconIV.setImageDrawable(createActionIcon(context, Ionicons.Icon.ion_android_close, 12, ColorUtils.getColor(R.color.y_icon_lighter)))

        closeIconIV.setOnClickListener { dismiss() }
        // The step bar and adapter must exist before showLevel, which updates the first and
        // notifies the second.
        setupAreaSteps()
        setupRegionList()
        setupSearchBox()

        showLevel(100)

        // Auto-selection runs after the delay, so the country list at level 100 is already shown
        // when it may jump ahead.
        super.postDelayed(100) {
            selectMatchingCountry()
        }
    }

    fun isStepsHidden(): Boolean {
        return stepsHidden
    }

    private fun sendResultWithoutCity() {
        sendResult(false)
    }

    private fun sendResult(includeCity: Boolean) {
        if (targetFragment != null) {
            resultRegions.clear()
            selectedCountry?.let { resultRegions.add(it) }
            selectedState?.let { resultRegions.add(it) }
            if (includeCity) selectedCity?.let { resultRegions.add(it) }
            // The list goes out as Serializable under QUERY_REGION_LIST_KEY with request code
            // 2021, which sets it apart from the 20144 used by finishWithCountry.
            val intent = Intent().apply { putExtra("QUERY_REGION_LIST_KEY", resultRegions as Serializable) }
            targetFragment?.onActivityResult(2021, Activity.RESULT_OK, intent)
            dismissAllowingStateLoss()
        }

        // The dialog closes whether or not a target fragment is set; without one the selection is
        // simply dropped.
        dismissAllowingStateLoss()
    }

    // 仅回传所选国家
    private fun finishWithCountry(selectedCountry: TiyCountry) {
        if (targetFragment != null) {
            val intent = Intent().apply { putExtra("selectedCountry", selectedCountry) }
            targetFragment?.onActivityResult(20144, Activity.RESULT_OK, intent)
        }
        dismissAllowingStateLoss()
    }

    private fun requestRegions(stateId: String) {
        // 请求下一级（州或城市）数据
        val progressDialog = showProgress(this@RegionSelectFragment, true)
        // The query level follows the current step. selectState sets level to 300 before calling,
        // so a state lookup sends 20 with the state's code. A country pick at level 100 sends 10
        // with an empty stateId.
        val levelForQuery = if (level == 300) 20 else 10

        context?.apply {
            webQueryStateAndCity(
                    StateListRequest(selectedCountry?.code.orEmpty(), levelForQuery, stateId),
                    object : ResultCallback<LocationResponse> {
                        override fun onResult(response: LocationResponse) {
                            if (response.success) {
                                // The branch is chosen by level at response time. There is no
                                // branch for 200, because states are requested only while the
                                // country list is showing.
                                when (level) {
                                    100 -> {
                                        // Old states and the old state pick are cleared first, so
                                        // choosing another country does not mix its states with
                                        // the previous ones.
                                        resetState()
                                        // 如果没有data.states
                                        if (response.tiyStates.isNullOrEmpty()) {
                                            // 把国家当做state回调
                                            val country = selectedCountry
                                            // A country without states becomes its own single
                                            // state, carrying the country's code and name. The
                                            // state step then still has one row to tap, and its
                                            // code is sent when cities are requested.
                                            country?.also {
                                                val state = TiyState(it.code).apply { this.name = it.name }.also {
                                                    states.add(it)
                                                }
                                            }
                                        } else {
                                            states.addAll(response.tiyStates)
                                        }
                                        showLevel(200)
                                    }
                                    300 -> {
                                        // If there are no cities, the flow ends with country and
                                        // state only. Otherwise the new cities replace the
                                        // previous list.
                                        if (response.tiyCities.size == 0) {
                                            sendResultWithoutCity()
                                        } else {
                                            resetCity()
                                            cities.addAll(response.tiyCities)
                                            showLevel(300)

                                        }
                                    }
                                }
                            } else {
                                // On failure the lists and the level stay as they were.
                                showCloseDialog("Request failed, please retry later!")
                            }
                            // The progress dialog is closed after either outcome.
                            progressDialog?.dismiss()
                        }
                    })
        }
    }

    private fun filterRegions(query: String) {
        //在后面的筛选中我们需要重新获取数据
        var filterCopyList = mutableListOf<TiyRegion>()
        // The source is rebuilt from the full list of the current level on every call, so deleting
        // characters widens the match again.
        if (level == 100) filterCopyList.addAll(countries)
        else if (level == 200) filterCopyList.addAll(states)
        else filterCopyList.addAll(cities)

        filterList = if (query.isEmpty()) {
            filterCopyList
        } else {
            val filteredList = mutableListOf<TiyRegion>()
            for (region in filterCopyList) {
                val matches =
                        // 国家级搜索时同时匹配名称和 code
                        if (level == 100) {
                            (region.name + region.code).contains(query, ignoreCase = true)
                        }
                        // 其他级的搜索稍微正常些
                        else {
                            region.name.contains(query, ignoreCase = true)
                        }

                if (matches) {
                    filteredList.add(region)
                }
            }
            filteredList
        }

        recyclerViewAdapter.notifyDataSetChanged()
    }

    private fun selectCountry(country: TiyCountry) {
        selectedCountry = country
        // The first lookup sends no state id. The level stays 100 until the response calls
        // showLevel(200).
        requestRegions("")
    }

    private fun selectState(state: TiyState) {
        selectedState = state
        // Set before the request, so requestRegions sends the city query level and the callback
        // takes the city branch.
        level = 300
        requestRegions(state.code)
    }

    private fun selectCity(city: TiyCity) {
        selectedCity = city
        // A city is the last step, so the result includes it.
        sendResult(true)
    }

    private fun resetCountry() {
        // Drops the preset country code together with the current pick.
        selectedCountryCode = ""
        selectedCountry = null
    }

    private fun resetState() {
        states.clear()
        selectedState = null
    }

    private fun resetCity() {
        cities.clear()
        selectedCity = null
    }

    /**
     * Switches the visible step. It stores the level, updates the step labels from the current
     * picks, and refills filterList with that level's full list. Text already in the search box is
     * not applied again until it changes.
     */
    private fun showLevel(level: Int) {
        this.level = level
        areaStepsView.updateAreaText(level, selectedCountry, selectedState, selectedCity)
        filterList.clear()
        when (this.level) {
            100 -> {
                filterList.addAll(countries)
            }
            200 -> {
                filterList.addAll(states)
            }
            300 -> {
                filterList.addAll(cities)
            }
        }
        val sizeInfo = "filterList.size = ${filterList.size}"
        recyclerViewAdapter.notifyDataSetChanged()
    }

    private fun setupAreaSteps() {
        areaStepsView = mContentView.findViewById(R.id.address_region_area_steps)
        // Tapping the country step drops every pick and returns to the country list.
        areaStepsView.countryAreaTV.setOnClickListener {
            // 重置STEP进度
            resetCountry()
            resetState()
            resetCity()
            showLevel(100)
        }
        areaStepsView.stateAreaTV.setOnClickListener {
            // The state step reacts only once a country has been picked. It keeps the state list
            // and clears only the city list and city pick.
            if (level != 100) {
                resetCity()
                showLevel(200)
            }
        }
        // The city step is the last one, so tapping it does nothing.
        areaStepsView.cityAreaTV.setOnClickListener(EmptyClickListener)
        areaStepsView.visibility = if (stepsHidden) View.GONE else View.VISIBLE
    }

    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    /**
     * Runs once, after the delay in initViews. The preset code is matched against the loaded
     * countries. Only when initialLevel is 200 and the steps are shown does it pick that country
     * and fetch its states, so the dialog opens on the state step.
     */
    private fun selectMatchingCountry() {
        val country = countries.firstOrNull { it.code == selectedCountryCode }
        if (country != null && !stepsHidden) {
            // 如果初始是2级，表示当用户选中某个国家后，查询2级的地址（Country+State）。
            if (initialLevel == 200) selectCountry(country)
        }
    }

    private fun setupRegionList() {
        regionRecylerView = mContentView.findViewById(R.id.address_region_list)
        regionRecylerView.apply {
            setLayoutManager(LinearLayoutManager(this@RegionSelectFragment.context))
            recyclerViewAdapter = RegionAdapter()
            setAdapter(recyclerViewAdapter)
            setIndexTextSize(12)
            setIndexBarColor("#ffffff")
            setIndexBarCornerRadius(0)
            setIndexBarTransparentValue(0.4f)
            setIndexbarMargin(30f)
            setIndexbarWidth(40f)
            setPreviewPadding(0)
            setIndexBarTextColor("#757575")
            setPreviewTextSize(60)
            setPreviewColor("#33334c")
            setPreviewTextColor("#FFFFFF")
            setPreviewTransparentValue(0.6f)
            setIndexBarVisibility(true)
            setIndexBarStrokeVisibility(false)
            setIndexBarStrokeWidth(1)
            setIndexBarStrokeColor("#000000")
            setIndexbarHighLightTextColor("#e91e63")
            setIndexBarHighLightTextVisibility(true)

            // Starts the list scrolled to its first row.
            getLayoutManager()?.scrollToPosition(0)
        }
    }

    private fun setupSearchBox() {
        searchEditText = mContentView.findViewById(R.id.search_editText)
        searchEditText.clearFocus()
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The text is trimmed first, so a query of spaces alone counts as empty and shows
                // the full level.
                val query = s.toString().trim()
                filterRegions(query)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class RegionAdapter : RecyclerView.Adapter<RegionAdapter.RegionViewHolder>(), SectionIndexer {

        /**
         * Maps each position in test to an index in sections. A value found in sections takes its
         * own index; any other value reuses the last index found before it, or 0 at the start. For
         * example, sections [A, C] with test [A, B, C] gives {0=0, 1=0, 2=1}.
         */
        inner class SectionIndexMapper {
            fun buildSectionIndexMap(sections: List<String>, test: java.util.ArrayList<String>): HashMap<Int, Int> {
                var sectionIndex = 0
                val indexMap = HashMap<Int, Int>()
                test.forEachIndexed { index, _ ->
                    if (sections.contains(test[index])) {
                        sectionIndex = sections.indexOf(test[index])
                        indexMap[index] = sectionIndex
                    } else {
                        indexMap[index] = sectionIndex
                    }
                }
                return indexMap
            }
        }

        /**
         * First filterList position of each section letter, in the order the letters first appear.
         * getSections rebuilds it on each call.
         */
        private var sectionPositions: ArrayList<Int>? = null
        private var sectionIndexMap: HashMap<Int, Int> = hashMapOf()
        /**
         * Builds one section per distinct uppercased first letter of the names in filterList, in
         * list order, and records where each letter first appears. For example, Albania, Algeria,
         * Brazil give sections [A, B] and positions [0, 2]. Order follows the list, not the
         * alphabet.
         */
        override fun getSections(): Array<String> {
            val sections: MutableList<String> = ArrayList(27)
            val test: MutableList<String> = ArrayList()
            sectionPositions = ArrayList()
            var i = 0
            val size = filterList.size
            while (i < size) {
                var section = ""
                //We choose the fields on which the data should show on your list(fast scroller).
                when (val item = filterList[i]) {
                    is TiyCountry -> {
                        section = item.name[0].toString().uppercase(Locale.getDefault())
                    }
                    is TiyState -> {
                        section = item.name[0].toString().uppercase(Locale.getDefault())
                    }
                    is TiyCity -> {
                        section = item.name[0].toString().uppercase(Locale.getDefault())
                    }
                }
                if (!sections.contains(section)) {
                    sections.add(section)
                    sectionPositions?.add(i)
                }
                i++
            }

            test.addAll(sections)
            // test is a copy of sections, so every value is found, and section i maps to index i.
            sectionIndexMap = SectionIndexMapper().buildSectionIndexMap(sections, test as ArrayList<String>)
            return sections.toTypedArray()
        }

        /**
         * Returns the first row of the section; with the example above, section 1 gives position
         * 2. An index missing from the map, or no sections built yet, gives 0.
         */
        override fun getPositionForSection(sectionIndex: Int): Int {
            sectionPositions?.let { sectionPos ->
                sectionIndexMap[sectionIndex]?.let { return sectionPos[it] }
            }
            return 0
        }

        /**
         * Always reports section 0, whatever the position.
         */
        override fun getSectionForPosition(position: Int): Int {
            return 0
        }

        inner class RegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView: TextView = itemView.findViewById(R.id.address_country_name)
            val iconView: ImageView = itemView.findViewById(R.id.address_country_icon)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.f_address_modify_country_item, parent, false)
            return RegionViewHolder(view)
        }

        override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
            // level at bind time decides how the row is cast and what a click does, so rows are
            // rebound through notifyDataSetChanged whenever the level changes.
            val region = filterList[position]

            holder.nameView.text = region.name

            when (level) {
                //展示国家
                100 -> {
                    if (isStepsHidden()) {
                        // Steps-hidden mode shows the phone code; for example, France with phone
                        // code 33 reads France + 33. Otherwise the row shows name and code, such
                        // as France - FR.
                        holder.nameView.text = "${region.name} + ${(region as TiyCountry).countryPhoneCode}"
                    } else {
                        holder.nameView.text = "${region.name} - ${region.code}"
                    }

                    holder.iconView.visibility = View.VISIBLE
                    context?.apply {
                        // The flag is loaded circle-cropped, with a default placeholder shown
                        // until it arrives.
                        ImageLoader.with(applicationContext).load((region as TiyCountry).countryImg)
                                .circleCrop()
                                .placeholder(R.mipmap.user_country_address_default)
                                .into(holder.iconView)
                        // In steps-hidden mode a tap returns the country alone; otherwise it
                        // starts the state lookup.
                        holder.itemView.setOnClickListener {
                            if (isStepsHidden()) {
                                finishWithCountry(region as TiyCountry)
                            } else {
                                selectCountry(region as TiyCountry)
                            }
                        }
                    }
                }
                //展示州
                200 -> {
                    holder.iconView.visibility = View.GONE
                    // A tap stores the state and requests its cities.
                    holder.itemView.setOnClickListener { selectState(region as TiyState) }
                }
                //选择城市
                300 -> {
                    holder.iconView.visibility = View.GONE
                    holder.itemView.setOnClickListener {
                        // A city row finishes the selection. A row that is not a city is treated
                        // as a state, and its cities are requested again.
                        if (region is TiyCity) selectCity(region) else selectState(region as TiyState)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return filterList.size
        }
    }
}
