/*
 * Shows a non-null title on the activity's stepper and ignores a null one.
 */
package wellatra.com.kfashiontiy.moudles.user.forgetPass

class SkipToStep1Listener(private val activity:UserForgetPassActivity): Function1<String?, Unit>{
    override fun invoke(title: String?)  {
        title ?: return
        activity.mStepper.setTitle(title!!)
    }
}
