/*
 * A rounded search field built from an inflated layout; its EditText, search icon, delete icon and
 * container are looked up by id each time they are used. Construction inflates the layout and
 * reads styled attributes into sizes, hint, initial text, max length, input type, IME action and
 * button mode, and only then attaches the listeners. Without attributes, only the listeners are
 * attached. In button mode the EditText cannot take focus and clicks just toggle an active flag;
 * otherwise clicks focus the field and open the keyboard. Edits restyle the field at once, while a
 * debounced Rx stream reports trimmed text to the change listener.
 */
package com.valmefen.library.widget.textView

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.valmefen.library.extension.hideKeyboard
import com.valmefen.library.extension.setVisible
import com.valmefen.library.extension.showKeyboard
import com.valmefen.library.widget.R
import com.jakewharton.rxbinding3.widget.RxTextView
import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

/**
 * InterLibRoundSearchBar 검색바
 */
class RoundSearchBar : LinearLayout {
    companion object {
        private const val TAG = "InterLibRoundSearchBar"

        /**
         * These size constants serve as dp fallbacks whenever the pixel size read from attributes
         * is 0. They also seed both size fields, so with the one-argument constructor the fields
         * stay at 15f and the text watcher applies them as pixels.
         */
        private const val HINT_TEXT_SIZE: Float = 15.0f // 0 입력시 기본 DP 사이즈
        private const val EDIT_TEXT_SIZE: Float = 15.0f // 0 입력시 기본 DP 사이즈
    }

    // 여부 설정값
    private var isButton = false // 검색바를 버튼으로 사용할 것인지
    /**
     * This flag is toggled by clicks in button mode, set through setButtonActive and cleared by
     * hideKeyboard; isButtonActive() ORs it with the EditText's real focus.
     */
    private var isButtonActive = false // 버튼사용시 버튼 활성화 여부

    /**
     * This stored focus state is updated only inside updateUiByFocus outside button mode. Because
     * showKeyboard already calls updateUiByFocus(true) before requestFocus, the focus listener
     * skips the repeated update.
     */
    private var currentHasFocus = false // 현재 포커스 상태를 저장하여 현재 동작 필요여부를 판단

    /**
     * This field holds a pixel value once attributes are read, and 0 when the attribute is absent,
     * which selects the 15dp fallback.
     */
    private var hintTextSize: Float = HINT_TEXT_SIZE                // 힌트 텍스트 글자크기
    private var editTextSize: Float = EDIT_TEXT_SIZE  // 입력 텍스트 글자크기

    // 입력값의 변경이 있는 경우에만 이벤트 발송을 위해
    private var lastInputText: String = ""

    /**
     * These callbacks are null until the matching setOn...Listener call, so events raised before
     * that are dropped.
     */
    private var onInputFocusListener: OnInputFocusListener? = null
    private var onInputChangeListener: OnInputChangeListener? = null

