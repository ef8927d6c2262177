/*
 * A click action that does nothing, used as the default until a real action is chosen.
 */
package wellatra.com.kfashiontiy.moudles.user.rebate

import wellatra.com.kfashiontiy.moudles.base.BaseFragment

object NoOpClickAction : Function1<BaseFragment, Unit> {
    override fun invoke(p1: BaseFragment)  {
        // No Op
    }
}
