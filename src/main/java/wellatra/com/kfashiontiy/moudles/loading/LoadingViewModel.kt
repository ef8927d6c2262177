/*
 * Runs the app's startup loading as a chain of server queries, each started from the callback of
 * the one before it. Base info comes first, and its success is only announced through
 * loadingState. applyBaseInfo must then be called to fill the caches and go on to countries, then
 * banners when activities are shown, then categories. Each callback returns early unless active is
 * true. It records its step in a loaded flag so startLoad can resume at the first unfinished step.
 * Outcomes reach the screen as ResultKeys strings posted to loadingState.
 */
package wellatra.com.kfashiontiy.moudles.loading

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.session.AppKeys
import app.session.ResultKeys
import app.session.ServiceLocator
import app.session.StoreHolder
import app.store.ActivityCache
import com.ixlenor.falibrary.apks.AppSettings
import com.ixlenor.falibrary.entry.others.AppVersion
import com.ixlenor.falibrary.utils.AppUtils
import com.ixlenor.falibrary.web.api.webCategoryQuery
import com.ixlenor.falibrary.web.api.webOtherActivityQuery
import com.ixlenor.falibrary.web.api.webOtherCountriesQuery
import com.ixlenor.falibrary.web.api.webOtherQueryInfos
import com.ixlenor.falibrary.web.api.webQueryHotSearchWords
import com.ixlenor.falibrary.web.callback.ResultCallback
import com.ixlenor.falibrary.web.parser.category.CategoryQuery
import com.ixlenor.falibrary.web.others.activity.ActivityListResponse
import com.ixlenor.falibrary.web.config.AppConfigResponse
import com.ixlenor.falibrary.web.config.CountryListResponse
import com.ixlenor.falibrary.web.config.HotSearchResponse
import wellatra.com.kfashiontiy.extra.PrefExtra
import wellatra.com.kfashiontiy.extra.checkErrorResponse
import i.a.a.c.viewmodel.AppViewModel

class LoadingViewModel(mApplication: Application) : AppViewModel(mApplication) {
    private var application: Application

    //init part
    var active = false
    /**
     * Each of these flags is set only when its step succeeds and is never cleared here, so
     * startLoad skips steps that already finished.
     */
    var baseInfoLoaded = false
    var extraLoaded = false
    var bannerLoaded = false
    var listLoaded = false
    /**
     * Set from the first base-info response, whether it succeeded or failed; applyBaseInfo,
     * loadSettings and bindInfoTo all read it.
     */
    lateinit var responseBaseInfo: AppConfigResponse
    /**
     * Carries ResultKeys values (storeBaseInfo, starForResult, requeryBaseInfo, showErrorMsg,
     * skipToNextPage); postValue lets network callbacks publish from any thread.
     */
    val loadingState = MutableLiveData<String>()
    var versionCheckEnabled = true
    /**
     * Becomes false once the server reports a newer version and is never reset to true here.
     */
    var upToDate = true
    val requestCode = 2321
    /**
     * Allows one silent retry signal for base info; the first response of either kind uses it up.
     */
    var retryOnFail = true

    /**
     * Example: the server reports version 12 and the installed code is 10, so the version is saved
     * to prefs and starForResult is posted; with 10 against 10 nothing happens.
     */
    private fun checkAppVersion(version: AppVersion) {
        val currentVersion = AppUtils.getVersionCode(application)
        if (version.currentVersion > currentVersion) {
            upToDate = false
            PrefExtra.setAppVersion(application, version)
            loadingState.postValue(ResultKeys.starForResult)
        }
    }

    /**
     * Only announces that base info arrived; applyBaseInfo is not called from here.
     */
    private fun postReady() {
        loadingState.postValue(ResultKeys.storeBaseInfo)
    }

    /**
     * 将基础信息写入各缓存，检查版本后继续加载
     */
    fun applyBaseInfo() {
        // Precondition: responseBaseInfo must already be set by loadBaseInfo, since reading an
        // uninitialised lateinit property throws.
        if (application != null) {
            //reason data, add to cacheHolder
            ServiceLocator.configCache.setRefundReasons(responseBaseInfo.refundReasons)
            //product unit
            ServiceLocator.configCache.setPriceUnits(responseBaseInfo.productUnits)
            //currencies
            ServiceLocator.getCurrencyCache().setCurrencies(responseBaseInfo.currencies)
            //index
            StoreHolder.getDefaultStore()!!.put(AppKeys.showStandOrActivity, responseBaseInfo.showActivity)
            // Stored in the default store next to showStandOrActivity, which startLoad later reads
            // back.
            StoreHolder.getDefaultStore()!!.put(AppKeys.disableStripeLimit, responseBaseInfo.disableStripeLimit)
            ServiceLocator.configCache.setStandRoom(responseBaseInfo.indexStandRoom)
            //notifications
            if (responseBaseInfo!!.notifications.size > 0)
                (PrefExtra.setNotifications(application, responseBaseInfo.notifications))
            else PrefExtra.setNotifications(application!!, ArrayList())
            // Selects the configured currency only when none is selected yet. There is no break, so if
            // several entries match its name, the last one wins.
            if (AppSettings.accessor.currency.isNotEmpty() && ServiceLocator.getCurrencyCache().current == null) {
                for (src in responseBaseInfo.currencies) {
                    if (src.rateName == AppSettings.accessor.currency) {
                        ServiceLocator.getCurrencyCache().setCurrent(src)
                    }
                }
            }
            //stripe public key
            ServiceLocator.configCache.setStripePublicKey(responseBaseInfo.stripePk)
            //version check
            if (versionCheckEnabled) {
                // The version check only posts starForResult; loading still continues into
                // loadSettings right after it.
                checkAppVersion(responseBaseInfo!!.appVersion!!)
            }
            //load setting
            loadSettings()
        }
    }

