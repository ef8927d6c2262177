package app.store

/**
 * Each of the three values reads as 0 when it has not been stored.
 */
class TokenCache : BaseCache() {

    private var periodKey: String = "key_token_period"
    private var timestampKey: String = "key_token_timestamp"
    private var responseTimestampKey: String = "key_token_response_timestamp"


    fun getResponseTimestamp() : Long {
        return read(responseTimestampKey, 0L)
    }

    fun setResponseTimestamp(time: Long): TokenCache{
        write(responseTimestampKey, time)
        return this
    }

    fun getTimestamp() : Long{
        return read(timestampKey, 0L)
    }

    fun setTimestamp(time: Long): TokenCache{
        write(timestampKey, time)
        return this
    }



    fun getPeriod(): Long {
        return read(periodKey, 0L)
    }

    fun setPeriod(period: Long): TokenCache {
        write(periodKey, period)
        return this
    }

    /**
     * How long before the period ends a refresh starts: 300,000 ms, the margin of the worked
     * example in yIsTokenPeriodInvalid.
     */
    fun getRefreshMargin(): Long {
        return 300_000L
    }

    /**
     * Forgets the session's period and times, so the next signed-in check refreshes.
     */
    fun clear() {
        remove(periodKey)
        remove(timestampKey)
        remove(responseTimestampKey)
    }
}
