/*
 * A quantity stepper view: plus and minus buttons change an integer count, and tapping the number
 * opens an input dialog for typing it directly. The buttons and the dialog all finish in
 * refreshDisplay, which swaps the button icons between enabled and disabled tints, shows the count
 * and reports it to the callback given to setData. setData sets the count and the upper limit
 * without invoking that callback. When maxQty is 0, plus is ignored and both minus and tapping the
 * number reset the count to 0. Hiding the soft keyboard is scheduled 500 ms later on a lazily
 * created WeakHandler.
 */
package wellatra.com.kfashiontiy.moudles.shop.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.KeyboardUtils
import com.ixlenor.fawholesale.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons

import wellatra.com.kfashiontiy.extra.createBaseDialog
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.createInputDialog
import wellatra.com.kfashiontiy.extra.formatString
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.extra.setOnClickAvoidRepeat
import wellatra.com.kfashiontiy.moudles.base.ActionRunnable
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches

class ShopQtyView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    /**
     * 数量
     */
    private var qty = 0

    /**
     * 最大数量
     */
    private var maxQty = Int.MAX_VALUE

    /**
     * Receives the new count after every refreshDisplay; stays a no-op until setData replaces it.
     */
    private var qtyChanged: (Int) -> Unit = {}

    private lateinit var contentView: LinearLayout

    private lateinit var addBtn: ImageView
    private lateinit var reduceBtn: ImageView
    private lateinit var qtyTv: TextView

    /**
     * Stays null until the first postDelayedAction, which creates and then reuses it.
     */
    var mWeakHandler: WeakHandler? = null

    /**
     * 按钮图标 可点击
     */
    private var addEnabledIcon: Drawable
    private var reduceEnabledIcon: Drawable

    /**
     * 按钮图标 不可点击
     */
    private var addDisabledIcon: Drawable
    private var reduceDisabledIcon: Drawable

    /**
     * All four icons are built once here, so a refresh only swaps drawables; they must be assigned
     * in init because the fields have no initializer.
     */
    init {
        val iconSize = 10
        val enableColor =
            resolveColor(
                this.context,
                R.color.y_text_normal
            )
        val disableColor =
            resolveColor(
                this.context,
                R.color.y_icon_lighter
            )
        addEnabledIcon =
            createIconDrawable(
                this.context,
                Ionicons.Icon.ion_plus,
                iconSize,
                enableColor
            )
        reduceEnabledIcon =
            createIconDrawable(
                this.context,
                Ionicons.Icon.ion_minus,
                iconSize,
                enableColor
            )
        addDisabledIcon =
            createIconDrawable(
                this.context,
                Ionicons.Icon.ion_plus,
                iconSize,
                disableColor
            )
        reduceDisabledIcon =
            createIconDrawable(
                this.context,
                Ionicons.Icon.ion_minus,
                iconSize,
                disableColor
            )
        // Inflating only sets up the views; the buttons get no icon until setData or a refresh
        // calls updateButtonIcons.
        initViews()
    }

    private fun initViews() {
        // Inflated with a null parent, so the layout's root layout_ attributes are dropped and
        // addView gives it default RelativeLayout params.
        contentView =
            LayoutInflater.from(context)
                .inflate(R.layout.base_shop_qty, null) as LinearLayout
        addView(contentView)
        addBtn = contentView.findViewById(R.id.base_qty_add)
        reduceBtn = contentView.findViewById(R.id.base_qty_reduce)
        qtyTv = contentView.findViewById(R.id.base_qty)
        bindListeners()
    }

    private fun bindListeners() {
        addBtn.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                // With nothing allowed, the click is ignored entirely: no refresh and no callback.
                if (maxQty == 0) {
                    return
                }
                var qty1 = qty
                qty = ++qty1
                // The 9999 cap is checked before maxQty, so the effective ceiling is the smaller
                // of the two. For example, with maxQty 5 and qty 5: 6 is clamped back to 5, and
                // the callback still fires with the unchanged value.
                if (qty >= 10000) {
                    qty = 9999
                }
                if (qty >= maxQty) {
                    qty = maxQty
                }
                refreshDisplay()
            }
        })
        reduceBtn.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                if (maxQty == 0) {
                    qty = 0
                } else {
                    var qty1 = qty
                    qty = --qty1
                }
                // Floors at 0. For example, 0 becomes -1 and is set back to 0; a negative value
                // passed to setData also lands on 0 after one click.
                if (qty <= 0) {
                    qty = 0
                }
                refreshDisplay()
            }
        })
        qtyTv.setOnClickAvoidRepeat {
            if (maxQty == 0) {
                qty = 0
                refreshDisplay()
                return@setOnClickAvoidRepeat
            }
            showEditDialog()
        }
    }

    private fun showEditDialog() {
        val view: View? =
            LayoutInflater.from(context).inflate(R.layout.base_dialog_edittext, null)
        val textInputLayout = view?.findViewById<TextInputLayout>(R.id.text_input_layout)
        val textInputEditText =
            view?.findViewById<TextInputEditText>(R.id.text_input_edit_text)
        // This limit of 4 characters is what the watcher and the confirm check read; the visible
        // counter is switched off just below.
        textInputLayout?.counterMaxLength = 4
        textInputEditText?.inputType = 2
        textInputLayout?.isCounterEnabled = false
        KeyboardUtils.showSoftInput()
        textInputEditText?.requestFocus()
        // The watcher and the dialog are only set up once this translation callback runs, so the
        // dialog appears after it.
        TranslationCaches.smallCache.translateText(
            context.getStringOrEmpty(R.string.order_exceed_max_input_number)
        ) {
            textInputEditText?.addTextChangedListener(object : TextWatcher {
                // 输入超过上限时截断为 4 位并提示
                override fun afterTextChanged(editable: Editable?) {
                    val text = editable.toString()
                    val trimmed = text.trim()
                    val value = trimmed.toIntOrNull()
                    // Empty or non-numeric text leaves the field and its error as they are.
                    if (value == null) {
                        return
                    }
                    // For example, "12345" gives 12345, which is cut to "1234" with the cursor at
                    // the end. The error is set after setText because setText re-enters this
                    // watcher, whose else branch clears the error for "1234".
                    if (value > 9999) {
                        val substring = trimmed.substring(0, 4)
                        textInputEditText!!.setText(substring)
                        textInputEditText.setSelection(substring.length)
                        textInputLayout?.error =
                            context.getStringOrEmpty(R.string.order_exceed_max_input_number)
                    } else if ((textInputLayout?.counterMaxLength ?: 0) < trimmed.length) {
                        val substring = trimmed.substring(0, 4)
                        textInputEditText!!.setText(substring)
                        textInputEditText.setSelection(substring.length)
                        textInputLayout?.error =
                            context.getStringOrEmpty(R.string.order_exceed_max_input_number)
                    } else {
                        textInputLayout?.error = ""
                    }
                }

                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            context.createInputDialog("", "",
                view,
                "",
                context.getStringOrEmpty(R.string.y_modify),
                { dialog ->
                    val str =
                        textInputEditText?.text.toString().trim()
                    val value =
                        str.toIntOrNull()
                    // Confirm does nothing unless the text is at most 4 characters and parses as
                    // an integer.
                    if ((textInputLayout?.counterMaxLength ?: 0) >= str.length && value != null) {
                        // Zero and negatives become 0. For example, "-5" gives 0.
                        val newQty = if (value <= 0) 0 else value
                        // Over stock, qty keeps its value until the stock dialog is confirmed,
                        // which sets it to maxQty.
                        if (newQty > maxQty) {
                            // The stock message carries maxQty; if the translation yields null, no
                            // dialog appears and qty stays as it was.
                            TranslationCaches.smallCache.translateText(context.formatString(R.string.cart_detail_stock, maxQty)) { text ->
                                if (text != null) {
                                    context.createBaseDialog(
                                        "",
                                        text,
                                        context.getStringOrEmpty(R.string.y_ok),
                                        "", {}
                                    ) {
                                        qty = maxQty
                                        refreshDisplay()
                                        hideSoftInput()
                                    }.show()
                                }
                            }
                        } else {
                            // No 9999 clamp is needed here because the 4-character check above
                            // already bounds the value.
                            qty = newQty
                            refreshDisplay()
                        }
                    }
                },
                {},
                {
                    hideSoftInput()
                }
            ).show()
        }
    }


    private fun hideSoftInput() {
        // Hides the keyboard for this view after a 500 ms delay rather than at once.
        postDelayedAction(
            500L,
            { KeyboardUtils.hideSoftInput(this@ShopQtyView) })
    }

    private fun updateButtonIcons() {
        // Only the icons change; the clicks stay active, and the clamping in the listeners keeps
        // the value in range.
        if (qty <= 0) {
            reduceBtn.setImageDrawable(reduceDisabledIcon)
        } else {
            reduceBtn.setImageDrawable(reduceEnabledIcon)
        }
        if (qty >= maxQty) {
            addBtn.setImageDrawable(addDisabledIcon)
        } else {
            addBtn.setImageDrawable(addEnabledIcon)
        }
    }

    /**
     * 重新显示数量和按钮状态
     */
    private fun refreshDisplay() {
        updateButtonIcons()
        qtyTv.text = qty.toString()
        // Fires on every refresh, including when the count did not actually change, such as
        // pressing plus at the maximum.
        qtyChanged.invoke(qty)
    }

    /**
     * 设置数据 (stepNum 目前没用)
     */
    fun setData(qty: Int, maxQty: Int, stepNum: Int, qtyChanged: (Int) -> Unit) {
        // The count is stored as given, with no clamping against maxQty or 0 and no callback
        // invocation.
        this.qty = qty
        this.maxQty = maxQty
        this.qtyChanged = qtyChanged
        qtyTv.text = qty.toString()
        updateButtonIcons()
    }

    protected fun postDelayedAction(delayMillis: Long, next: () -> Unit) {
        if (mWeakHandler == null) {
            mWeakHandler = WeakHandler()
        }
        // Uses the ActionRunnable imported from the base package, so the lambda is posted as a
        // Runnable.
        mWeakHandler?.postDelayed(ActionRunnable(next), delayMillis)
    }
}
