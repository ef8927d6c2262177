/*
 * Binds one cart quantity row, a CartListRow that must be a KCartItem, in a RecyclerView list. It
 * shows the translated color and size label, the quantity and a stock-state message, plus either
 * an edit icon or a selection checkbox depending on editable. Tapping the edit icon builds a
 * numeric input dialog that caps entry at four digits. On confirm, zero asks before removal and
 * any other value goes through updateQty. Results go out through CartDetailClickListener, and
 * qtyEditText keeps the latest dialog's field so hideKeyboard can reach it.
 */
package wellatra.com.kfashiontiy.moudles.index.cart

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.ixlenor.falibrary.entry.cart.CartListRow
import com.ixlenor.falibrary.entry.cart.KCartItem
import com.ixlenor.falibrary.entry.cart.KCartItem.CartStatus.ColorInvalid
import com.ixlenor.falibrary.entry.cart.KCartItem.CartStatus.Normal
import com.ixlenor.falibrary.entry.cart.KCartItem.CartStatus.StockChange
import com.ixlenor.falibrary.entry.cart.KCartItem.CartStatus.StockOutOf
import com.ixlenor.fawholesale.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import wellatra.com.kfashiontiy.extra.createBaseDialog
import wellatra.com.kfashiontiy.extra.createIcon
import wellatra.com.kfashiontiy.extra.createIconDrawable
import wellatra.com.kfashiontiy.extra.createInputDialog
import wellatra.com.kfashiontiy.extra.formatString
import wellatra.com.kfashiontiy.extra.getStringOrEmpty
import wellatra.com.kfashiontiy.extra.resolveColor
import wellatra.com.kfashiontiy.translate.cache.TranslationCaches
import app.common.core.widget.recycler.adapter.base.ItemDelegate
import app.common.core.widget.recycler.adapter.base.ViewHolder

/**
 * mCarts is read only for its size, to tell whether the row being bound is the last one.
 */
