/*
 * Wraps one EditText, which a subclass supplies through abstract getters, inside a LinearLayout
 * and keeps the field's text, styling, delete button and focus look in step. Each constructor
 * calls the subclass's init. setListener wires clicks, focus and editor actions. setNormalText or
 * setAddCommaText attach text watchers whose passes restyle color, size, gravity and boldness
 * through the protected setters. setText and getText convert between given and shown text: emoji
 * decoding and length trimming on the way in, trimming and optional emoji encoding on the way out.
 * Change notices reach onInputChangeListener after a 500 ms pause, and only when the text differs
 * from lastInputText.
 */
package com.valmefen.library.widget.textView.base

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import com.valmefen.library.extension.decodeEmoji
import com.valmefen.library.extension.encodeEmoji
import com.valmefen.library.extension.hideKeyboard
import com.valmefen.library.extension.setVisible
import com.valmefen.library.extension.showKeyboard
import com.valmefen.library.utility.CharacterUtil
import com.valmefen.library.widget.InterparkFont
import com.valmefen.library.widget.R
import com.valmefen.library.widget.textView.InputErrorType
import com.valmefen.library.widget.textView.OnInputChangeListener
import com.valmefen.library.widget.textView.OnInputErrorListener
import com.valmefen.library.widget.textView.OnInputFocusListener
import com.jakewharton.rxbinding3.widget.textChangeEvents

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.math.BigInteger
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

abstract class SingleLineEditText : LinearLayout {
    /**
     * Passed by the debounced change subscriber to getText, deciding whether reported text is
     * emoji-encoded.
     */
    abstract var mIsEncode: Boolean

    /**
     * Button mode: clicks toggle mIsButtonActive instead of opening the keyboard, no
     * CompositeDisposable is created, and updateUiByFocus(hasFocus) defers to the no-argument
     * version.
     */
    protected var mIsButton = false

    protected var mIsDisableEmoji = false
    protected var mIsDisableSpecialChar = false
    protected var mIsDisableDeleteButton = false
    /**
     * Routes setText to setAddCommaText, skips emoji decoding, encoding and trimming, and makes
     * setEditTextMaxLength reserve room for separators.
     */
    protected var mIsAddComma = false

    protected var mEditTextGravity = GRAVITY_LEFT
    protected var mHintTextGravity = GRAVITY_LEFT
    protected var mEditTextBold = false
    /**
     * When set, the click, focus-change and delete handlers return before doing anything.
     */
    protected var mDisableEditText = false

    protected var onInputErrorListener: OnInputErrorListener? = null
    protected var onInputChangeListener: OnInputChangeListener? = null
    protected var onInputFocusListener: OnInputFocusListener? = null

    /**
     * Read once from id when the object is built; a later id change does not update it, only
     * setLogTag does.
     */
    protected var mLogTag = "${id}"

    /**
     * Stays null in button mode, so the debounced subscription from setNormalText is then added to
     * no container.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Toggled by clicks in button mode, cleared by hideKeyboard, read by isButtonActive and
     * updateUiByFocus().
     */
    private var mIsButtonActive = false
    /**
     * Last focus value given to updateUiByFocus(hasFocus); the focus listener skips the UI update
     * when the value has not changed.
     */
    private var mCurrentHasFocus = false

    /**
     * Color values here are resource ids, resolved with ContextCompat.getColor when applied.
     */
    protected var defaultHintTextColor = R.color.interlib_grey_999
    /**
     * Used in dp by setTextSize when the configured hint size is not positive.
     */
    protected var defaultHintTextSize = 15f
    protected var defaultEditTextColor = R.color.interlib_black
    protected var defaultEditTextSize = 15f

    protected var mEnableNotoFont = true

