/*
 * A composite text-input box: it inflates a layout holding an EditText, a container, a length
 * label and a shading view, and keeps input within a maximum length counted through CharacterUtil.
 * Construction runs init, which inflates the layout, applies XML attributes in setTypeArray and
 * then attaches listeners in setListener. Programmatic setText detaches the listeners, writes the
 * cut text and attaches them again, so only user edits reach the TextWatcher and the change
 * callback. Focus changes drive updateUiByFocus, which restyles the box. After useDoneActionButton
 * has stored an activity and parent, showActionButton lazily builds a bottom bar with a done
 * button and fades it in.
 */
package com.valmefen.library.widget.textView

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.text.Editable
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData

import com.valmefen.library.extension.decodeEmoji
import com.valmefen.library.extension.encodeEmoji
import com.valmefen.library.extension.hideKeyboard
import com.valmefen.library.extension.setVisible
import com.valmefen.library.extension.showKeyboard
import com.valmefen.library.utility.CharacterUtil
import com.valmefen.library.utility.DeviceUtil
import com.valmefen.library.widget.R
import com.valmefen.library.widget.overlaystatus.OverlayStatusActivity

/**
 * Every public setter works on the child views found by id in the inflated layout, so the layout
 * has to be added (done in init) before any of them is called.
 */
class EditTextBox : LinearLayout {
    companion object {
        /**
         * Colour resources, not colour ints: hint colour while the field is empty, text colour
         * once it holds visible characters.
         */
        private val HINT_TEXT_COLOR = R.color.interlib_grey_999
        private val EDIT_TEXT_COLOR = R.color.interlib_black

        private const val TAG = "InterLibEditTextBox"
        /**
         * Heights in dp, converted with DeviceUtil.dpToPx and used only as defaults when the
         * min/max height attributes are absent.
         */
        private const val MIN_HEIGHT = 168
        private const val MAX_HEIGHT = 300
        /**
         * Default limit when no max-length attribute is given; setEditTextMaxLength ignores
         * negative values, so that method cannot put it back.
         */
        private const val EDIT_TEXT_MAX_LENGTH = -1
        /**
         * Sizes in dp, used by setEditTextSize only when the matching pixel size is not positive.
         */
        private const val HINT_TEXT_SIZE = 15f
        private const val EDIT_TEXT_SIZE = 17f
    }

    private var onInputChangeListener: OnInputChangeListener? = null
    private var onInputFocusListener: OnInputFocusListener? = null

    /**
     * Last focus state applied by updateUiByFocus; the focus listener compares against it to skip
     * repeat updates, and drawActionButton reads it.
     */
    private var currentHasFocus: Boolean = false

    /**
     * Set only by useDoneActionButton; while false the done bar is kept hidden.
     */
    private var isEnableDoneActionButton: Boolean = false

    /**
     * The activity is used for its window's visible frame and overlay check; parentView hosts the
     * done bar, and with no parentView the bar is never drawn.
     */
    private var activity: Activity? = null
    private var parentView: ViewGroup? = null

    /**
     * Built once by drawActionButton and reused; later calls only show or hide it.
     */
    private var actionButtonView: LinearLayout? = null

    /**
     * On the first call the bar is built, added off-screen and positioned 200 ms later; on later
     * calls it is only faded in when focused and enabled, or hidden otherwise.
     */
    private fun drawActionButton(delay: Long) {
        if( parentView == null )
            return

        if( actionButtonView != null ) {
            if( currentHasFocus && isEnableDoneActionButton ) {
                // A delay of zero or less becomes 200 ms, the same wait used on the first build.
                startActionButtonAnimation(if( delay <= 0 ) 200L else delay)
            }
            else {
                actionButtonView.setVisible(false)
            }

            return
        }

        // The bar is 40 dp tall; the same height is used to place it above the visible bottom
        // edge.
        val actionButtonHeight = DeviceUtil.dpToPx(context, 40)

        val line = View(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtil.dpToPx(context, 1)
            )

            background = ContextCompat.getDrawable(context, R.color.interlib_grey_ddd)
        }

        val btnDone = TextView( context ).apply {
            layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT
            )

            gravity = Gravity.CENTER

