/*
 * Turns the vertical scroll offset into an alpha from 0 to 255 over the first fifth of the screen
 * height and passes it to listener on every scroll. setTiyScrollListener must run before any
 * scroll, because it sets both the lateinit listener and that height.
 */
package wellatra.com.kfashiontiy.moudles.shop.detail

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.blankj.utilcode.util.ScreenUtils

class DetailScrollView : ScrollView {

    lateinit var listener: (alpha:Int) -> Unit;
    var mTiyHeight = 0;
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt);

        if(t<=0){
            listener.invoke(0)
        }else if(t>= mTiyHeight){
            listener.invoke(255);
        } else if(t>=0 && mTiyHeight>=t){
            // For example, a 2000-pixel screen gives mTiyHeight 400, so t = 100 gives ratio 0.25
            // and alpha 63.
            var ratio = t / (1.0 * mTiyHeight);
            //  透明度
            var alpha = (ratio * 255).toInt()
            listener.invoke(alpha);
        }
    }

    fun setTiyScrollListener(body: (Int) -> Unit) {
        mTiyHeight = ScreenUtils.getScreenHeight() / 5;
        this.listener = body;
    }



}
