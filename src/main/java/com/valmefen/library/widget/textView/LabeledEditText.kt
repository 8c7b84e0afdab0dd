/*
 * A single-line text input whose label appears either large, in place of the hint while the field
 * is empty and unfocused, or small above the field, switching between the two with an 80 ms fade.
 * On construction, init inflates the layout, reads the styled attributes in setTypeArray, and then
 * attaches listeners. After that, each text change or focus change reported by the base class goes
 * through changedText or updateChildUiByFocus into one private setLabelVisible, which decides
 * which label shows. The hint is also kept in a hidden dummy TextView, so it can be cleared while
 * the large label stands in for it and restored later.
 */
package com.valmefen.library.widget.textView

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.valmefen.library.extension.setInVisible
import com.valmefen.library.extension.setVisible
import com.valmefen.library.widget.R
import com.valmefen.library.widget.textView.base.SingleLineEditText

class LabeledEditText : SingleLineEditText {
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    override var TAG: String = "InterLibLabeledEditText"

    override var mIsEncode: Boolean = false

    /**
     * Defaults are assigned before any attribute is read, and absent size or gravity attributes
     * fall back to 0. This method recycles the TypedArray itself and ends by calling setListener,
     * so callers must not touch the array afterwards and need not set listeners themselves; init
     * relies on both.
     */
    override fun setTypeArray(typedArray: TypedArray) {
        defaultHintTextColor = R.color.interlib_grey_ccc
        defaultHintTextSize = 17f
        defaultEditTextColor = R.color.interlib_black
        defaultEditTextSize = 17f
        mEditTextBold = true

        mIsButton = typedArray.getBoolean(R.styleable.InterLibLabeldEditText_interlib_lbet_isButton, false)
        mDisableEditText = typedArray.getBoolean(R.styleable.InterLibLabeldEditText_interlib_lbet_disable, false)
        mHintTextSize = typedArray.getDimensionPixelSize(R.styleable.InterLibLabeldEditText_interlib_lbet_hintTextSize, 0)
        mEditTextSize = typedArray.getDimensionPixelSize(R.styleable.InterLibLabeldEditText_interlib_lbet_editTextSize, 0)
        mHintTextGravity = typedArray.getInteger(R.styleable.InterLibLabeldEditText_interlib_lbet_hintTextGravity, 0)
        mEditTextGravity = typedArray.getInteger(R.styleable.InterLibLabeldEditText_interlib_lbet_editTextGravity, 0)
        mEditTextDisableColor = typedArray.getResourceId(R.styleable.InterLibLabeldEditText_interlib_lbet_editTextDisableColor, R.color.interlib_black)
        val hintText = typedArray.getText(R.styleable.InterLibLabeldEditText_interlib_lbet_hintText) ?: ""
        setHintText(hintText)
        // The hint is stored in the dummy view because setLabelVisible blanks the visible hint and
        // later reads it back from here to restore it.
        findViewById<TextView>(R.id.tv_hint_dummy).text = hintText
        val editText = typedArray.getText(R.styleable.InterLibLabeldEditText_interlib_lbet_editText)
        if (editText != null && editText.isNotEmpty()) {
            setText(editText)
        }
        // The colours come from the defaults set above, not from attributes.
        hintTextColor = defaultHintTextColor
        setTextColor(defaultEditTextColor)
        setTextSize()
        setTextGravity()
        setTextBold()

        // The label is set after the text so that the visibility check inside setLabel sees the
        // initial text. For example, with label "ID" and text "abc" the large label stays hidden.
        val labelText = typedArray.getText(R.styleable.InterLibLabeldEditText_interlib_lbet_labelText)
        if (labelText != null && labelText.isNotEmpty()) {
            setLabel(labelText)
        }
        mEnableNotoFont = typedArray.getBoolean(R.styleable.InterLibLabeldEditText_interlib_lbet_enableNotoFont, true)

        // Without the attribute this is -1, and it is passed as is to the inherited property.
        mMaxLength = typedArray.getInt(R.styleable.InterLibLabeldEditText_interlib_lbet_editTextMaxLength, -1)
        editTextMaxLength = mMaxLength

        val inputType = typedArray.getInteger(R.styleable.InterLibLabeldEditText_interlib_lbet_inputType, 0)
        // An absent attribute reads as 0, so the inherited input type is overridden only by a
        // positive value.
        if (inputType > 0) {
            this.inputType = inputType
        }

        // Every instance gets the Done action, whatever its attributes.
        findViewById<EditText>(R.id.et).imeOptions = EditorInfo.IME_ACTION_DONE

        // In disabled or button mode the field cannot take focus, so hasFocus() stays false and
        // the label logic follows the unfocused path.
        if (mDisableEditText || mIsButton) {
            findViewById<EditText>(R.id.et).isFocusable = false
            findViewById<EditText>(R.id.et).isFocusableInTouchMode = false
            findViewById<EditText>(R.id.et).isLongClickable = false
            findViewById<EditText>(R.id.et).isCursorVisible = false
        } else {
            findViewById<EditText>(R.id.et).isFocusable = true
            findViewById<EditText>(R.id.et).isFocusableInTouchMode = true
        }

        typedArray.recycle()
        setListener()
    }