    /**
     * This is created only when not in button mode; otherwise it stays null and the Rx
     * subscription below is not added to any container.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Without an AttributeSet, init skips attribute parsing and only attaches listeners, so button
     * mode is off and the default sizes stay in effect.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    /**
     * defStyleAttr is passed on as the theme attribute for default styling when the styled
     * attributes are resolved.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet? = null, defStyle: Int? = null) {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The layout is inflated without attaching, then added explicitly, which makes it a single
        // child of this LinearLayout.
        inflater.inflate(R.layout.interlib_view_round_search_bar, this, false).also { layout ->
            addView(layout)
        }
        findViewById<EditText>(R.id.et).clearFocus()

        // setTypeArray ends by calling setListener, so every branch attaches the listeners exactly
        // once.
        if (attrs != null && defStyle != null) {
            getAttrs(attrs, defStyle)
        } else if (attrs != null) {
            getAttrs(attrs)
        } else {
            // Without attributes setTypeArray does not run, so the listeners are set here.
            setListener()
        }
    }

    private fun getAttrs(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.InterLibRoundSearchBar).also { typedArray ->
            setTypeArray(typedArray)
        }
    }

    private fun getAttrs(attrs: AttributeSet, defStyle: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.InterLibRoundSearchBar, defStyle, 0).also { typedArray ->
            setTypeArray(typedArray)
        }
    }

    /**
     * Attributes are applied before the text watcher exists, so text sizes are set directly here
     * rather than through afterTextChanged. isButton must also be read before setListener, which
     * depends on it.
     */
    private fun setTypeArray(typedArray: TypedArray) {
        // 버튼사용 여부
        isButton = typedArray.getBoolean(R.styleable.InterLibRoundSearchBar_interlib_rsb_isButton, false)

        val isShowSearchIcon = typedArray.getBoolean(R.styleable.InterLibRoundSearchBar_interlib_rsb_isShowSearchIcon, true)
        findViewById<ImageView>(R.id.iv_search).setVisible(isShowSearchIcon)

        // 힌트텍스트 글자사이즈
        hintTextSize = typedArray.getDimensionPixelSize(R.styleable.InterLibRoundSearchBar_interlib_rsb_hintTextSize, 0).toFloat()

        // 에디트텍스트 글자사이즈
        editTextSize = typedArray.getDimensionPixelSize(R.styleable.InterLibRoundSearchBar_interlib_rsb_editTextSize, 0).toFloat()


        // 힌트텍스트
        val hintText = typedArray.getText(R.styleable.InterLibRoundSearchBar_interlib_rsb_hintText)
        if (!hintText.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et).apply {
                hint = hintText
            }
        }