class CartDelegate(
    val mContext: Context?,
    val cartDetailClickListener: CartDetailClickListener,
    private val mCarts: MutableList<CartListRow>
) : ItemDelegate<CartListRow> {
    /**
     * Reassigned each time an edit dialog is built, so it always points at the newest dialog's
     * field.
     */
    private var qtyEditText: TextInputEditText? = null
    /**
     * Set from outside. convert reads it at bind time and the click handlers read it at click
     * time, so changing it needs a rebind for the icons to follow.
     */
    var editable = false
    /**
     * Both icons are built once per delegate and share one glyph; only the color differs.
     */
    private val selectedIcon = mContext.createIcon(Ionicons.Icon.ion_checkmark_circled, 20, mContext.resolveColor(R.color.y_text_primary))
    private val unselectedIcon = mContext.createIcon(Ionicons.Icon.ion_checkmark_circled, 20, mContext.resolveColor(R.color.y_icon_lighter))

    override fun getItemViewLayoutId() = R.layout.f_index_cart_content_qty_item
    override fun isForViewType(item: CartListRow, position: Int) = item.isCartItem

    private fun showTranslatedText(view:TextView,text:String){
        TranslationCaches.smallCache.translateView(view,text)
    }

    /**
     * A null or non-positive input becomes 0. With colorSizeStock 5, input 7 shows the stock
     * dialog and leaves colorQty as it was. Input 3 sets colorQty to 3 and then calls onItemRemove
     * with the item.
     */
    fun updateQty(text: Int?, cartItem: KCartItem) {
        val stockLess = cartItem.colorSizeStock
        val num = if (text != null && text > 0) text
        else 0
        if (num > stockLess) {
            mContext?.createBaseDialog(
                    msg = mContext.formatString(R.string.cart_detail_color_state_stock, stockLess),
                    negativeText = mContext.getStringOrEmpty(R.string.y_ok),
                    positive = {
                        cartDetailClickListener.dismissInput()
                    }
            )?.show()
        } else {
            // The item is changed in place before the listener hears of it.
            cartItem.colorQty = num
            cartDetailClickListener.onItemRemove(cartItem)
        }
    }

    override fun convert(holder: ViewHolder, cartItem: CartListRow, position: Int) {
        // The cast throws if a row passes isForViewType without being a KCartItem.
        cartItem as KCartItem
        TranslationCaches.smallCache.translateView(holder.getView<TextView>(R.id.cart_detail_color), "${cartItem.colorName} / ${cartItem.colorSize}")
        holder.setText(R.id.cart_detail_qty, "${cartItem.colorQty}")
        // Holders are recycled, so the bottom view is hidden first and shown again only for the
        // last row. With 3 rows, position 2 gives 3 <= 3.
        holder.setVisible(R.id.cart_qty_bottom, false)
        if (mCarts.size <= (position + 1)) {
            holder.setVisible(R.id.cart_qty_bottom, true)
        }
        val stateDes = holder.getView<TextView>(R.id.cart_qty_error_msg)
        val imageView = holder.getView<ImageView>(R.id.cart_qty_edit)
        val deleteCheckBox = holder.getView<ImageView>(R.id.cart_qty_checkbox)

        deleteCheckBox.setImageDrawable(if (cartItem.isSelected) selectedIcon else unselectedIcon)
        deleteCheckBox.visibility = if (editable) View.VISIBLE else View.GONE
        imageView.setImageDrawable(
                mContext?.createIconDrawable(Ionicons.Icon.ion_ios_compose, size = 15, color = mContext.resolveColor(if (editable) R.color.y_icon_lighter else R.color.y_text_desc))
        )

        // INVISIBLE rather than GONE keeps the icon's space in edit mode, while the checkbox uses
        // GONE.
        imageView.visibility = if (editable) View.INVISIBLE else View.VISIBLE


        imageView.setOnClickListener {
            // Quantity editing is blocked while rows are in selection mode.
            if(editable) return@setOnClickListener
            val s = mContext.getStringOrEmpty(R.string.cart_delete_hint)
            // The whole dialog is built inside this translation callback, and mHint is kept for
            // the zero-quantity confirmation.
            TranslationCaches.smallCache.translateText(s) { mHint ->
                // 设置澈底全新的气泡视窗
                val dialogView = LayoutInflater.from(mContext).inflate(R.layout.base_dialog_edittext, null)
                val textInputLayout = dialogView.findViewById<TextInputLayout>(R.id.text_input_layout)
                qtyEditText = dialogView.findViewById(R.id.text_input_edit_text)
                // The counter stays hidden, but counterMaxLength of 4 is still used as the length
                // limit in both checks below.
                textInputLayout.counterMaxLength = 4
                qtyEditText?.inputType = InputType.TYPE_CLASS_NUMBER
                textInputLayout.isCounterEnabled = false
                KeyboardUtils.showSoftInput()

                qtyEditText?.requestFocus()

                val hint = "Color: ${cartItem.colorName}  Size: ${cartItem.colorSize}"
                TranslationCaches.smallCache.translateText(hint) {
                    qtyEditText?.hint = it
                }

                val dialog = mContext?.createInputDialog(
                        innerView = dialogView,
                        positiveText = mContext.getStringOrEmpty(R.string.y_modify),
                        positive = { cartDetailClickListener.dismissInput() },
                        negative = { cartDetailClickListener.dismissInput() }
                )
                // The translated text is the error message, so the watcher is only attached, and
                // the dialog only shown, after it arrives.
                TranslationCaches.smallCache.translateText(mContext.getStringOrEmpty(R.string.order_exceed_max_input_number)){
                    qtyEditText?.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
                        override fun afterTextChanged(p0: Editable?) {
                            val text = p0.toString().trim()
                            // Empty or non-numeric text is ignored and leaves any earlier error in
                            // place.
                            val value = text.toIntOrNull() ?: return
                            if (value > 9999 || textInputLayout.counterMaxLength < text.length) {
                                // For "12345" the value is over 9999, so the text becomes "1234"
                                // and the cursor moves to the end. setText runs this watcher
                                // again, which clears the error. Control then comes back here, the
                                // error is set, and the message stays.
                                qtyEditText?.setText(text.substring(0..3))
                                qtyEditText?.text?.run { qtyEditText?.setSelection(length) }
                                textInputLayout.error = it
                            } else {
                                textInputLayout.error = ""
                            }
                        }
                    })
                    dialog?.show()
                    // Set after show(); the dialog is dismissed here only when the text is at most
                    // 4 characters and parses as a number, otherwise it stays open.
                    dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { view ->
                        KeyboardUtils.hideSoftInput(view)
                        val text = qtyEditText?.text.toString().trim()
                        val value = text.toIntOrNull()
                        if (textInputLayout.counterMaxLength >= text.length && value != null) {
                            dialog.dismiss()
                            // Zero means removal. It asks first, using the translated delete hint
                            // or, if that is null, the color and size hint. On OK it reports the
                            // item and its position.
                            if (value == 0) {
                                mContext?.createBaseDialog(
                                        msg = mHint ?: hint,
                                        negativeText = mContext.getStringOrEmpty(R.string.y_cancel),
                                        positiveText = mContext.getStringOrEmpty(R.string.y_ok),
                                        positive = {
                                            cartDetailClickListener.onItemQuantityChanged(cartItem, position)
                                        }
                                )?.show()
                            } else {
                                // A nonzero value can still be refused by updateQty when it
                                // exceeds colorSizeStock.
                                updateQty(value, cartItem)
                                cartDetailClickListener.dismissInput()
                            }
                        }
                    }
                }

            }
        }

        // A tap on the row toggles selection the same as the checkbox; a long press goes to
        // onCheckoutClick instead.
        holder.getView<LinearLayout>(R.id.cart_detail_ly).setOnClickListener {
            toggleSelected(cartItem, deleteCheckBox)
        }
        holder.getView<LinearLayout>(R.id.cart_detail_ly).setOnLongClickListener {
            cartDetailClickListener.onCheckoutClick()
            true
        }
        deleteCheckBox.setOnClickListener {
            toggleSelected(cartItem, deleteCheckBox)
        }

        // StockChange and StockOutOf both show the remaining stock count; any other non-Normal
        // status leaves the message view visible but does not set its text here.
        if (cartItem.status != Normal) {
            stateDes.visibility = View.VISIBLE
            when (cartItem.status) {
                StockChange, StockOutOf -> showTranslatedText(stateDes,mContext.formatString(R.string.cart_detail_color_state_stock, cartItem.colorSizeStock))
                ColorInvalid -> {
                    showTranslatedText(stateDes,mContext.getStringOrEmpty(R.string.cart_detail_color_state_invalid))
                }
                else -> {
                }
            }
        } else {
            stateDes.visibility = View.GONE
        }
    }

    /**
     * Does nothing outside edit mode. It redraws only the checkbox instead of rebinding the row,
     * then notifies onCloseClick.
     */
    fun toggleSelected(cartItem: CartListRow, deleteCheckBox: ImageView) {
        if (editable) {
            cartItem.isSelected = !cartItem.isSelected
            deleteCheckBox.setImageDrawable(if (cartItem.isSelected) selectedIcon else unselectedIcon)
            cartDetailClickListener.onCloseClick()
        }
    }

    /**
     * Acts only on the field of the most recently built dialog, and does nothing if none was built
     * yet.
     */
    fun hideKeyboard() {
        qtyEditText?.let { KeyboardUtils.hideSoftInput(it) }
    }
}
