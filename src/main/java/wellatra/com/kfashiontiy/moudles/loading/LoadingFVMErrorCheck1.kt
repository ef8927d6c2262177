package wellatra.com.kfashiontiy.moudles.loading

import com.ixlenor.falibrary.web.others.baseinfo.WebOtherInfos
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Property reference for LoadingFVM.responseBaseInfo. get and set act on the receiver directly,
 * and set accepts only WebOtherInfos or null.
 */
class LoadingFVMErrorCheck1(owner: LoadingFVM) : MutablePropertyReference0Impl(owner, LoadingFVM::class.java, "responseBaseInfo", "getResponseBaseInfo()Lcom/ixlenor/falibrary/web/others/baseinfo/WebOtherInfos;", 0) {
    override fun get(): Any? {
        return  (receiver as LoadingFVM).responseBaseInfo
    }

    override fun set(value: Any?) {
        (receiver as LoadingFVM).responseBaseInfo = value as WebOtherInfos?
    }
}