        // 에디트텍스트
        val editText = typedArray.getText(R.styleable.InterLibRoundSearchBar_interlib_rsb_editText)
        // When there is initial text, the edit size applies; otherwise the hint size applies.
        // Either one falls back to 15dp when it reads 0.
        if (!editText.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et).apply {
                setText(editText)
                if (editTextSize > 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize)
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, EDIT_TEXT_SIZE)
                }
            }
        } else {
            findViewById<EditText>(R.id.et).apply {
                if (hintTextSize > 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize)
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, EDIT_TEXT_SIZE)
                }
            }
        }

        // 최대글자수 설정
        setEditTextMaxLength(typedArray.getInt(R.styleable.InterLibRoundSearchBar_interlib_rsb_editTextMaxLength, 200))

        // In button mode, focus, long press and the cursor are disabled, so taps reach only the
        // click listeners and never open the keyboard.
        if (isButton) {
            findViewById<EditText>(R.id.et).apply {
                isFocusable = false
                isFocusableInTouchMode = false
                isLongClickable = false
                isCursorVisible = false
            }
        } else {
            findViewById<EditText>(R.id.et).apply {
                isFocusable = true
                isFocusableInTouchMode = true
            }
        }

        // KeyboardType
        val inputType = typedArray.getInteger(R.styleable.InterLibRoundSearchBar_interlib_rsb_inputType, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        // The default value, TYPE_TEXT_FLAG_NO_SUGGESTIONS, is positive and has no class bits, so
        // it is OR-ed into the EditText's existing input type.
        if (inputType > 0) {
            setInputType(inputType)
        }

        // KeyboardAction
        val action = typedArray.getInteger(R.styleable.InterLibRoundSearchBar_interlib_rsb_action, EditorInfo.IME_ACTION_DONE)
        if (action > 0) {
            setAction(action)
        }

        // TypedArray RecycleBin
        typedArray.recycle()

        // 리스너 Set
        setListener()
    }

    /**
     * Every listener installed here reads isButton at event time, except the disposable creation,
     * which is decided once at this point.
     */
    private fun setListener() {
        if (!isButton) {
            compositeDisposable = CompositeDisposable()
        }

        /**
         * 에딧텍스트 외부영역을 클릭하는 경우
         */
        findViewById<ConstraintLayout>(R.id.cl_container).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isButton) {
                    isButtonActive = !isButtonActive
                } else {
                    showKeyboard()
                }
                // The focus callback fires with true on every click, even in button mode where no
                // focus change happens. It may then fire again from the focus listener.
                onInputFocusListener?.onFocus(true)
            }
        })

        /**
         * 에딧텍스트를 클릭하는 경우
         */
        findViewById<EditText>(R.id.et).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isButton) {
                    isButtonActive = !isButtonActive
                } else {
                    showKeyboard()
                }
                onInputFocusListener?.onFocus(true)
            }
        })

        /**
         * Focus변화 리스너
         */
        findViewById<EditText>(R.id.et).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // The UI update runs only on a real change relative to the stored flag, but the
                // external focus callback is still notified every time.
                if (currentHasFocus != hasFocus) {
                    updateUiByFocus(hasFocus)
                }
                onInputFocusListener?.onFocus(hasFocus)
            }
        })

        /**
         * TextView TextChangeListener
         * 입력값유무에 따라 삭제아이콘 Visible을 간접적으로 처리
         */
        findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Color and size follow whether any raw text is present: black with the edit size when
            // there is text, and grey with the hint size when empty. Whitespace counts as text
            // here.
            override fun afterTextChanged(s: Editable?) {
                // 입력값 유무에 따라 ui변경
                val hasText = findViewById<EditText>(R.id.et).text.toString().length > 0
                if (hasText) {
                    findViewById<EditText>(R.id.et).setTextColor(ContextCompat.getColor(context, R.color.interlib_black))
                    if (editTextSize > 0) {
                        findViewById<EditText>(R.id.et).setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize)
                    } else {
                        findViewById<EditText>(R.id.et).setTextSize(TypedValue.COMPLEX_UNIT_DIP, EDIT_TEXT_SIZE)
                    }
                } else {
                    findViewById<EditText>(R.id.et).setTextColor(ContextCompat.getColor(context, R.color.interlib_grey_999))
                    if (hintTextSize > 0) {
                        findViewById<EditText>(R.id.et).setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize)
                    } else {
                        findViewById<EditText>(R.id.et).setTextSize(TypedValue.COMPLEX_UNIT_DIP, EDIT_TEXT_SIZE)
                    }
                }

                // The delete icon is never shown in button mode. On losing focus, updateUiByFocus
                // hides it again.
                findViewById<ImageView>(R.id.iv_delete).setVisible(!isButton && hasText)
            }
        })

        // The stream waits for 500 ms of quiet and then delivers on the main thread. The
        // comparison with lastInputText drops values equal to the last one reported, and setText
        // with isInit=true preloads it so that initial text is not reported.
        findViewById<EditText>(R.id.et).run {
            /* RxJava를 활용한 입력값 전달 */
            RxTextView.textChangeEvents(this)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { Log.d(TAG, "doOnError: $it") }
                .subscribe(object : Consumer<TextViewTextChangeEvent> {
                    override fun accept(t: TextViewTextChangeEvent) {
                        if (lastInputText != t.text.toString()) {
                            onInputChangeListener?.onChange(t.text.toString().trim())
                            lastInputText = t.text.toString().trim()
                        }
                    }
                }).also {
                    // Subscriptions are collected only when the container exists, meaning only
                    // outside button mode.
                    compositeDisposable?.add(it)
                }
        }


        /**
         * TextView Key Listener
         */
        findViewById<EditText>(R.id.et).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    // Done, Go, Search and Send all clear focus and hide the keyboard. Other
                    // action ids fall through to the canceled-event check.
                    EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND -> {
                        removeFocus()
                    }
                }
                if (event != null && event.isCanceled) removeFocus()
                // Returning true consumes every editor action, so the framework's default
                // handling, such as moving focus for Next, does not run.
                return true
            }
        })

        /**
         *  에딧텍스트 내부 삭제버튼 클릭 동작 정의
         *  입력된 텍스트를 지워준다.
         */
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.et).apply {
                    // Clearing the text triggers afterTextChanged, which hides the delete icon and
                    // restores the grey hint styling. The debounced stream then reports the empty
                    // string unless the last value was already empty.
                    setText("")
                    setSelection()
                }
            }
        })
    }

    /**
     * Focus변화에 따른 변화
     */
    fun updateUiByFocus(hasFocus: Boolean) {
        // In button mode nothing changes, not even currentHasFocus, because the field cannot hold
        // focus.
        if (isButton) return

        currentHasFocus = hasFocus

        /**
         * Cursor Visible변경
         */
        findViewById<EditText>(R.id.et).isCursorVisible = hasFocus


        /**
         * Selected변경
         */
        findViewById<ConstraintLayout>(R.id.cl_container).isSelected = hasFocus


        /**
         * 포커스상태에 따라 X 이미지를 Visible 처리한다.
         * 입력된 값이 있는 경우에만 X표시 Visible
         */
        if (hasFocus) {
            setSelection()

            // On focus, the delete icon appears only when the trimmed text is non-empty, so a
            // field of only spaces shows no icon here.
            val hasInputText = findViewById<EditText>(R.id.et).text.toString().trim().isNotEmpty()
            findViewById<ImageView>(R.id.iv_delete).setVisible(hasInputText)
        } else {
            // On blur, the color is reset from the raw text, matching the watcher's empty and
            // non-empty rule.
            findViewById<EditText>(R.id.et).setTextColor(ContextCompat.getColor(context, if (getText().isEmpty()) R.color.interlib_grey_999 else R.color.interlib_black))
            findViewById<ImageView>(R.id.iv_delete).setVisible(false)
        }
    }

    /**
     * 입력된 텍스트를 리턴한다.
     */
    fun getText(): String = findViewById<EditText>(R.id.et).text.toString()


    /**
     * 입력된 텍스트 초기화처리(외부에서 전달시 적용)
     * @param resId : 입력할 텍스트의 리소스 아이디
     * @param isInit : 초기화 텍스트 여부 (true면 해당 텍스트로는 변경 이벤트를 전달하지 않음)
     */
    fun setText(@StringRes resId: Int, isInit: Boolean = false) {
        setText(context.getString(resId), isInit)
    }


    /**
     * 입력된 텍스트 초기화처리(외부에서 전달시 적용)
     * @param str : 입력할 텍스트
     * @param isInit : 초기화 텍스트 여부 (true면 해당 텍스트로는 변경 이벤트를 전달하지 않음)
     */
    fun setText(str: String, isInit: Boolean = false) {
        // With isInit, the value is stored before setText, so the debounced stream sees the same
        // text and emits no change for it.
        if (isInit) {
            lastInputText = str
        }
        findViewById<EditText>(R.id.et).setText(str)
        setSelection()
    }

    /**
     * InputType에 따른 에딧텍스트 초기화처리
     */
    fun setInputType(inputType: Int) {
        // A type with a class replaces the current inputType. Flags without a class are OR-ed into
        // it, so flags set earlier stay set.
        findViewById<EditText>(R.id.et).inputType = if ((inputType and InputType.TYPE_MASK_CLASS) != 0) inputType else (inputType or findViewById<EditText>(R.id.et).inputType)

        when (inputType) {
            // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD has no class bits, so it is OR-ed in above, and
            // a password transformation is also installed.
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD -> {
                findViewById<EditText>(R.id.et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // TYPE_NULL has no bits, so the OR above leaves the type unchanged and this branch
            // then sets a number class. Attribute parsing never reaches it, because it skips
            // values that are not positive.
            InputType.TYPE_NULL -> {
                findViewById<EditText>(R.id.et).inputType = InputType.TYPE_CLASS_NUMBER
            }
        }
    }

    /**
     * Action에 따른 에딧텍스트 초기화처리
     */
    fun setAction(action: Int) {
        findViewById<EditText>(R.id.et).imeOptions = action
    }

    /**
     * 입력 최대 글자수 제한
     */
    fun setEditTextMaxLength(maxLength: Int) {
        // This replaces any existing filters with a single length filter; the attribute default is
        // 200 characters.
        val filterArray = arrayOfNulls<InputFilter>(1)
        filterArray[0] = InputFilter.LengthFilter(maxLength)
        findViewById<EditText>(R.id.et).filters = filterArray
    }

    /**
     *  버튼역할을 하는경우 버튼의 활성화 여부를 설정해준다.
     */
    fun setButtonActive(isActive: Boolean) {
        isButtonActive = isActive
    }

    /**
     * 현재 포커스가 있거나 버튼이 활성화된 경우 Active로 리턴
     */
    fun isButtonActive(): Boolean {
        // The result is true while the EditText holds focus or while the flag is set, so a focused
        // non-button field reports active.
        return findViewById<EditText>(R.id.et).isFocused || isButtonActive
    }

    /**
     * 버튼 역할을 하고 있는경우 등등... 포커스를 강제로 제거해야 하는경우 해당 메서드를 사용
     */
    fun removeFocus() {
        // hideKeyboard already updates the UI to unfocused, so the focus-loss event from
        // clearFocus skips updateUiByFocus and only notifies the focus callback.
        hideKeyboard()
        findViewById<EditText>(R.id.et).clearFocus()
    }

    /**
     * 커서를 입력된 텍스트의 끝으로 이동한다.(키보드가 나타나지는 않는다.)
     */
    fun setSelection() {
        // The cursor is placed at the end now and again after the current message is handled, so
        // work later in the same pass cannot leave it elsewhere.
        findViewById<EditText>(R.id.et).setSelection(findViewById<EditText>(R.id.et).text.length)

        // post로 한번 더 커서 위치를 지정한다.
        findViewById<EditText>(R.id.et).post(object : Runnable {
            override fun run() {
                findViewById<EditText>(R.id.et).setSelection(findViewById<EditText>(R.id.et).text.length)
            }
        })
    }

    /**
     * 키보드 보여주기
     */
    fun showKeyboard() {
        // The UI is switched to focused before requestFocus, so the focus listener then finds
        // currentHasFocus already true.
        updateUiByFocus(true)

        try {
            findViewById<EditText>(R.id.et).apply {
                requestFocus()
                // The explicit receiver sends this call to the EditText extension instead of
                // recursing into this method. Failures are caught and printed rather than
                // propagated.
                this.showKeyboard()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 키보드 숨기기
     */
    fun hideKeyboard() {
        // Hiding the keyboard also deactivates button mode, so isButtonActive() then depends only
        // on real focus.
        isButtonActive = false
        updateUiByFocus(false)

        try {
            findViewById<EditText>(R.id.et).apply {
                this.hideKeyboard()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 해당 에디트텍스트에 입력값이 있는지 여부 확인
     */
    fun isEmptyEditText(): Boolean {
        // Trimming means text made only of spaces counts as empty.
        return findViewById<EditText>(R.id.et).text.toString().trim().isEmpty()
    }

    /**
     * selected 설정시
     */
    override fun setSelected(selected: Boolean) {
        // Only the EditText's selected state is set; the container's selected state stays under
        // updateUiByFocus.
        findViewById<EditText>(R.id.et).isSelected = selected
    }

    /**
     * 입력값 전달 인터페이스
     * 입력값이 변경되면 500ms debounce 후 전달해줌
     */
    fun setOnInputChangeListener(listener: ((inputText: String) -> Unit)) {
        onInputChangeListener = object : OnInputChangeListener {
            override fun onChange(inputText: String?) {
                // The non-null assertion holds because the Rx path always passes a trimmed String.
                listener(inputText!!)
            }
        }
    }

    /**
     * 에딧텍스트 Focus On/Off 인터페이스
     */
    fun setOnInputFocusListener(listener: (hasFocus: Boolean) -> Unit) {
        onInputFocusListener = object : OnInputFocusListener {
            override fun onFocus(hasFocus: Boolean) {
                listener(hasFocus)
            }
        }
    }
}
