package wellatra.com.kfashiontiy.moudles.loading

import com.ixlenor.falibrary.web.config.AppConfigResponse
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Property reference for LoadingViewModel.responseBaseInfo. get and set act on the receiver directly,
 * and set accepts only an AppConfigResponse.
 */
class LoadingFVMErrorCheck1(owner: LoadingViewModel) : MutablePropertyReference0Impl(owner, LoadingViewModel::class.java, "responseBaseInfo", "getResponseBaseInfo()Lcom/ixlenor/falibrary/web/config/AppConfigResponse;", 0) {
    override fun get(): Any? {
        return  (receiver as LoadingViewModel).responseBaseInfo
    }

    override fun set(value: Any?) {
        (receiver as LoadingViewModel).responseBaseInfo = value as AppConfigResponse
    }
}
