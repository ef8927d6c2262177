/*
 * Compound password field: inflates third_et_password into this RelativeLayout and keeps its
 * TiyEditText and eye icon. It starts masked, showing the closed-eye image. Each tap on the icon
 * flips showPassword and swaps between the password and plain transformation along with the
 * matching eye image. Each tap also puts the cursor back at the end of the text.
 */
package wellatra.com.kfashiontiy.widgets.edittext

import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ixlenor.fawholesale.R

class PasswordMaterialEditText(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {

    lateinit var materialPassImgView: ImageView
    lateinit var materialET:TiyEditText
    /**
     * Starts false to match the masked state set in initViews. Only the icon click changes the
     * masking, so assigning this from outside does not unmask the text.
     */
    var showPassword = false

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.third_et_password, this)
        materialET = findViewById(R.id.m_editText)
        materialPassImgView = findViewById(R.id.m_icon)
        materialPassImgView.setImageResource(R.mipmap.ic_signin_closeeye)
        materialET.setTransformationMethod(PasswordTransformationMethod.getInstance())
        materialPassImgView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                showPassword = !showPassword
                val res:Int ;
                if (showPassword){
                    materialET.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    res = R.mipmap.ic_signin_openeye
                }else{
                    materialET.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    res  = R.mipmap.ic_signin_closeeye
                }
                materialPassImgView.setImageResource(res)
                // Switching the transformation method can move the cursor, so it is set back to
                // the end. For example, text of length 5 gives selection 5, and null text gives 0.
                var text = materialET.text
                materialET.setSelection(text?.length?:0)
            }
        })
    }

    /**
     * Uses one string for both the plain hint and the floating label of the inner edit text.
     */
    fun setHintText(hint:String){
        materialET.setHint(hint)
        materialET.setFloatingLabelText(hint)
        materialET.invalidate()
    }
}