    /**
     * Property initializers run before the constructor body, so these copy the defaults before
     * init runs.
     */
    protected var mHintTextColor = defaultHintTextColor
    protected var mHintTextSize = defaultHintTextSize
    protected var mEditTextSize = defaultEditTextSize
    protected var mEditTextColor = defaultEditTextColor
    /**
     * Applied instead of the normal color only in button mode while active with non-empty text.
     */
    protected var mEditTextChangeColor = defaultEditTextColor
    /**
     * Overrides mEditTextColor for non-empty text only when positive and different from
     * defaultEditTextColor, so with its initial value it has no effect.
     */
    protected var mEditTextDisableColor = defaultEditTextColor
    /**
     * Starts at EDIT_TEXT_MAX_LENGTH; setEditTextMaxLength stores only values of zero or more.
     */
    protected var mMaxLength = EDIT_TEXT_MAX_LENGTH

    abstract var TAG: String

    /**
     * Baseline for change notices: the debounced subscriber reports only when the trimmed field
     * text differs from it, and setText with isInit stores into it.
     */
    private var lastInputText = ""

    /**
     * The GRAVITY_ codes are this class's own 0/1/2 values, not android.view.Gravity flags;
     * setTextGravity() maps them.
     */
    companion object {
        const val GRAVITY_LEFT = 0
        const val GRAVITY_CENTER = 1
        const val GRAVITY_RIGHT = 2

        private const val STR_COMMA = ","

        const val EDIT_TEXT_MAX_LENGTH = -1
    }