    override fun setListener() {
        super.setListener()
        setNormalText()
    }

    /**
     * Text changes reuse the field's live focus, so typing while focused keeps the small label.
     */
    override fun changedText() { setLabelVisible() }

    override fun updateChildUiByFocus(hasFocus: Boolean) { setLabelVisible(hasFocus) }

    fun setLabelVisible() {
        // The field's current focus decides the layout, so text changes while focused keep the
        // focused layout.
        setLabelVisible(findViewById<EditText>(R.id.et).hasFocus())
    }

    /**
     * Three cases are handled in order. A disabled field with both a label and text pins the small
     * label. A focused field restores the hint, hides the large label and fades in the small one.
     * An unfocused field shows the large label only when there is a label and no text. Trace with
     * label "ID": when empty and unfocused, the hint becomes "" and the large label fades in;
     * after focus, the hint returns and the small label fades from alpha 0 to 1.
     */
    private fun setLabelVisible(hasFocus: Boolean?) {
        val labelText = findViewById<TextView>(R.id.tv_small_label).text
        val hasLabel = labelText.isNotEmpty()
        val hasText = text.isNotEmpty()
        // Returning here skips the focus logic entirely, so a disabled field never animates.
        if (mDisableEditText && hasLabel && hasText) {
            findViewById<TextView>(R.id.tv_small_label).setInVisible(true)
            findViewById<TextView>(R.id.tv_large_label).setVisible(false)
            return
        }

        if (hasFocus == true) {
            setHintText(findViewById<TextView>(R.id.tv_hint_dummy).text)
            findViewById<TextView>(R.id.tv_large_label).setVisible(false)
            // Without this guard, each keystroke while focused would restart the fade and make the
            // small label flicker.
            if (findViewById<TextView>(R.id.tv_small_label).visibility == View.VISIBLE) return

            ValueAnimator.ofFloat(0f, 1f).setDuration(80).apply {
                // Across the 80 ms the alpha follows the animated value from 0 to 1.
                addUpdateListener { animator -> findViewById<TextView>(R.id.tv_small_label)?.apply { alpha = animator.animatedValue as Float } }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        findViewById<TextView>(R.id.tv_small_label)?.setInVisible(true)
                        findViewById<TextView>(R.id.tv_small_label)?.alpha = 0f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<TextView>(R.id.tv_small_label)?.setInVisible(true)
                        findViewById<TextView>(R.id.tv_small_label)?.alpha = 1f
                        findViewById<TextView>(R.id.tv_large_label).setVisible(false)
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                start()
            }
        } else {
            // 레이블이 있고 입력 텍스트가 없으면 힌트를 비우고 큰 레이블 노출
            val isShowLabel = hasLabel && !hasText
            setHintText(if (isShowLabel) "" else findViewById<TextView>(R.id.tv_hint_dummy).text)
            findViewById<TextView>(R.id.tv_small_label).setInVisible(!isShowLabel)
            if (isShowLabel) {
                // This has the same guard as the focused branch, so a large label that is already
                // visible is not faded in again.
                if (findViewById<TextView>(R.id.tv_large_label).visibility == View.VISIBLE) return

                ValueAnimator.ofFloat(0f, 1f).setDuration(80).apply {
                    addUpdateListener { animator -> findViewById<TextView>(R.id.tv_large_label)?.apply { alpha = animator.animatedValue as Float } }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            findViewById<TextView>(R.id.tv_large_label)?.setVisible(true)
                            findViewById<TextView>(R.id.tv_large_label)?.alpha = 0f
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // This re-checks the label and text at the end, because text may have
                            // arrived during the 80 ms fade. In that case the large label is
                            // hidden rather than left on top of the text.
                            findViewById<TextView>(R.id.tv_large_label)?.setVisible(findViewById<TextView>(R.id.tv_small_label).text.isNotEmpty() && text.isEmpty())
                            findViewById<TextView>(R.id.tv_large_label)?.alpha = 1f
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    start()
                }
            } else {
                // When there is text, or no label, the large label is hidden at once without a
                // fade.
                findViewById<TextView>(R.id.tv_large_label).setVisible(false)
            }
        }
    }

