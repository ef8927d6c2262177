/*
 * A RelativeLayout that shows a step title and a step indicator through two TextViews, and its
 * setters only forward text to them.
 */
package wellatra.com.kfashiontiy.moudles.user.forgetPass

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

class ForgetPassStepper :RelativeLayout{
    protected constructor() : super(null)
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    /**
     * Both views are lateinit and are never assigned in this class, so the setters throw if they
     * are called before outside code sets them.
     */
    lateinit var titleTV: TextView
    lateinit var indicatorTV: TextView

    fun setIndicator(indicator:String)     {
        indicatorTV.setText(indicator)
    }
    fun setTitle( title:String)    {
        titleTV.setText(title)
    }
}