    /**
     * Does nothing until a base-info response has arrived, successful or not.
     */
    fun bindInfoTo(loadingFragment: LoadingFragment) {
        if (::responseBaseInfo.isInitialized)
            checkErrorResponse(loadingFragment, responseBaseInfo)
    }

    /**
     * Fills the activity cache with banners and list items, then chains to loadRates as the final
     * step.
     */
    fun loadBanners() {
        application.webOtherActivityQuery(object : ResultCallback<ActivityListResponse> {
            override fun onResult(`object`: ActivityListResponse?) {
                // Responses that arrive while inactive are dropped without setting any flag, so
                // startLoad repeats this step later.
                if (!active) return
                if (`object`!!.success) {
                    bannerLoaded = true
                    //service activityCache
                    val activityCache: ActivityCache = ServiceLocator.getActivityCache()
                    activityCache.setBanners(`object`.bannerItems)
                    activityCache.setActivities(`object`.listItems)
                    loadRates()
                } else loadingState.postValue(ResultKeys.showErrorMsg)
            }
        })
    }

    fun loadBaseInfo() {
        application.webOtherQueryInfos(object : ResultCallback<AppConfigResponse> {
            override fun onResult(`object`: AppConfigResponse?) {
                if (!active) return
                // Kept even on failure so bindInfoTo can pass the failed response to
                // checkErrorResponse.
                responseBaseInfo = `object`!!
                if (`object`!!.success) {
                    baseInfoLoaded = true
                    if (retryOnFail) retryOnFail = false
                    postReady()
                } else {
                    // The first failure posts requeryBaseInfo instead of an error; any later
                    // failure, or one after an earlier success, posts showErrorMsg.
                    if (retryOnFail) {
                        retryOnFail = false
                        loadingState.postValue(ResultKeys.requeryBaseInfo)
                    } else loadingState.postValue(ResultKeys.showErrorMsg)
                }
            }
        })
    }

    /**
     * Last step of the chain: stores search categories and posts skipToNextPage.
     */
    fun loadRates() {
        application.webCategoryQuery(object : ResultCallback<CategoryQuery> {
            override fun onResult(`object`: CategoryQuery?) {
                if (!active) return
                if (`object`!!.success) {
                    listLoaded = true
                    StoreHolder.getDefaultStore()!!.put(AppKeys.searchCategories, (`object`!!.getCategories()))
                    loadingState.postValue(ResultKeys.skipToNextPage)
                } else loadingState.postValue(ResultKeys.showErrorMsg)
            }
        })
    }

    fun loadSettings() {
        application.webOtherCountriesQuery(object : ResultCallback<CountryListResponse> {
            override fun onResult(`object`: CountryListResponse?) {
                if (!active) return
                if (`object`!!.success) {
                    extraLoaded = true
                    ServiceLocator.configCache.setCountries(`object`.countries)
                    // Uses the showActivity value from base info to decide whether banners are
                    // loaded before categories.
                    if (responseBaseInfo.showActivity) {
                        loadBanners()
                    } else loadRates()
                } else loadingState.postValue(ResultKeys.showErrorMsg)
            }
        })
    }

    /**
     * Not part of the chain and sets no flag; a failed or empty response is ignored without
     * posting anything.
     */
    fun loadTags() {
        application.webQueryHotSearchWords(object : ResultCallback<HotSearchResponse> {
            override fun onResult(obj: HotSearchResponse?) {
                if (!active) return
                if (obj!!.success) {
                    val words = obj!!.hotSearchWords
                    if (words != null) {
                        ServiceLocator.getPopularSearchCache().setPopularWords(words.toMutableList())
                    }
                }
            }
        })
    }

    // resume from the first step that has not finished yet
    fun startLoad() {
        // Example: base info and countries are loaded, banners are not, and the store holds false
        // for showStandOrActivity, so this goes to loadRates; if the key is missing it defaults to
        // true and loadBanners runs.
        if (!baseInfoLoaded) loadBaseInfo()
        else if (!extraLoaded) loadSettings()
        else if (!bannerLoaded && (StoreHolder.getDefaultStore()!!.get<Boolean>(AppKeys.showStandOrActivity,true)!!)) loadBanners()
        else if (!listLoaded) loadRates()
    }

    init {
        application = mApplication
    }
}