            val paddingVertical = DeviceUtil.dpToPx(context, 9)
            val paddingHorizontal = DeviceUtil.dpToPx(context, 20)
            setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            setTextColor(ContextCompat.getColor(context, R.color.interlib_grey_333))
            typeface = ResourcesCompat.getFont(context, R.font.interlib_regular)
            // Fixed label text for the done button.
            text = "완료"

            setOnClickListener {
                // Here this is the TextView, so the call goes to the imported hideKeyboard
                // extension with the button as receiver, not to the box's own hideKeyboard.
                this.hideKeyboard()
            }
        }

        // Vertical layout: the 1 dp line sits on top and the button below it, pushed to the end
        // side.
        actionButtonView = LinearLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                actionButtonHeight
            ).apply {
                gravity = Gravity.BOTTOM
            }

            orientation = LinearLayout.VERTICAL
            gravity = Gravity.END or Gravity.CENTER_VERTICAL

            background = ContextCompat.getDrawable(context, R.color.interlib_white)
        }

        // The bar starts hidden with alpha 0 so startActionButtonAnimation, which returns early
        // for a visible view, can fade it in.
        actionButtonView?.also { buttonView ->
            buttonView.setVisible(false)
            buttonView.alpha = 0f

            buttonView.addView(line)
            buttonView.addView(btnDone)

            // Placing it at the device height keeps it below the screen until the delayed
            // positioning runs.
            buttonView.setY(DeviceUtil.getDeviceHeight(context))

            parentView?.addView(buttonView)
        }

        // 0.2초 후 버튼 위치를 잡고 표시
        actionButtonView?.postDelayed( {

            // Positioned against the window's visible frame, which is measured only when the
            // delayed runnable runs.
            actionButtonView?.setY(getActionButtonY(actionButtonHeight))

            startActionButtonAnimation()
        }, 200)
    }

    /**
     * The visible frame height minus the bar height; an OverlayStatusActivity also adds the status
     * bar height. Example: a 1200 px frame and a 120 px bar give y = 1080, or 1140 with a 60 px
     * status bar in an overlay activity.
     */
    private fun getActionButtonY(buttonHeight: Int): Float {
        val decorView = activity?.window?.decorView

        val isOverlay = activity is OverlayStatusActivity

        val rect = Rect()
        decorView?.getWindowVisibleDisplayFrame(rect)

        val screenHeight = rect.bottom - rect.top
        val statusBarHeight =  DeviceUtil.getStatusBarHeight(context)

        return if( isOverlay )
            ( screenHeight - buttonHeight + statusBarHeight).toFloat()
        else
            ( screenHeight - buttonHeight ).toFloat()
    }

    /**
     * Whether the length label is hidden; set from attributes or by hideEditTextLengthInfo.
     */
    private var hideLengthInfo: Boolean = false

    /**
     * Colour resource ids; setEditTextColor resolves them on each call.
     */
    @ColorRes private var hintTextColor: Int = HINT_TEXT_COLOR
    /**
     * Defaults are dp values, but setTypeArray replaces them with pixel sizes, or 0 when the
     * attribute is absent.
     */
    @Dimension private var hintTextSize: Float = HINT_TEXT_SIZE

    @ColorRes private var editTextColor: Int = EDIT_TEXT_COLOR
    @Dimension private var editTextSize: Float = EDIT_TEXT_SIZE

    private var maxLength: Int = EDIT_TEXT_MAX_LENGTH
    /**
     * Mirrors the enable attribute; setEnable applies it to the box and the EditText.
     */
    private var isEnable: Boolean = true

    /**
     * Read by isReadMode(); setReadMode switches focusability and cursor.
     */
    private var isReadMode: Boolean = false

    /**
     * Without attributes, init attaches listeners directly; the other constructors do it through
     * setTypeArray.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr)
    }

    /**
     * Listeners are registered from setTypeArray, or here when there are no attributes. Focus is
     * cleared so the box starts unfocused.
     */
    private fun init(attrs: AttributeSet? = null, defStyle: Int? = null) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).let {
            // Inflated without attaching to the root and then added, so the inflated root becomes
            // a child of this LinearLayout.
            it.inflate(R.layout.interlib_view_box_text_input, this, false)
                    .also { layout -> addView(layout) }
        }

        // Clears any focus the inflated EditText may hold, so the box starts unfocused.
        findViewById<EditText>(R.id.et).clearFocus()

        // Both getAttrs overloads end in setTypeArray, which calls setListener itself.
        if (attrs != null && defStyle != null) {
            getAttrs(attrs, defStyle)
        } else if (attrs != null) {
            getAttrs(attrs)
        } else {
            setListener()
        }
    }

    /**
     * Reads the styleable without a default style.
     */
    private fun getAttrs(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.InterLibBoxEditText)
                .also { typedArray -> setTypeArray(typedArray) }
    }

    /**
     * Passes defStyle as the default style attribute and 0 as the default style resource.
     */
    private fun getAttrs(attrs: AttributeSet, defStyle: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.InterLibBoxEditText, defStyle, 0)
                .also { typedArray -> setTypeArray(typedArray) }
    }

    /**
     * The watcher attached most recently, kept so removeListener and setListener can detach it.
     */
    private var textWatcher: TextWatcher? = null

    /**
     * Replaces the focus listener with one that does nothing and detaches the watcher, so a
     * programmatic text write fires neither focus nor change callbacks.
     */
    private fun removeListener() {
        findViewById<EditText>(R.id.et).onFocusChangeListener =
                OnFocusChangeListener { v: View?, hasFocus: Boolean -> }
        textWatcher?.let { findViewById<EditText>(R.id.et).removeTextChangedListener(it) }
    }

    // 글자수가 최대 글자 수를 넘지 못하게 한다.
    private var lastInputText: String = ""
    /**
     * Called again after every setText. Click and focus listeners are replaced on each call, and
     * the old watcher is removed before the new one is added.
     */
    private fun setListener() {

        findViewById<ConstraintLayout>(R.id.cl_container)
                .setOnClickListener {
                    // Tapping the container around the field focuses the box and opens the
                    // keyboard.
                    showKeyboard()
                    onInputFocusListener?.onFocus(true)
        }

        findViewById<EditText>(R.id.et)
                .setOnClickListener {
                    // A tap on the EditText itself only restyles for focus; the system handles
                    // focus and keyboard for the tap.
                    updateUiByFocus(true)
                    onInputFocusListener?.onFocus(true)
        }

        // 포커스 상태가 변할 시 포커스에 따른 UI를 재설정한다.
        findViewById<EditText>(R.id.et).onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if( currentHasFocus != hasFocus ) {
                // Restyles only when the focus state actually changed.
                updateUiByFocus(hasFocus)
            }

            //start: 커서 뒤끝으로 자동으로 이동하지 않는 부분 처리
            if (hasFocus) {
                setSelection()
            }
            //end

            (onInputFocusListener)?.onFocus(hasFocus)
        }

        // The previous watcher is removed, so only one is ever attached.
        textWatcher?.let { findViewById<EditText>(R.id.et).removeTextChangedListener(it) }
        findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: if CharacterUtil reports the text over the limit and gives a cut index
                // of 5, new input "abcdef" becomes "abcde". If the trimmed text equals
                // lastInputText, the cut was already applied, so one character is dropped instead.
                if (CharacterUtil.isOverMaxLengthWithEmojitxt(s, maxLength)) {
                    val substring =
                        if (lastInputText != s.toString().trim()) {
                            s.toString().trim().substring(
                                0,
                                CharacterUtil.getMaxLengthWithEmoji(s,maxLength)
                            )
                        } else {
                            s.toString().trim().dropLast(1)
                        }
                    // Recorded before setText, because setText runs this watcher again with the
                    // shortened text.
                    lastInputText = substring
                    findViewById<EditText>(R.id.et).setText(substring)
                    // Puts the cursor back at the end after the text was replaced.
                    setSelection()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Runs after every user edit: restyles for the empty or filled state, updates the
            // counter, then reports the trimmed text. Errors are printed, not thrown.
            override fun afterTextChanged(textEditable: Editable?) {
                try {
                    setEditTextColor()
                    setEditTextSize()
                    setEditTextLength()

                    val inputText = findViewById<EditText>(R.id.et).text.toString().trim()
                    onInputChangeListener?.onChange(inputText)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.also { textWatcher = it }

        )

        //start: 영역 밖 스크롤 처리
        findViewById<EditText>(R.id.et).setOnTouchListener { v: View, event: MotionEvent ->
            if (findViewById<EditText>(R.id.et).hasFocus()) {
                // While focused, the parent is told not to intercept touches so the EditText can
                // scroll its own content; a scroll action lets the parent intercept again and
                // consumes the event.
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            // Returning false leaves normal EditText touch handling in place.
            false
        }
        //end
    }

    private fun setTypeArray(typedArray: TypedArray) {
        //파라미터 세팅
        hintTextSize = typedArray.getDimensionPixelSize(R.styleable.InterLibBoxEditText_interlib_bet_hintTextSize, 0).toFloat()
        editTextSize = typedArray.getDimensionPixelSize(R.styleable.InterLibBoxEditText_interlib_bet_editTextSize, 0).toFloat()

        // hint setting
        typedArray.getText(R.styleable.InterLibBoxEditText_interlib_bet_hintText)?.also {
            if (it.isNotEmpty()) {
                findViewById<EditText>(R.id.et).hint = it
            }
        }

        // text setting
        typedArray.getText(R.styleable.InterLibBoxEditText_interlib_bet_editText)?.also {
            if (it.isNotEmpty()) {
                setText(it)
            }
        }

        // Picks the hint or text size based on whether the field is currently empty.
        setEditTextSize()

        // set edit text max length
        maxLength = typedArray.getInt(R.styleable.InterLibBoxEditText_interlib_bet_editTextMaxLength, EDIT_TEXT_MAX_LENGTH)
        setEditTextMaxLength(maxLength)

        // set input type
        typedArray.getInteger(R.styleable.InterLibBoxEditText_interlib_bet_inputType, 0).also {
            if (it > 0) {
                setInputType(it)
            }
        }

        hideLengthInfo = typedArray.getBoolean(R.styleable.InterLibBoxEditText_interlib_bet_hideLengthInfo, false)
        // The label is shown or hidden first and then filled with the current count.
        hideEditTextLengthInfo(hideLengthInfo)
        setEditTextLength()

        isEnable = typedArray.getBoolean(R.styleable.InterLibBoxEditText_interlib_bet_enable, true)
        setEnable(isEnable)

        // edit box height
        val minHeightStyleAble = typedArray.getDimensionPixelSize(R.styleable.InterLibBoxEditText_interlib_bet_minHeight, DeviceUtil.dpToPx(context, MIN_HEIGHT))
        val maxHeightStyleAble = typedArray.getDimensionPixelSize(R.styleable.InterLibBoxEditText_interlib_bet_maxHeight, DeviceUtil.dpToPx(context, MAX_HEIGHT))

        findViewById<ConstraintLayout>(R.id.cl_container).apply {
            minHeight = minHeightStyleAble
            maxHeight = maxHeightStyleAble
        }

        // linksClickable
        setLinkClickable(typedArray.getBoolean(R.styleable.InterLibBoxEditText_interlib_bet_linksClickable, false))
        // The link movement method is set whether or not links are clickable.
        findViewById<EditText>(R.id.et).movementMethod = LinkMovementMethod.getInstance()

        // textColorLink
        val textColorId = typedArray.getResourceId(R.styleable.InterLibBoxEditText_interlib_bet_textColorLink, R.color.interlib_puple)
        setTextColorLink(textColorId)

        isReadMode = typedArray.getBoolean(R.styleable.InterLibBoxEditText_interlib_bet_isReadMode, false)
        // Applied only when true, because setReadMode(false) would also open the keyboard.
        if( isReadMode ) {
            setReadMode(isReadMode)
        }

        // Set EditText Shadow layer
        findViewById<EditText>(R.id.et).setShadowLayer(0f, 0f, 0f, 0)

        // Recycled after all reads; the array is not used past this point.
        typedArray.recycle()

        // Listeners are attached last, after the attribute text was set with listeners detached.
        setListener()
    }

    /**
     * Replaces any previous listener; it receives the trimmed text from afterTextChanged.
     */
    fun setOnInputChangeListener(listener: (String?) -> Unit) {
        onInputChangeListener = object : OnInputChangeListener {
            override fun onChange(input: String?) = listener.invoke(input)
        }
    }

    /**
     * Receives the focus value from the focus listener and from clicks on the box.
     */
    fun setOnInputFocusListener(listener: (hasFocus: Boolean ) -> Unit) {
        onInputFocusListener = object : OnInputFocusListener {
            override fun onFocus(hasFocus: Boolean) {
                listener.invoke(hasFocus)
            }
        }
    }

    /**
     * Restyles as unfocused and hides the keyboard before the EditText drops focus.
     */
    fun removeFocus() {
        hideKeyboard()
        findViewById<EditText>(R.id.et).clearFocus()
    }

    /**
     * Every overload ends in setText(String); a LiveData with a null value leaves the text
     * unchanged.
     */
    fun setText(@StringRes resId: Int) = setText(context.getString(resId))
    fun setText(str: Spanned) = setText(str.toString())
    fun setText(str: CharSequence) = setText(str.toString())
    fun setText(liveData: MutableLiveData<String>) {
        if (liveData.value != null) {
            setText(liveData.value.toString())
        }
    }
    /**
     * Emoji are decoded, the text is cut to the limit and written while listeners are detached, so
     * no change callback fires and colour and size are not refreshed by the watcher.
     */
    fun setText(str: String) {
        val decodedStr = str.decodeEmoji()

        removeListener()
        var substring = decodedStr

        // EditText MaxLength보다 문자열이 길 경우 자른다.
        if (CharacterUtil.isOverMaxLengthWithEmojitxt(substring, maxLength)) {
            substring = substring.substring(0, CharacterUtil.getMaxLengthWithEmoji(substring,maxLength))
        }
        lastInputText = substring.toString()
        findViewById<EditText>(R.id.et).setText(substring.toString())

        setListener()
    }

    /**
     * Example: empty field and hintTextSize 0 gives 15 dp; filled field and editTextSize 48 gives
     * 48 px.
     */
    private fun setEditTextSize() {
        val size = if( isEmptyEditText() ) hintTextSize else editTextSize
        val defaultSize = if( isEmptyEditText() ) HINT_TEXT_SIZE else EDIT_TEXT_SIZE
        if (size > 0) findViewById<EditText>(R.id.et).setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        else findViewById<EditText>(R.id.et).setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultSize)
    }

    /**
     * Uses the hint colour while the trimmed text is empty, otherwise the text colour.
     */
    private fun setEditTextColor() {
        val resColor = if( isEmptyEditText() ) hintTextColor else editTextColor
        val colorInt = ContextCompat.getColor(context, resColor)
        findViewById<EditText>(R.id.et).setTextColor(colorInt)
    }

    /**
     * 커서 뒤끝으로 이동
     */
    fun setSelection()
    {
        // Set once now and again in a posted runnable, so the cursor also ends up at the end after
        // work already queued on the view.
        findViewById<EditText>(R.id.et).setSelection(findViewById<EditText>(R.id.et).text.length)

        findViewById<EditText>(R.id.et).post {

            findViewById<EditText>(R.id.et).setSelection(findViewById<EditText>(R.id.et).text.length)
        }
    }

    fun setHintText(@StringRes resId: Int) {
        findViewById<EditText>(R.id.et).setHint(resId)
    }

    fun setHintText(str: CharSequence) {
        findViewById<EditText>(R.id.et).hint = str
    }

    fun setHintText(liveData: MutableLiveData<String>) {
        if (liveData.value != null) {
            findViewById<EditText>(R.id.et).hint = liveData.value
        }
    }

    fun setHintText(str: String) {
        findViewById<EditText>(R.id.et).hint = str
    }

    /**
     * Stores the resource and repaints at once with the current empty state.
     */
    fun setHintTextColor(@ColorRes colorId: Int) {
        hintTextColor = colorId
        setEditTextColor()
    }

    fun setEditTextColor(@ColorRes colorId: Int) {
        editTextColor = colorId
        setEditTextColor()
    }

    /**
     * 입력된 텍스트가 비어 있으면 true, 아니면 false
     */
    fun isEmptyEditText() : Boolean {
        // Whitespace-only content counts as empty because the text is trimmed first.
        return findViewById<EditText>(R.id.et).text.toString().trim().isEmpty()
    }

    fun setEditTextLength() {
        // Example: 12 counted characters and maxLength 100 give "12/100" followed by the unit
        // suffix.
        findViewById<TextView>(R.id.tv_length).text = "${CharacterUtil.getLengthWithEmoji(findViewById<EditText>(R.id.et).text)}/$maxLength자"
    }

    fun setEditTextMaxLength(length: Int) {
        // Negative lengths are ignored and the current limit is kept.
        if (length < 0) return
        maxLength = length
    }

    fun setInputType(type: Int) {
        // A type with a class replaces the current type; flags without a class are OR-ed onto it.
        // TYPE_NULL (0) is replaced by TYPE_CLASS_NUMBER, and the visible-password variation is
        // still masked by the transformation.
        findViewById<EditText>(R.id.et).inputType = if ((type and InputType.TYPE_MASK_CLASS) != 0) type else findViewById<EditText>(R.id.et).inputType or type
        // Exact comparisons, so these branches run only when type is that single value.
        if (type == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            findViewById<EditText>(R.id.et).transformationMethod = PasswordTransformationMethod.getInstance()
        } else if (type == InputType.TYPE_NULL) {
            findViewById<EditText>(R.id.et).inputType = InputType.TYPE_CLASS_NUMBER
        }
    }

    fun isReadMode() = this.isReadMode

    /**
     * Read mode makes the EditText unfocusable and hides the cursor; leaving read mode also opens
     * the keyboard.
     */
    fun setReadMode(isReadMode: Boolean) {
        this.isReadMode = isReadMode

        findViewById<EditText>(R.id.et).apply {
            isFocusable = !isReadMode
            isFocusableInTouchMode = !isReadMode
            isCursorVisible = !isReadMode
        }

        if( !isReadMode ) {
            showKeyboard()
        }
    }

    /**
     * Forwards the selected state to the EditText only; the box itself keeps its own state.
     */
    override fun setSelected(isSelected: Boolean) {
        findViewById<EditText>(R.id.et).isSelected = isSelected
    }

    /**
     * Sets the box's own enabled flag as well as focusability, long click and cursor on the
     * EditText.
     */
    fun setEnable(isEnabled: Boolean) {
        this.isEnabled = isEnabled

        findViewById<EditText>(R.id.et).apply {
            this.isEnabled = isEnabled
            isFocusable = isEnabled
            isFocusableInTouchMode = isEnabled
            isLongClickable = isEnabled
            isCursorVisible = isEnabled
        }
    }

    fun hideEditTextLengthInfo(isHide: Boolean) {
        hideLengthInfo = isHide
        // Records the flag and shows the label only when it is not hidden.
        findViewById<TextView>(R.id.tv_length).setVisible(!isHide)
    }

    fun setLinkClickable(linkClickable: Boolean) {
        findViewById<EditText>(R.id.et).linksClickable = linkClickable
        // Enabling sets the auto-link mask to all kinds and links the current text; disabling
        // clears the mask and strips every URLSpan already in the text.
        findViewById<EditText>(R.id.et).autoLinkMask = if (linkClickable) Linkify.ALL else 0
        if (linkClickable) {
            Linkify.addLinks(findViewById<EditText>(R.id.et), findViewById<EditText>(R.id.et).autoLinkMask)
        } else {
            with(findViewById<EditText>(R.id.et)) {
                val spans = text.getSpans(0, findViewById<EditText>(R.id.et).text.length, URLSpan::class.java)
                for (span in spans) {
                    text.removeSpan(span)
                }
            }
        }
    }

    fun getLinkClickable(): Boolean {
        return findViewById<EditText>(R.id.et).linksClickable
    }

    /**
     * 링크 text color
     *
     * @param colorId
     */
    fun setTextColorLink(@ColorRes colorId: Int) {
        // Resolves the colour resource with the box's context before handing it to the EditText.
        findViewById<EditText>(R.id.et).apply { setLinkTextColor( ContextCompat.getColor(
            this@EditTextBox.context, colorId)) }
    }

    /**
     * Component Focus에 따라 UI 변경
     *
     */
    fun updateUiByFocus(hasFocus: Boolean) {
        currentHasFocus = hasFocus

        findViewById<EditText>(R.id.et).apply { isCursorVisible = hasFocus }
        findViewById<ConstraintLayout>(R.id.cl_container).apply {
            isSelected = hasFocus
        }

        findViewById<View>(R.id.v_shawding).setVisible(!hasFocus)

        if( !hasFocus || !isEnableDoneActionButton ) {
            actionButtonView.setVisible(false)
        }

        if( !hasFocus ) {
            findViewById<EditText>(R.id.et).setTextColor(ContextCompat.getColor(context,
                if( getText().isEmpty() ) R.color.interlib_grey_999 else R.color.interlib_black))
        }
    }

    /**
     * Actual EditText Box Focus Hide
     */
    fun hideKeyboard() {
        // The UI is restyled before the keyboard call; errors from the extension are printed, not
        // thrown.
        updateUiByFocus(false)
        try {
            findViewById<EditText>(R.id.et).hideKeyboard()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Actual EditText Box Focus Show
     */
    fun showKeyboard() {
        // Restyles as focused first, then requests focus for the box and opens the keyboard for
        // the EditText.
        updateUiByFocus(true)
        try {
            requestFocus()
            findViewById<EditText>(R.id.et).showKeyboard()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Done action button 사용 여부 설정.
     *
     * @param activity Activity
     * @param enable
     */
    fun useDoneActionButton(activity: Activity?, enable: Boolean) {
        // Uses the activity's content view as the parent for the done bar.
        useDoneActionButton(activity, activity?.window?.decorView?.findViewById<ViewGroup>(android.R.id.content), enable)
    }

    /**
     * Done action button 사용 여부 설정.
     *
     * @param activity Activity
     * @param parentView ViewGroup
     * @param enable
     */
    fun useDoneActionButton(activity: Activity?, parentView: ViewGroup?, enable: Boolean) {
        // Only stores the settings; nothing is drawn until showActionButton(true).
        this.activity = activity
        // An explicit parent wins; otherwise the activity's content view is used.
        this.parentView = parentView ?: activity?.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)
        this.isEnableDoneActionButton = enable
    }

    /**
     * 입력된 텍스트를 리턴한다. 최대 글자 수를 넘으면 자르고, encode 가 true 이면 이모지를 인코딩한다.
     */
    fun getText(encode: Boolean? = true): String {
        // Cuts to the limit the same way setText does; only an encode value of true encodes emoji,
        // while false or null returns the raw text.
        val inputText = findViewById<EditText>(R.id.et).text.toString()
        val substring = if (CharacterUtil.isOverMaxLengthWithEmojitxt(inputText, maxLength)) {
            inputText.substring(0, CharacterUtil.getMaxLengthWithEmoji(inputText,maxLength))
        } else {
            inputText
        }
        return if (encode == true) substring.encodeEmoji() else substring
    }

    /**
     * Showing builds or reuses the bar through drawActionButton; hiding only makes it invisible.
     */
    fun showActionButton(isShow: Boolean, delay: Long = 0L) {
        if( isShow ) {
            drawActionButton(delay)
        }
        else {
            actionButtonView.setVisible(false)
        }
    }

    private fun startActionButtonAnimation(delay: Long = 0L) {
        // Does nothing when the bar was never built or is already visible.
        val buttonView = actionButtonView ?: return

        if (buttonView.visibility == View.VISIBLE)  return

        // Fades alpha from 0 to 1 over 300 ms after an optional start delay; the start and end
        // callbacks make the bar visible and pin alpha at 0 and 1.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            if( delay > 0L ) startDelay = delay

            addUpdateListener {
                actionButtonView?.alpha = it.animatedValue as Float
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    actionButtonView?.setVisible( true )

                    actionButtonView?.alpha = 1f
                }
                override fun onAnimationStart(animation: Animator) {
                    actionButtonView?.setVisible( true )

                    actionButtonView?.alpha = 0f
                }
            })
            start()
        }
    }
}
