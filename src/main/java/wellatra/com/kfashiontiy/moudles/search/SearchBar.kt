/*
 * Builds a search bar view from the base_search layout and reports trimmed, non-empty keywords to
 * a callback when the keyboard's search action fires. init wires the edit text, the close button
 * and the text watcher, then plays a circular reveal on the first layout pass. showEditMode and
 * showTitle switch between the input and a plain title. setSearchListener must be called before
 * the first search action.
 */
package wellatra.com.kfashiontiy.moudles.search

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp

/**
 * Search bar with an input field, a clear button and a title that can replace the input.
 */
class SearchBar : RelativeLayout{

    /**
     * Passes this.context, the non-null context the superclass stored, because the parameter
     * itself is nullable.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        init(this.context)
    }

    private lateinit var contentView: View
    lateinit var mEditText:EditText

    /**
     * Reading this lateinit property before setSearchListener has set it throws, so a search
     * action before then fails.
     */
    private lateinit var listener:(keyword: String) -> Unit
    private lateinit var searchClose: ImageView
    private lateinit var searchTitle: TextView

    private fun hideSoftInput() {
        val imm = mEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    private fun init(context: Context) {
        // With this as root, the layout is attached to the SearchBar, and inflate returns the
        // root, so contentView is this view.
        contentView = View.inflate(context, R.layout.base_search, this)
        mEditText = contentView.findViewById<EditText>(R.id.search_editText)
        searchClose = contentView.findViewById(R.id.search_close)
        searchTitle = contentView.findViewById(R.id.search_title)

        mEditText.visibility = View.VISIBLE
        mEditText.requestFocus()
        // Every editor action, not only search, clears focus and hides the keyboard; returning
        // false lets the default handling still run.
        mEditText.setOnEditorActionListener { v, actionId, event ->
            mEditText.clearFocus()
            hideSoftInput()
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                val inputStr = mEditText.text.toString()
                // Trimming drops surrounding spaces, e.g. "  shoes " becomes "shoes";
                // whitespace-only input becomes empty and is never reported.
                val keyword = inputStr.trim()
                if (keyword!=null && keyword.isNotEmpty()){
                    listener?.invoke(keyword)
                }
            }
            false
        }
        mEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The close button tracks trimmed length, so input of only spaces keeps it hidden.
                val input = s.toString().trim().length
                if (input > 0) {
                    searchClose.visibility = View.VISIBLE
                } else {
                    searchClose.visibility = View.GONE
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        searchClose.setImageDrawable(createCloseIcon(Ionicons.Icon.ion_android_close, 12, Color.parseColor("#ffffff")))
        searchClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Clearing the text fires afterTextChanged, which hides the close button again.
                mEditText.setText("")
            }
        })

        revealEditText()
    }

    private fun createCloseIcon(icon: IIcon, size: Int, color: Int): IconicsDrawable? {
        if (context == null) return null
        val drawable = IconicsDrawable(context!!, icon)
                .apply {
                    colorInt = color
                    sizeDp = size
                }
        /*可以在这给他设置各种属性,类似 kt的with*/
        return drawable
    }
    /**
     * 从左上角开始圆形向外扩散
     */
    fun revealEditText() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The circular reveal needs API 21 and an attached view; otherwise no animation
                // runs, but the listener is still removed below.
                if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && mEditText.isAttachedToWindow) {
                    val cx = 0
                    val cy = 0
                    // get the final radius for the clipping circle
                    val finalRadius = Math.hypot(mEditText.width.toDouble(), mEditText.height.toDouble()).toFloat()
                    // create the animator for this view (the start radius is zero)
                    val anim = ViewAnimationUtils.createCircularReveal(mEditText, cx, cy, 0f, finalRadius)
                    anim.interpolator = AccelerateDecelerateInterpolator()
                    anim.duration = 500
                    anim.start()
                }
                // Removing the listener after the first layout pass makes the reveal play only
                // once.
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this)
            }
        })
    }

    fun showEditMode(preInput:String){
        // The setText below triggers the watcher, which resets this visibility from the trimmed
        // text, so an empty preInput ends with the button hidden.
        searchClose.visibility = View.VISIBLE
        mEditText.visibility = View.VISIBLE

        searchTitle.visibility = View.GONE


        mEditText.setText(preInput)
    }
    /**
     * Hides both the input and the close button so the title takes their place; editor actions
     * cannot fire while hidden.
     */
    fun showTitle(title:String){
        searchClose.visibility = View.GONE
        mEditText.visibility = View.GONE

        searchTitle.visibility = View.VISIBLE
        searchTitle.setText(title)
    }
    fun showSoftInput(){
        val imm = mEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        /*
        接受软键盘输入的编辑文本或其它视图
        */
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
    }

    fun setSearchListener(body: (keyword: String) -> Unit){
        listener = body
    }
}
