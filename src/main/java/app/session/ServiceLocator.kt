/*
 * Keeps one shared instance of each app cache in a companion object and hands them out through
 * accessors, so every caller of the same accessor gets the same object. The instances are created
 * together when the companion is first touched, and nothing in this class replaces them. Accessor
 * names do not always match the cache type, so the return type is the reliable guide.
 */
package app.session

import app.store.ActivityCache
import app.store.CartCache
import app.store.CouponCache
import app.store.CurrencyCache
import app.store.DictionaryCache
import app.store.FullCutCache
import app.store.PopularSearchCache
import app.store.PromoterCache
import app.store.RemoteConfigCache
import app.store.SearchHistoryCache
import app.store.TokenCache
import app.store.UserCache

class ServiceLocator {
    companion object {
        /**
         * Private vars with no setter here, so only this companion could swap an instance; callers
         * holding a reference keep seeing the same object.
         */
        private var activityCache = ActivityCache()
        private var userCache = UserCache()
        private var promoterCache = PromoterCache()
        private var couponCache = CouponCache()
        private var fullCutCache = FullCutCache()
        private var tokenCache = TokenCache()
        private var currencyCache = CurrencyCache()
        private var dictionaryCache = DictionaryCache()
        private var cartCache = CartCache()
        private var remoteConfigCache = RemoteConfigCache()
        private var searchHistoryCache= SearchHistoryCache()
        private var popularSearchCache= PopularSearchCache()

        public fun getActivityCache(): ActivityCache {
            return activityCache
        }

        public fun getUserManager(): UserCache {
            return userCache
        }

        public fun getPromoterCache(): PromoterCache {
            return promoterCache
        }

        public fun couponManager(): CouponCache {
            return couponCache
        }

        public fun getFullCutCache(): FullCutCache {
            return fullCutCache
        }

        public fun getTokenCache(): TokenCache {
            return tokenCache
        }

        public fun getCurrencyCache(): CurrencyCache {
            return currencyCache
        }

        /**
         * A property, not a function, read as ServiceLocator.configCache; StripeHolder takes the
         * Stripe publishable key from it.
         */
        public val configCache: DictionaryCache get() {
            return dictionaryCache
        }

        /**
         * Returns the CartCache despite its name.
         */
        public fun getServiceI(): CartCache {
            return cartCache
        }

        public fun getRemoteConfigCache(): RemoteConfigCache {
            return remoteConfigCache
        }

        public fun getHistoryStore(): SearchHistoryCache {
            return searchHistoryCache
        }

        public fun getPopularSearchCache(): PopularSearchCache {
            return popularSearchCache
        }
    }
}