    override fun getRootContainerView(): View? {
        return findViewById<ConstraintLayout>(R.id.cl_container)
    }

    override fun getLargeLabelView(): TextView? {
        return findViewById(R.id.tv_large_label)
    }

    override fun getSmallLabelView(): TextView? {
        return findViewById(R.id.tv_small_label)
    }

    override fun getEditTextView(): EditText? {
        return findViewById(R.id.et)
    }

    /**
     * This layout has no delete button, so null is returned.
     */
    override fun getDeleteButton(): View? {
        return null
    }

    override fun init(attrs: AttributeSet?, defStyleAttr: Int?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with attachToRoot false and then added explicitly as this view's
        // only direct child.
        val v = inflater.inflate(R.layout.interlib_view_labeled_text_input, this, false)
        addView(v)
        // The field is unfocused before setTypeArray runs its first label decision.
        findViewById<EditText>(R.id.et).clearFocus()

        // Both branches read the same styleable. With null attrs, setTypeArray never runs, so the
        // defaults set there are not applied; only the listeners are set.
        if (attrs != null && defStyleAttr != null) {
            // defStyleAttr only selects this branch; it is not passed on to
            // obtainStyledAttributes.
            context.obtainStyledAttributes(attrs, R.styleable.InterLibLabeldEditText)?.apply {
                setTypeArray(this)
            }

        } else if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.InterLibLabeldEditText)?.apply {
                setTypeArray(this)
            }

        } else {
            setListener()
        }
    }

    /** 커스텀 뷰 영역의 기존 뷰를 비우고 새 뷰 추가 */
    fun addCustomView(view: View?) {
        // Passing null just empties the custom area without adding anything.
        if (findViewById<LinearLayout>(R.id.ll_custom).childCount > 0) {
            findViewById<LinearLayout>(R.id.ll_custom).removeAllViews()
        }
        if (view != null) {
            findViewById<LinearLayout>(R.id.ll_custom).addView(view)
        }
    }

    /**
     * 레이블 텍스트 설정
     * @param labelRes string 리소스 아이디
     */
    fun setLabel(@StringRes labelRes: Int) {
        setLabel(context.getString(labelRes))
    }

    /**
     * 레이블 텍스트 설정
     * @param label 레이블 문구
     */
    fun setLabel(label: CharSequence) {
        setLabel(label.toString())
    }

    /**
     * 레이블 텍스트 설정
     * @param label 레이블 문구
     */
    fun setLabel(label: String) {
        // Both labels always receive the same text. The visibility is then recomputed, so an empty
        // string makes hasLabel false and the large label never appears.
        findViewById<TextView>(R.id.tv_small_label).text = label
        findViewById<TextView>(R.id.tv_large_label).text = label
        setLabelVisible()
    }

    /**
     * 비활성 상태 텍스트 컬러 설정
     * @param color color 리소스 아이디
     */
    fun setDisableTextColor(@ColorRes color: Int) {
        // This only stores the resource id; nothing in this class repaints with it here.
        mEditTextDisableColor = color
    }

    /** 입력 텍스트 변경 시그널 등록 */
    fun setOnInputChangeListener(listener: (input: String?) -> (Unit)) {
        // The Kotlin lambda is adapted to the inherited listener interface and registered through
        // the inherited overload.
        setOnInputChangeListener(object : OnInputChangeListener {
            override fun onChange(input: String?) = listener(input)
        })
    }

    /** 텍스트 뷰 포커스 변경 시그널 등록 */
    fun setOnInputFocusListener(listener: (hasFocus: Boolean) -> (Unit)) {
        // The focus lambda is adapted in the same way, passing each focus flag straight through.
        setOnInputFocusListener(object : OnInputFocusListener {
            override fun onFocus(hasFocus: Boolean) = listener(hasFocus)
        })
    }
}