    constructor(context: Context) : super(context) {
        baseInit()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        baseInit(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        baseInit(attrs, defStyleAttr)
    }

    /**
     * All three constructors route here, passing null for whatever they did not receive.
     */
    private fun baseInit(attrs: AttributeSet? = null, defStyleAttr: Int? = null) {
        init(attrs, defStyleAttr)
    }

    //Initialize Before Method

    abstract fun init(attrs: AttributeSet? = null, defStyleAttr: Int? = null)

    abstract fun setTypeArray(typedArray: TypedArray)

    /**
     * Clicks on this view act like title clicks, and its selected state follows the focus in
     * updateUiByFocus(hasFocus).
     */
    abstract fun getRootContainerView(): View?

    abstract fun getEditTextView(): EditText?

    abstract fun getDeleteButton(): View?

    abstract fun updateChildUiByFocus(hasFocus: Boolean)

    /**
     * The optional views default to null; every use is null-checked, so a subclass without them
     * simply skips those steps.
     */
    open fun getTitleView(): TextView? = null

    open fun getSearchIconView(): View? = null

    open fun getLargeLabelView(): TextView? = null

    open fun getSmallLabelView(): TextView? = null

    open fun getSuffixView(): TextView? = null

    //Initialize After Method

    open fun setListener() {
        // With the bundled font off, each text view gets a null typeface, that is the platform
        // default.
        if (!mEnableNotoFont) {

            getEditTextView()?.typeface = null
            getTitleView()?.typeface = null
            getSuffixView()?.typeface = null
            getLargeLabelView()?.typeface = null
            getSmallLabelView()?.typeface = null
        }

        if (!mIsButton) {
            compositeDisposable = CompositeDisposable()
        }

        // In button mode a click flips the active flag and recolors; otherwise it opens the
        // keyboard. Either way onFocus(true) is reported, even when the flag was just turned off.
        getTitleView()?.setOnClickListener {
            if (mDisableEditText) {
                return@setOnClickListener
            }

            if (mIsButton) {
                mIsButtonActive = !mIsButtonActive
                updateUiByFocus()
            } else {
                showKeyboard()
            }

            onInputFocusListener?.onFocus(true)
        }
        // Same handling as the title click.
        getRootContainerView()?.setOnClickListener {
            if (mDisableEditText) {
                return@setOnClickListener
            }

            if (mIsButton) {
                mIsButtonActive = !mIsButtonActive
                updateUiByFocus()
            } else {
                showKeyboard()
            }

            onInputFocusListener?.onFocus(true)
        }
        // Same handling as the title click.
        getEditTextView()?.setOnClickListener {
            if (mDisableEditText) {
                return@setOnClickListener
            }

            if (mIsButton) {
                mIsButtonActive = !mIsButtonActive
                updateUiByFocus()
            } else {
                showKeyboard()
            }

            onInputFocusListener?.onFocus(true)
        }
        // Focus changes update cursor, selection and delete button, but only when the value
        // differs from the last one recorded.
        getEditTextView()?.setOnFocusChangeListener { _, hasFocus ->
            if (mDisableEditText) {
                return@setOnFocusChangeListener
            }

            if (mCurrentHasFocus != hasFocus) {
                updateUiByFocus(hasFocus)
            }
            onInputFocusListener?.onFocus(hasFocus)
        }

        // Done, Go, Search and Send, or a canceled key event, close the keyboard; returning true
        // marks every action as handled, so the EditText's default handling never runs.
        getEditTextView()?.setOnEditorActionListener { _, actionId, event ->
            val shouldHideKeyboard =
                (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND)

            if (shouldHideKeyboard) {
                hideKeyboard()
            }

            if (event?.isCanceled == true) {
                hideKeyboard()
            }

            return@setOnEditorActionListener true
        }

        // Clearing goes through setText, so changedText runs and the watchers restyle the empty
        // field.
        getDeleteButton()?.setOnClickListener {
            if (mDisableEditText) {
                return@setOnClickListener
            }

            setText("")
        }
    }

    /**
     * Hook called at the end of every setText.
     */
    open fun changedText() {
    }

    //Public Method

    fun setLogTag(tag: String) {
        mLogTag = tag
    }

    /**
     * Only stores the flag; colors refresh on the next updateUiByFocus().
     */
    fun setButtonActive(isActive: Boolean) {
        mIsButtonActive = isActive
    }

    fun setText(str: CharSequence, isInit: Boolean = false) {
        setText(str.toString(), isInit)
    }

    fun setText(@StringRes resId: Int, isInit: Boolean = false) {
        setText(context.getString(resId), isInit)
    }

    /**
     * A null LiveData value leaves the field unchanged.
     */
    fun setText(liveData: MutableLiveData<String>, isInit: Boolean = false) {
        liveData.value?.let {
            setText(it.toString(), isInit)
        }
    }

    /**
     * For example, with comma mode off, emoji allowed and mMaxLength 10, an encoded string is
     * decoded first, then cut to the emoji-aware length from CharacterUtil, then shown.
     */
    fun setText(str: String, isInit: Boolean = false) {

        var text = str

        if (!mIsAddComma && !mIsDisableEmoji) {
            text = text.decodeEmoji()
        }

        if (!mIsAddComma && !mIsDisableEmoji && CharacterUtil.isOverMaxLengthWithEmojitxt(text, mMaxLength)) {
            text = text.substring(0, CharacterUtil.getMaxLengthWithEmoji(text, mMaxLength))
        }

        // Storing the initial text as the baseline keeps the debounced subscriber from reporting
        // it as a user change.
        if (isInit) {
            lastInputText = text
        }

        if (mIsAddComma) {
            setAddCommaText(text)
        } else if (!mIsAddComma && !mIsDisableEmoji) {
            getEditTextView()?.setText(text.toString())
        } else {
            getEditTextView()?.setText(text)
        }

        // Runs for every branch, including the comma path, after the field text is set.
        changedText()
    }

    /**
     * A call with no argument resolves to this overload, so callers get unencoded text unless they
     * pass encode explicitly.
     */
    fun getText(): String = getText(false)

    fun getText(encode: Boolean? = true): String {
        var text =
            getEditTextView()?.text.toString().trim()

        // Trims again on read so a stored value never exceeds mMaxLength by the emoji-aware count.
        if (!mIsAddComma && !mIsDisableEmoji && CharacterUtil.isOverMaxLengthWithEmojitxt(text, mMaxLength)) {
            text = text.substring(0, CharacterUtil.getMaxLengthWithEmoji(text, mMaxLength))
        }

        return if (encode == true && !mIsAddComma && !mIsDisableEmoji) {
            text.encodeEmoji()
        } else {
            text
        }
    }

    /**
     * In comma mode the limit counts digits: for length 7 the stored limit is 7 + (7 - 1) / 3 = 9,
     * enough for "1,234,567"; for length 4 it is 5, as in "1,234".
     */
    fun setEditTextMaxLength(length: Int) {
        if (length < 0) return

        var max_length = length

        // Outside comma mode the limit applies only when inputType is exactly TYPE_CLASS_NUMBER or
        // emoji is disabled; otherwise mMaxLength stays as it was.
        if (mIsAddComma) {
            max_length += (length - 1) / 3
        } else if (getEditTextView()?.inputType != InputType.TYPE_CLASS_NUMBER && !mIsDisableEmoji) {
            return
        }

        mMaxLength = max_length
        // setInputFilter appends, so each call adds another LengthFilter and earlier ones remain.
        this.setInputFilter(InputFilter.LengthFilter(mMaxLength))
    }

    fun setInputType(type: Int) {
        getEditTextView()?.let {
            // A type with a class replaces the current type; flags without a class are OR-ed onto it.
            it.inputType = if ((type and InputType.TYPE_MASK_CLASS) != 0) type else it.inputType or type
            // Afterwards numeric requests are forced to plain TYPE_CLASS_NUMBER:
            // TYPE_NUMBER_FLAG_DECIMAL, first OR-ed on, ends as a number class without the decimal
            // flag, and TYPE_NULL also becomes a number field.
            when (type) {
                InputType.TYPE_NULL, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_NUMBER_FLAG_DECIMAL ->
                    it.inputType = InputType.TYPE_CLASS_NUMBER
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ->
                    it.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
    }

    /**
     * Gravity is reapplied because an empty field uses the hint gravity.
     */
    fun setHintText(str: String) {
        getEditTextView()?.hint = str
        setTextGravity()
    }

    fun setHintText(str: CharSequence) {
        setHintText(str.toString())
    }

    fun setHintText(@StringRes resId: Int) {
        setHintText(context.getString(resId))
    }

    /**
     * Start and end are treated like left and right; any other value becomes center. Nothing is
     * redrawn until setTextGravity() runs.
     */
    fun setHintTextGravity(gravity: Int) {
        mHintTextGravity = when (gravity) {
            Gravity.LEFT, Gravity.START -> GRAVITY_LEFT
            Gravity.RIGHT, Gravity.END -> GRAVITY_RIGHT
            else -> GRAVITY_CENTER
        }
    }

    /**
     * Stores the resource id and reapplies colors at once.
     */
    fun setTextColor(@ColorRes colorId: Int) {
        mEditTextColor = colorId
        setTextColor()
    }

    fun setHintTextColor(@ColorRes colorId: Int) {
        mHintTextColor = colorId
        setTextColor()
    }

    /**
     * Forwards the selected state to the EditText instead of this layout.
     */
    override fun setSelected(isSelected: Boolean) {
        getEditTextView()?.isSelected = isSelected
    }

    fun setSearchIconViisible(isShow: Boolean) {
        getSearchIconView()?.setVisible(isShow)
    }

    fun setDeleteButtonVisibility(isShow: Boolean) {
        getDeleteButton()?.setVisible(isShow)
    }

    /**
     * Existing filters are kept and the new one goes last, so filters run in the order they were
     * added.
     */
    fun setInputFilter(filter: InputFilter){
        val editText = getEditTextView()
        editText?.let {
            val filters = mutableListOf<InputFilter>()
            val curFilters: Array<InputFilter>? = editText.filters
            if(curFilters!=null && curFilters.isNotEmpty()) filters.addAll(curFilters)
            filters.add(filter)
            editText.filters = filters.toTypedArray()
        }
    }

    /**
     * Each call attaches another watcher and another debounced subscription.
     */
    protected fun setNormalText() {
        var temp = ""
        getEditTextView()?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // temp holds the last truncated text: new over-long text is cut to the emoji-aware
                // limit, while text equal to the last cut loses its final character.
                if (CharacterUtil.isOverMaxLengthWithEmojitxt(s, mMaxLength)) {
                    // 글이 길어졌는지, 수정하다가 길어진게 있는지 비교해서 적용
                    temp = if (temp != s.toString().trim()) s.toString().trim().substring(0, CharacterUtil.getMaxLengthWithEmoji(s, mMaxLength))
                    else s.toString().trim().dropLast(1)

                    // This setText re-enters the watcher before the current change finishes;
                    // setSelection then moves the cursor to the end.
                    getEditTextView()?.setText(temp)
                    setSelection()
                }

            }

            // Every change restyles color, size, gravity and weight from scratch; the delete
            // button shows only when there is text and it is not disabled.
            override fun afterTextChanged(editable: Editable?) {
                try {
                    val hasText = getText().isNotEmpty()

                    setTextColor()
                    setTextSize()
                    setTextGravity()
                    setTextBold()
                    updateUiByFocus()

                    getDeleteButton()?.setVisible(!mIsDisableDeleteButton && hasText)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })

        val searchEditText = getEditTextView() ?: return

        // Typing bursts collapse into one event after 500 ms without change; RxBinding also emits
        // the current text on subscription, which the baseline check drops when it matches.
        val disposable = searchEditText.textChangeEvents()
            .debounce(
                500L,
                TimeUnit.MILLISECONDS
            )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { Log.d(TAG, "doOnError: $it") }
            .subscribe {
                // Compares the raw trimmed text, then stores the reported value as the new
                // baseline.
                if (lastInputText != it.text.toString().trim()) {
                    onInputChangeListener?.onChange(getText(mIsEncode))
                    lastInputText = getText(mIsEncode)
                }
            }
        compositeDisposable?.add(disposable)
    }

    /**
     * Watcher attached by the latest setAddCommaText call, kept so the next call can remove it.
     */
    private var commaTextWatcher: TextWatcher? = null

    /**
     * The raw input is set before the old watcher is removed, so that watcher formats it; the new
     * watcher starts with an empty result.
     */
    protected fun setAddCommaText(input: String) {
        var result = ""
        // Groups digits in threes.
        val vDecimalFormat = DecimalFormat("#,###")
        getEditTextView()?.setText(input)
        // The watcher of an earlier call, which has just formatted the input, is replaced, so only
        // one stays attached.
        commaTextWatcher?.let { getEditTextView()?.removeTextChangedListener(it) }
        getEditTextView()?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    //results 값이 존재 할 때 만
                    if (result.isNotEmpty()) {
                        // Moves the cursor to the end only after at least one formatted result
                        // exists.
                        if (s != null && s.isNotEmpty()) {
                            setSelection()
                        }
                    }

                    setTextColor()
                    setTextSize()
                    setTextGravity()
                    setTextBold()
                    updateUiByFocus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // count is the number of inserted characters, so a deletion gives 0.
                // afterTextChanged later overwrites the gravity through setTextGravity, leaving
                // the cursor visibility as the lasting effect.
                setHintLeftTextRight(count)

                if (s == null) return

                if (s.isEmpty()) {
                    return
                }

                // The formatted setText below re-enters this method; matching the last result
                // stops the loop.
                if (s.toString() == result) {
                    return
                }

                try {
                    var strNumber = s.toString()
                    strNumber = strNumber.replace(STR_COMMA, "")
                    // For example, typing "12345" gives "12,345". BigInteger accepts any length,
                    // while input such as "1.5" throws and reports NUMBER_FORMAT, leaving the text
                    // unformatted.
                    val number = BigInteger(strNumber)
                    result = vDecimalFormat.format(number)
                    getEditTextView()?.setText(result)
                } catch (e: NumberFormatException) {

                    e.printStackTrace()

                    onInputErrorListener?.onError(InputErrorType.NUMBER_FORMAT)

                }

            }

        }.also { commaTextWatcher = it })
    }

    /**
     * Inserted characters push the field right with the cursor shown; zero inserted puts it left
     * with the cursor hidden.
     */
    protected fun setHintLeftTextRight(count: Int) {
        if (count > 0) {
            getEditTextView()?.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            getEditTextView()?.isCursorVisible = true
        } else {
            getEditTextView()?.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            getEditTextView()?.isCursorVisible = false
        }

    }

    /**
     * The cursor goes to the end now, then again on a posted pass that uses the length at that
     * later time.
     */
    fun setSelection() {
        val editText = getEditTextView() ?: return
        val length = editText.text?.length ?: 0
        editText.setSelection(length)

        editText.post { editText.setSelection(editText.text?.length ?: 0) }
    }

    /**
     * Only stores the mapped code; setTextGravity() applies it.
     */
    protected fun setTextGravity(gravity: Int) {
        mEditTextGravity = when (gravity) {
            Gravity.LEFT, Gravity.START -> GRAVITY_LEFT
            Gravity.RIGHT, Gravity.END -> GRAVITY_RIGHT
            else -> GRAVITY_CENTER
        }
    }

    /**
     * A non-empty title forces end alignment; otherwise the hint gravity applies while empty and
     * the text gravity once there is text.
     */
    protected fun setTextGravity() {
        val titleViewIsEmpty = getTitleView() == null || getTitleView()!!.text.toString().isEmpty()

        getEditTextView()?.let {

            val editTextGravity = if (isEmptyText()) {
                mHintTextGravity
            } else {
                mEditTextGravity
            }

            if (!titleViewIsEmpty) {
                it.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            } else {
                when (editTextGravity) {
                    GRAVITY_LEFT -> it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    GRAVITY_CENTER -> it.gravity = Gravity.CENTER
                    GRAVITY_RIGHT -> it.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    else -> it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }
            }
        }
    }

    protected fun setTextSize() {
        getEditTextView()?.let {
            // Emptiness chooses between hint and text size. For example, an mEditTextSize of 0
            // falls back to 15 dp.
            val textSize = if (isEmptyText()) mHintTextSize else mEditTextSize
            val defaultTextSize = if (isEmptyText()) defaultHintTextSize else defaultEditTextSize

            // A set size is in pixels; the fallback default size is in dp
            if (textSize > 0) {
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            } else {
                it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize)
            }
        }
    }

    /**
     * Text color depends on emptiness: the disable color wins when it qualifies, then the text
     * color, and the hint color for an empty field.
     */
    protected fun setTextColor() {
        getEditTextView()?.run {

            val colorId =
                when {
                    !isEmptyText() && (mEditTextDisableColor > 0 && mEditTextDisableColor != defaultEditTextColor) -> mEditTextDisableColor
                    !isEmptyText() -> mEditTextColor
                    else -> mHintTextColor
                }

            this.setTextColor(
                ContextCompat.getColor(context, colorId)
            )

            // The hint color is reapplied on every call, whatever the text holds.
            this.setHintTextColor(
                ContextCompat.getColor(context, mHintTextColor)
            )
        }
    }

    //Focus
    fun setFocus() {
        // Posted so the request runs after pending layout work on the view's queue.
        getEditTextView()?.post { getEditTextView()?.requestFocus() }
    }

    /**
     * On gain the cursor moves to the end and the delete button shows if there is text; on loss
     * colors are reset and the button hidden. Subclasses update their own parts through
     * updateChildUiByFocus.
     */
    fun updateUiByFocus(hasFocus: Boolean) {
        if (mIsButton) {
            updateUiByFocus()
            return
        }

        mCurrentHasFocus = hasFocus

        getEditTextView()?.run {
            isCursorVisible = hasFocus
        }
        getRootContainerView()?.run {
            isSelected = hasFocus
        }

        if (hasFocus) {
            setSelection()

            getDeleteButton()?.setVisible(!mIsDisableDeleteButton && getEditTextView()?.text.toString().isNotEmpty())

            updateChildUiByFocus(true)

        } else {
            setTextColor()

            getDeleteButton()?.setVisible(false)

            updateChildUiByFocus(false)
        }
    }

    /**
     * Whitespace-only text counts as empty.
     */
    fun isEmptyText(): Boolean {
        return getEditTextView()?.text.toString().trim().isEmpty()
    }

    /**
     * True while the EditText holds focus or the button flag is set.
     */
    fun isButtonActive(): Boolean {
        return getEditTextView()?.isFocused == true || mIsButtonActive
    }

    /**
     * Applies only when bold is enabled: regular for an empty field, bold once it has text, using
     * the platform style or the bundled font.
     */
    protected fun setTextBold() {
        if (!mEditTextBold) return

        getEditTextView()?.run {
            if (!mEnableNotoFont) {
                if (isEmptyText()) {
                    this.setTypeface(null, Typeface.NORMAL)
                } else {
                    this.setTypeface(null, Typeface.BOLD)
                }
            } else {
                val typeface = if (isEmptyText()) {
                    InterparkFont.getRegular(this.context)
                } else {
                    InterparkFont.getBold(this.context)
                }
                this.setTypeface(typeface)
            }
        }
    }

    /**
     * Only in button mode: an active field with text takes mEditTextChangeColor, and any other
     * state takes the normal colors.
     */
    protected fun updateUiByFocus() {
        if (!mIsButton) return

        val isActiveTextChange = mIsButtonActive && getText().isNotEmpty()
        if (isActiveTextChange) {
            getEditTextView()?.setTextColor(
                ContextCompat.getColor(context, mEditTextChangeColor)
            )
        } else {
            setTextColor()
        }
    }

    /**
     * The active flag is cleared before the UI update so button mode redraws as inactive; keyboard
     * errors are printed, not thrown.
     */
    fun hideKeyboard() {
        mIsButtonActive = false

        updateUiByFocus(false)

        try {
            getEditTextView()?.hideKeyboard()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The UI is switched to focused before focus is requested on this layout and the keyboard is
     * opened.
     */
    fun showKeyboard() {

        updateUiByFocus(true)

        try {
            requestFocus()

            getEditTextView()?.showKeyboard()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Focus is cleared only after the keyboard is hidden and the UI reset.
     */
    fun removeFocus() {
        hideKeyboard()
        getEditTextView()?.let {
            it.clearFocus()
        }
    }

    /**
     * Returning "" rejects the whole inserted span, and null keeps it as typed. Each check looks
     * only ahead within [start, end), so a mark arriving in a later insert is not seen.
     */
    protected fun disableEmojiIn() {
        setInputFilter(object : InputFilter {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): String? {
                for (index in start until end) {
                    val type = Character.getType(source[index])

                    // For example, "a" followed by a combining mark in the same insert is
                    // rejected.
                    if (type == Character.LOWERCASE_LETTER.toInt()) {
                        // Reject when followed by a non-spacing mark
                        val peekIndex = index + 1
                        if (peekIndex < end) {
                            val peekType = Character.getType(source[peekIndex])
                            if (peekType == Character.NON_SPACING_MARK.toInt()) {
                                return ""
                            }
                        }
                    } else if (type == Character.DECIMAL_DIGIT_NUMBER.toInt()) {
                        // Reject when followed by a non-spacing mark and an enclosing mark
                        val peekIndex1 = index + 1
                        // A digit is rejected only when both following characters exist and are a
                        // non-spacing mark then an enclosing mark.
                        val peekIndex2 = index + 2
                        if (peekIndex1 < end && peekIndex2 < end) {
                            val peekType = Character.getType(source[peekIndex1])
                            val peekType2 = Character.getType(source[peekIndex2])

                            if (peekType == Character.NON_SPACING_MARK.toInt() && peekType2 == Character.ENCLOSING_MARK.toInt()) {
                                return ""
                            }
                        }
                    } else {
                        when (type) {
                            // Any surrogate half is rejected, so every character outside the Basic
                            // Multilingual Plane is refused.
                            Character.SURROGATE.toInt() -> return ""
                            42,
                            in Character.SPACE_SEPARATOR..Character.PARAGRAPH_SEPARATOR,
                            in Character.DASH_PUNCTUATION..Character.FINAL_QUOTE_PUNCTUATION -> {
                                // With special characters disabled, separators (including a plain
                                // space), punctuation and symbol categories are all refused.
                                if (mIsDisableSpecialChar) {
                                    return ""
                                }

                                val peekIndex = index + 1
                                if (peekIndex < end) {
                                    val peekType = Character.getType(source[peekIndex])

                                    if (peekType == Character.NON_SPACING_MARK.toInt()) {
                                        return ""
                                    }
                                }
                            }
                        }
                    }

                }
                // No rule matched, so the insert is accepted unchanged.
                return null
            }
        })
    }

}
