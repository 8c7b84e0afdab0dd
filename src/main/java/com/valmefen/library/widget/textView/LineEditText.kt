/*
 * Builds a single-line input widget by inflating a layout into itself and giving the
 * SingleLineEditText base class its child views through the view getters. When attributes are
 * supplied, init passes them to setTypeArray, which stores settings in base-class fields,
 * configures the children, recycles the array and then calls setListener. Without attributes, init
 * calls setListener directly. The public setters wrap Kotlin lambdas in the listener interfaces
 * before handing them to the base class, and they also update the title and suffix views.
 */
package com.valmefen.library.widget.textView

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import com.valmefen.library.extension.setVisible
import com.valmefen.library.widget.R
import com.valmefen.library.widget.textView.base.SingleLineEditText

class LineEditText : SingleLineEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override var TAG: String = "InterLibLineEditText"

    /**
     * Replaced on every setOnInputChangeListener call, where a null argument becomes true.
     */
    override var mIsEncode: Boolean = true

    /**
     * These base-class hooks look up children of the inflated layout, so they return null until
     * init has called addView.
     */
    override fun getDeleteButton() : View? = findViewById<ImageView>(R.id.iv_delete)
    override fun getEditTextView() : EditText? = findViewById<EditText>(R.id.et)
    override fun getRootContainerView() : View? = findViewById<ConstraintLayout>(R.id.cl_container)
    override fun getSearchIconView() : View? = findViewById<ImageView>(R.id.iv_search)
    override fun getTitleView() : TextView? = findViewById<TextView>(R.id.tv_title)

    override fun init(attrs: AttributeSet?, defStyleAttr: Int?) {
        val lyInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The view is inflated with attachToRoot false and then added explicitly, so the layout
        // root becomes this widget's only direct child.
        val lyView = lyInflater.inflate(R.layout.interlib_view_line_text_input, this, false)
        addView(lyView)
        findViewById<EditText>(R.id.et).clearFocus()

        // Both branches read the same attributes. With attrs null nothing is read, so
        // setTypeArray never runs from here and only the listeners are set.
        if (attrs != null && defStyleAttr != null) {
            context.obtainStyledAttributes(attrs, R.styleable.InterLibLineEditText).also {
                // setTypeArray recycles the array and calls setListener itself, so this branch
                // needs no further call.
                setTypeArray(it)
            }
        } else {
            attrs?.also {
                context.obtainStyledAttributes(it, R.styleable.InterLibLineEditText).also {
                    setTypeArray(it)
                }
            } ?: setListener()
        }
    }

    /**
     * The base listeners are installed first. Then the text is formatted with or without commas
     * according to mIsAddComma, which setTypeArray assigns before it calls this method.
     */
    override fun setListener() {
        super.setListener()

        when (mIsAddComma) {
            true -> setAddCommaText("")
            else -> setNormalText()
        }
    }

    /**
     * The lambda is adapted to OnInputChangeListener and passed to the base class. A null isEncode
     * is treated as true.
     */
    fun setOnInputChangeListener(isEncode: Boolean? = true, listener: (String?) -> Unit) {
        mIsEncode = isEncode ?: true
        object : OnInputChangeListener {
            override fun onChange(input: String?) {
                listener(input)
            }
        }.also {
            super.setOnInputChangeListener(it)
        }
    }

    fun setOnInputErrorListener(listener: (InputErrorType) -> Unit) {
        object : OnInputErrorListener {
            override fun onError(errorType: InputErrorType) {
                listener(errorType)
            }
        }.also {
            super.setOnInputErrorListener(it)
        }
    }

    fun setOnInputFocusListener(listener: (Boolean) -> Unit) {
        object : OnInputFocusListener {
            override fun onFocus(hasFocus: Boolean) {
                listener(hasFocus)
            }
        }.also {
            super.setOnInputFocusListener(it)
        }
    }

    fun setSuffix(suffix: String) {
        findViewById<TextView>(R.id.tv_suffix).text = suffix
    }

    fun setSuffix(@StringRes suffix: Int) {
        findViewById<TextView>(R.id.tv_suffix).setText(suffix)
    }

    /**
     * Only the current value is read once and never observed. A null value leaves the suffix
     * unchanged.
     */
    fun setSuffix(liveData: MutableLiveData<String>) {
        liveData.value?.also {
            findViewById<TextView>(R.id.tv_suffix).text = it
        }
    }

    fun setSuffix(suffix: CharSequence) {
        findViewById<TextView>(R.id.tv_suffix).text = suffix
    }

    /**
     * Suffix visibility is tied to the delete button. Showing the suffix sets
     * mIsDisableDeleteButton to true, and hiding it sets it to false, overwriting any earlier
     * setting.
     */
    fun setSuffixVisible(isShow: Boolean) {
        findViewById<TextView>(R.id.tv_suffix).setVisible(isShow)

        mIsDisableDeleteButton = isShow
    }

    /**
     * Visibility follows the trimmed text. For example, "  " is stored as the title but hides the
     * view.
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
        setTextGravity()
        setTitleVisible(title.trim().isNotEmpty())
    }

    fun setTitle(@StringRes title: Int) {
        setTitle(context.getString(title))
    }

    /**
     * toString drops any spans, so styled titles render as plain text.
     */
    fun setTitle(title: CharSequence) {
        setTitle(title.toString())
    }

    fun setTitleVisible(isShow: Boolean) {
        findViewById<TextView>(R.id.tv_title).setVisible(isShow)
    }

    /**
     * Empty, so focus changes do not restyle any child view here.
     */
    override fun updateChildUiByFocus(hasFocus: Boolean) {
    }

    override fun setTypeArray(typedArray: TypedArray) {
        // These defaults are applied before any attribute is read.
        setDefaultHintTextColor(R.color.interlib_grey_999)
        setDefaultHintTextSize(15f)

        setDefaultEditTextColor(R.color.interlib_black)
        setDefaultEditTextSize(15f)

        mIsButton = typedArray.getBoolean(R.styleable.InterLibLineEditText_interlib_let_isButton, false)
        mDisableEditText = typedArray.getBoolean(R.styleable.InterLibLineEditText_interlib_let_disable, false)
        setSearchIconViisible(typedArray.getBoolean(R.styleable.InterLibLineEditText_interlib_let_isShowSearchIcon, false))
        mIsDisableDeleteButton = typedArray.getBoolean(R.styleable.InterLibLineEditText_interlib_let_disableDeleteButton, false)

        typedArray.getText(R.styleable.InterLibLineEditText_interlib_let_title)
            ?.let { if (it.isNotEmpty()) it else null }
            ?.also {
                setTitle(it)
                setTitleVisible(true)
            }

        typedArray.getText(R.styleable.InterLibLineEditText_interlib_let_suffix)
                ?.let { if (it.isNotEmpty()) it else null }
                ?.also {
                    setSuffix(it)
                    setSuffixVisible(true)
                }

        mHintTextSize = typedArray.getDimensionPixelSize(R.styleable.InterLibLineEditText_interlib_let_hintTextSize, 0)
        mEditTextSize = typedArray.getDimensionPixelSize(R.styleable.InterLibLineEditText_interlib_let_editTextSize, 0)

        mHintTextGravity = typedArray.getInteger(R.styleable.InterLibLineEditText_interlib_let_hintTextGravity, 0)
        mEditTextGravity = typedArray.getInteger(R.styleable.InterLibLineEditText_interlib_let_editTextGravity, 0)

        typedArray.getText(R.styleable.InterLibLineEditText_interlib_let_hintText)
            ?.let { if (it.isNotEmpty()) it else null }
            ?.also {
                findViewById<EditText>(R.id.et).hint = it
            }

        typedArray.getText(R.styleable.InterLibLineEditText_interlib_let_editText)
            ?.let { if (it.isNotEmpty()) it else null }
            ?.also { setText(it) }

        setTextSize()
        setTextGravity()

        mEnableNotoFont =
            typedArray.getBoolean(R.styleable.InterLibLineEditText_interlib_let_enableNotoFont, true)
        mIsAddComma =
            typedArray.getBoolean(R.styleable.InterLibLineEditText_interlib_let_addComma, false)
        mEditTextChangeColor = typedArray.getResourceId(
            R.styleable.InterLibLineEditText_interlib_let_editTextChangeColor,
            R.color.interlib_black
        )

        // -1 is stored and passed on when no maximum length attribute is given.
        mMaxLength =
            typedArray.getInt(R.styleable.InterLibLineEditText_interlib_let_editTextMaxLength, -1)
        setEditTextMaxLength(mMaxLength)
        // A value of 0 or below is skipped, so the input type from the layout stays in effect.
        typedArray.getInteger(R.styleable.InterLibLineEditText_interlib_let_inputType, 0)
            .let { if (it > 0) it else null }
            ?.also { setInputType(it) }

        mIsDisableEmoji = typedArray.getBoolean(R.styleable.InterLibLineEditText_interlib_let_disableEmoji, false)
        mIsDisableSpecialChar = typedArray.getBoolean(R.styleable.InterLibLineEditText_interlib_let_disableSpecialChar, false)

        // Only the emoji flag triggers a call here. mIsDisableSpecialChar is just stored.
        if (mIsDisableEmoji) {
            disableEmojiIn()
        }

        // The Done action is always set, overriding any imeOptions from the layout.
        findViewById<EditText>(R.id.et).imeOptions = EditorInfo.IME_ACTION_DONE

        // 수정 불가능하거나 버튼으로 대체된 LineEditText에 대해서는 포커스 제거
        if (mDisableEditText || mIsButton) {
            findViewById<EditText>(R.id.et).let {
                it.isFocusable = false // 포커스 제거
                it.isFocusableInTouchMode = false // 포커스 제거
                it.isLongClickable = false
                it.isCursorVisible = false
            }
        } else {
            findViewById<EditText>(R.id.et).let {
                it.isFocusable = true
                it.isFocusableInTouchMode = true
            }
        }

        // The array must not be read after this point, so setListener comes after it and does not
        // use the array.
        typedArray.recycle()

        // This call comes last because setListener reads mIsAddComma and the other fields assigned
        // above.
        setListener()
    }
}
