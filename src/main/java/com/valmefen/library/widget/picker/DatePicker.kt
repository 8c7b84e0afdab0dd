/*
 * A LinearLayout that inflates a layout holding three NumberPicker wheels (day, hour, minute in
 * five-minute steps) and expands or collapses it with a height animation. setInitPickerRange
 * builds the wheel labels and has to run before the other public calls, because setTempDateTime
 * and setDatePicker index arrCalendar. Scrolling a wheel writes tempDate, tempHour or tempMin;
 * getTempDateTime joins them into "yyyy.MM.dd (E) HH:mm" text, which becomes dateTime and is sent
 * to the listener. dateTime is the shared selection that every wheel reads back through
 * getSelectedDate to find its position. Most string conversions go through convertDate, which
 * picks the input pattern from the characters found in the string.
 */
package com.valmefen.library.widget.picker

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.valmefen.library.extension.setVisible
import com.valmefen.library.utility.DeviceUtil
import com.valmefen.library.widget.InterparkFont
import com.valmefen.library.widget.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * All three constructors end in init, so the wheels exist straight after construction but have no
 * labels until setInitPickerRange runs.
 */
class DatePicker : LinearLayout {

    /**
     * Receives the formatted dateTime after each change, or an empty string when the selection is
     * cleared.
     */
    interface OnChangeSelectedDateListener {
        fun onChange(dateTime: String)
    }

    companion object {
        private const val TAG = "InterLibDatePicker"

        /**
         * The Korean patterns match the day-wheel labels: MM_DD_E is used for dates in the current
         * year and YEAR_MM_DD_E for other years, with Locale.KOREA weekday names.
         */
        private const val YEAR_MONTH_DATE = "yyyy.MM.dd"
        private const val MM_DD_E = "MM월 dd일 E"
        private const val YEAR_MM_DD_E = "yyyy년 MM월 dd일 E"
        private const val YYYY = "yyyy년"
        private const val MM = "MM월"
        private const val DD = "dd일"
        /**
         * Separates the day label, hour and minute in the "date-HH-mm" string that getSelectedDate
         * returns, which setDatePicker, setHourPicker and setMinutePicker split apart.
         */
        private const val DIVIDER = "-"
        private const val SUFFIX_YEAR = "년"
        private const val SUFFIX_MONTH = "월"
        private const val SUFFIX_DAY = "일"

        private const val YEAR_MONTH_DAY = "yyyy-MM-dd"
        private const val YEAR_MONTH_DATE_PURE = "yyyyMMdd"
    }

    /**
     * Assigned only in initDays; entry i is the Calendar behind the label arrCalendar[i].
     */
    private lateinit var arrDateRawList: java.util.ArrayList<Calendar>
    /**
     * Labels shown on the day wheel; a wheel value is an index into this list.
     */
    private var arrCalendar: java.util.ArrayList<String> = java.util.ArrayList()
    private var arrHours: java.util.ArrayList<String> = java.util.ArrayList()
    private var arrMinutes: java.util.ArrayList<String> = java.util.ArrayList()

    private var defaultIndex = -1
    /**
     * tempDate holds a day label as shown on the wheel ("오늘", "MM월 dd일 E" or "yyyy년 MM월 dd일 E");
     * tempHour and tempMin hold two-digit wheel entries.
     */
    private var tempDate: String? = null
    private var tempHour: String? = null
    private var tempMin: String? = null
    /**
     * The current selection, in the pattern from getSelectedDateTimeFormat; displayDateTime
     * exposes it.
     */
    private var dateTime: String? = null
    private var isShow: Boolean = false
    /**
     * Text in "yyyyMMdd"; left empty, initDays starts seven days before today.
     */
    private var startDate = ""
    /**
     * Zero or less makes initDays use 365 days.
     */
    private var maxDay = 0
    /**
     * When showPicker is given this value on the first opening, the selection starts one hour
     * after it; while it is set, setHourPicker falls back to "01" instead of "00".
     */
    private var dependecyDateTime: String? = null
    /**
     * Counts openings: setInitPicker sets it to 1 so the next showPicker reaches 2 and skips the
     * dependency path, resetPickerDateTime sets it to 0, and setDisableTimePicker notifies only
     * above 1.
     */
    private var openCount = 0
    private var onChangeSelectedDateListener: OnChangeSelectedDateListener? = null
    private var isDisableTimePicker: Boolean = false

    constructor(context: Context) : super(context) {
        init(null, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr)
    }

    /**
     * Builds one label for each day from the start date through start plus addDays, both ends
     * included. Example: with no startDate and maxDay 0 the list runs from seven days ago to 365
     * days after that, 366 labels.
     */
    private fun initDays(): ArrayList<String> {
        val startDate: Date
        startDate = if (this.startDate.isNotEmpty()) {
            stringToDate(this.startDate)
        } else {
            getAddDays(-7)
        }
        val addDays = if (maxDay > 0) maxDay else 365
        val today = getCurrentDate()
        arrDateRawList = getCalendarListByAddDays(startDate, addDays)
        val tmpDateMMDD = SimpleDateFormat(MM_DD_E, Locale.KOREA)
        val tmpDateYYMMDD = SimpleDateFormat(YEAR_MM_DD_E, Locale.KOREA)
        val arr = ArrayList<String>()
        for (cal in arrDateRawList) {
            val targetDate = cal.time
            arr.add(
                when {
                    // Checked in order: today's label is "오늘", other days in the current year omit
                    // the year, and days in any other year carry it, so labels differ once the
                    // range crosses New Year.
                    isEqualDate(today, targetDate) -> "오늘"
                    checkSameYear(today, targetDate) -> tmpDateMMDD.format(targetDate)
                    else -> tmpDateYYMMDD.format(targetDate)
                }
            )
        }
        return arr
    }

    /**
     * 24 entries, "00" to "23".
     */
    private fun initHours() = java.util.ArrayList<String>().apply {
        (0..23).forEach { index ->
            add(String.format("%02d", index))
        }
    }

    /**
     * 12 entries in five-minute steps, "00", "05" through "55", so the minute wheel holds only
     * multiples of five.
     */
    private fun initMinutes() = java.util.ArrayList<String>().apply {
        (0..11).forEach { index ->
            add(String.format("%02d", index * 5))
        }
    }

    /**
     * The layout is inflated without attaching and then added, so it becomes this view's only
     * child and supplies np_date, np_hour and np_minute.
     */
    private fun init(attrs: AttributeSet?, defStyleAttr: Int?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(R.layout.interlib_view_date_picker, this, false)
        addView(rootView)
    }

    private fun getSelectedDate(): String = getSelectedDate(getSelectedDateTime())

    /**
     * Turns a Date into "date-HH-mm", where date is written like a day-wheel label and the time is
     * rounded up onto the five-minute wheel. Example: 14:03 today keeps hour "14", the minute
     * rounds from 3 up to "05", giving "오늘-14-05". A null date yields an empty string.
     */
    private fun getSelectedDate(dateTime: Date?): String {
        if (dateTime == null) {
            return ""
        }
        val tmpDateYYMMDD = SimpleDateFormat(YEAR_MM_DD_E, Locale.KOREA)
        val tmpDateMMDD = SimpleDateFormat(MM_DD_E, Locale.KOREA)
        val modifyDate = tmpDateYYMMDD.format(dateTime)
        var date = tmpDateMMDD.format(dateTime)
        val quickCal = Calendar.getInstance()
        quickCal.time = dateTime
        val year = quickCal.get(Calendar.YEAR)
        val currHour = quickCal.get(Calendar.HOUR_OF_DAY)
        val currMin = quickCal.get(Calendar.MINUTE)
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        when {
            // Today's date becomes "오늘", a different year uses the full label, and otherwise the
            // short label stays, so the text can be found in arrCalendar by indexOf.
            tmpDateYYMMDD.format(System.currentTimeMillis()) == modifyDate -> date = "오늘"
            currentYear != year -> date = modifyDate
        }
        var h = "00"
        var m = "00"
        when {
            tmpDateYYMMDD.format(System.currentTimeMillis()) == modifyDate -> {
            }
        }

        // Minutes 55–59 move to the next hour (09:57 gives "10"), and from 23:55 the hour wraps to
        // "00". Otherwise the hour is kept, zero-padded to two digits.
        if (currHour == 23 && currMin >= 55) {
            h = "00"
        } else if (currHour < 23 && currMin >= 55) {
            h = "${currHour + 1}"
            if (h.length == 1) {
                h = "0$h"
            }
        } else {
            h = "$currHour"
            if (h.length == 1) {
                h = "0$h"
            }
        }
        // This minute is later replaced by the five-minute rounding below; at 55 and above it
        // becomes "00", paired with the hour moved forward above.
        if (currMin < 55) {
            m = "$currMin"
            if (m.length == 1) {
                m = "0$m"
            }
        } else {
            m = "00"
        }

        when {
            currMin < 55 -> { // 뒷자리가 5, 0이 아니면 다음 5분 단위로 올림.

                m = if (currMin % 5 == 0) {
                    "$currMin"
                } else {
                    (((currMin / 5) + 1) * 5).toString()
                }
                if (m == "60") {
                    m = "00"
                }
                if (m.length == 1) {
                    m = "0$m"
                }
            }
        }
        return "$date-$h-$m"
    }

    /**
     * Runs after each wheel change, but only while the picker is shown and isDefault is false: it
     * turns the wheel text into dateTime, tells the listener, and then resyncs the temp fields
     * from the new dateTime.
     */
    private fun disPlayDateValue(isDefault: Boolean?) {
        if (isDefault == false && isShow) {
            val tempDateTime = getTempDateTime()
            if (tempDateTime.isNotEmpty()) {
                dateTime = convertDateTimeFormat(tempDateTime)
                onChangeSelectedDateListener?.onChange(dateTime ?: "")
                setTempDateTime(dateTime, "00", "00")
            }
        }
    }

    /**
     * Starts from today's full label and replaces it unless tempDate is "오늘": a label with "년" is
     * used as it is, and a short label gets the current year added in front so that it matches
     * "yyyy년 MM월 dd일 E". The date is then rewritten as "yyyy.MM.dd (E)" and tempHour:tempMin is
     * appended.
     */
    private fun getTempDateTime(): String {
        val defaultDate = StringBuilder()
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        defaultDate
                .append(
                    SimpleDateFormat("yyyy년 MM월 dd일 E", Locale.KOREA)
                        .format(System.currentTimeMillis())
                )
        if (tempDate?.contains("오늘") != true) {
            if (tempDate?.contains("년") == true) {
                defaultDate.clear()
                defaultDate.append(tempDate)
            } else {
                defaultDate.clear()
                defaultDate.append("${currentYear}년 $tempDate")
            }
        }
        val modifyDate = defaultDate.toString()
        val converDate = convertDate(
            modifyDate,
            "yyyy년 MM월 dd일 E",
            "yyyy.MM.dd (E)"
        )
        return String.format("%s %s:%s", converDate, tempHour, tempMin)
    }

    /**
     * The three overloads form a chain: the first reads the stored dateTime, the second picks the
     * output pattern depending on whether the time wheels are disabled, and the last hands off to
     * convertDate, which infers the input pattern.
     */
    private fun convertDateTimeFormat(): String = convertDateTimeFormat(dateTime)

    private fun convertDateTimeFormat(dateTime: String?): String = convertDateTimeFormat(
        dateTime,
        getSelectedDateTimeFormat()
    )

    private fun convertDateTimeFormat(dateTime: String?, toFormat: String) = convertDate(
        dateTime,
        toFormat
    )

    /**
     * Treats date as a lower bound. If the wheel choice is later, that choice becomes dateTime.
     * Otherwise date is taken, the temp fields reset with default hour "01", and the wheels move
     * to it. A null date, or wheel text that fails to parse, counts as time 0. Example: wheels at
     * 10:00 and date at 11:00 give 11:00.
     */
    private fun onChangePicker(date: Date?) {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val stringBuilder = StringBuilder()
        // "오늘" is written out as today's date, as getTempDateTime does, so the text parses.
        if (tempDate?.contains("오늘") == true) {
            stringBuilder.append(SimpleDateFormat("yyyy년 MM월 dd일 E", Locale.KOREA).format(System.currentTimeMillis()))
        } else if (tempDate?.contains("년") == true) {
            stringBuilder.append(tempDate)
        } else {
            stringBuilder.append("${currentYear}년 $tempDate")
        }
        stringBuilder.append(" $tempHour:$tempMin")
        val appointDateTime =
            convertStringToDate(stringBuilder.toString(), "yyyy년 MM월 dd일 E HH:mm")
        if ((appointDateTime?.time
                ?: 0L) > (date?.time ?: 0L)
        ) {
            dateTime =
                    convertDateTimeFormat(
                        convertDate(
                            stringBuilder.toString(),
                            "yyyy년 MM월 dd일 E HH:mm",
                            "yyyy.MM.dd (E) HH:mm"
                        )
                    )
            onChangeSelectedDateListener?.onChange(dateTime ?: "")
        } else {
            dateTime =
                    convertDateTimeFormat(
                        convertDate(
                            date,
                            "yyyy.MM.dd (E) HH:mm"
                        )
                    )
            onChangeSelectedDateListener?.onChange(dateTime ?: "")
            setTempDateTime(dateTime, "01", "00")
            setPickerRange()
        }
    }

    /**
     * Today plus amount days, keeping the current time of day; initDays uses -7.
     */
    private fun getAddDays(amount: Int): Date {
        val c = getCalendar()
        c.add(Calendar.DATE, amount)
        return c.time
    }

    /**
     * Sets the day range and rebuilds all three label lists, then points the temp fields at the
     * first entries before positioning the wheels. The list always has at least two days because
     * addDays is at least 1. A startDate that fails to parse falls back to the current time.
     */
    fun setInitPickerRange(startDate: String, maxDay: Int) {
        this.startDate = startDate
        this.maxDay = maxDay
        arrCalendar = initDays()
        arrHours = initHours()
        arrMinutes = initMinutes()
        tempDate = arrCalendar[0]
        tempHour = arrHours[0]
        tempMin = arrMinutes[0]
        setPickerRange()
    }

    /**
     * date is expected as "yyyyMMdd"; appending "_HH00" makes "yyyyMMdd_HHmm", which convertDate
     * recognises by the underscore. Example: hour "09" adds "_0900", so the time becomes 09:00.
     * openCount is set to 1 so that the following showPicker uses the wheels.
     */
    fun setInitPicker(date: String, hour: String? = "00") {
        openCount = 1
        dateTime = convertDateTimeFormat("$date" + "_${hour}00", "yyyy.MM.dd (E) HH:mm")
        setTempDateTime(dateTime, hour, "00")
        setPickerRange()
    }

    /**
     * Hides or shows the hour and minute wheels and reformats dateTime to date only or date with
     * time; turning time back on after a date-only value gives 00:00. The listener hears of this
     * only after the picker has been opened more than once.
     */
    fun setDisableTimePicker(isDisable: Boolean) {
        isDisableTimePicker = isDisable
        getNumberPickerByHour().setVisible(!isDisable)
        getNumberPickerByMinute().setVisible(!isDisable)
        dateTime = convertDateTimeFormat()
        if (openCount > 1) {
            onChangeSelectedDateListener?.onChange(dateTime ?: "")
        }
    }

    /**
     * Only showing raises openCount. On a first opening that has a dependency, the selection
     * starts one hour after it; in every other case the current wheel text is applied. The expand
     * or collapse runs in both cases.
     */
    fun showPicker(isShow: Boolean, dependecyDateTime: String? = null) {
        if (isShow) {
            openCount++
        }
        this.isShow = isShow
        this.dependecyDateTime = dependecyDateTime
        if (this.isShow) {
            if (dependecyDateTime.isNullOrEmpty() || openCount != 1) {
                onChangePicker(getTempDateTime())
            } else {
                onChangePicker(getOverOneHourDate(dependecyDateTime))
            }
        }
        expandPicker()
    }

    /**
     * Ignored while the picker is shown. Otherwise it resets the open count and either clears the
     * listener's value with "" or applies date as a new selection.
     */
    fun resetPickerDateTime(date: String?) {
        if (isShow) {
            return
        }
        isShow = false
        openCount = 0
        if (date.isNullOrEmpty()) {
            onChangeSelectedDateListener?.onChange("")
        } else {
            onChangePicker(date)
        }
    }

    val displayDateTime: String?
        get() = dateTime

    /**
     * Accepts any text convertDate recognises, stores it in the current output format, notifies
     * the listener, then resyncs the temp fields and wheels. Empty text only sends "" to the
     * listener.
     */
    fun onChangePicker(date: String) {
        if (date.isNotEmpty()) {
            this.dateTime = convertDateTimeFormat(date)
            onChangeSelectedDateListener?.onChange(this.dateTime ?: "")
            setTempDateTime(this.dateTime, "00", "00")
            setPickerRange()
        } else {
            onChangeSelectedDateListener?.onChange("")
        }
    }

    /**
     * Wraps the lambda in the interface and replaces any earlier listener.
     */
    fun setOnChangeSelectedDateListener(
        listener: (dateTime: String) -> Unit
    ) {
        onChangeSelectedDateListener = object : OnChangeSelectedDateListener {
            override fun onChange(dateTime: String) {
                listener.invoke(dateTime)
            }
        }
    }

    /**
     * Returns early when visibility already matches isShow. The animation is posted so that it
     * runs after the current layout pass.
     */
    private fun expandPicker() {
        val wasVisible = visibility == View.VISIBLE
        if (wasVisible == isShow) {
            return
        }
        post {
            val expand: Boolean = isShow
            val viewHeight: Int = DeviceUtil.dpToPx(
                context,
                178
            )
            // Pixels divided by density gives the dp height back, so the animation lasts about 178
            // ms on any screen. Example: at density 3 the height is 534 px and the duration is 178
            // ms.
            val duration = (viewHeight / context.resources.displayMetrics.density).toLong()
            val startHeight = if (expand) 1 else viewHeight
            val endHeigh = if (expand) viewHeight else 1
            val anim = ValueAnimator.ofInt(startHeight, endHeigh)
                .setDuration(duration)
            anim.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Int
                layoutParams.height = value
                // Alpha grows with the height, 0.01 per pixel, so it reaches 1 at 100 px.
                alpha = (value * 0.01).toFloat()
                requestLayout()
            }
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // The final visibility and alpha are set only when the animation ends, so a
                    // collapsing view stays visible while it shrinks.
                    setVisible(expand)
                    alpha = if (expand) 1f else 0f
                }

                override fun onAnimationStart(animation: Animator) {
                    // An expanding view has to be visible from the first frame for its growing
                    // height to show.
                    if (expand) setVisible(true)
                    alpha = if (expand) 0f else 1f
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
            anim.start()
        }
    }

    /**
     * First resets the temp fields to the first day label and the given defaults, falling back to
     * the first wheel entries when a default is null. When dateTime is present, the fields are
     * then taken from it. The day uses the short label for the current year and the full one
     * otherwise, matching the wheel labels.
     */
    private fun setTempDateTime(
        dateTime: String?,
        defaultHour: String?,
        defaultMinute: String?
    ) {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        tempDate = arrCalendar[0]
        tempHour = defaultHour ?: arrHours[0]
        tempMin = defaultMinute ?: arrMinutes[0]
        if (dateTime.isNullOrEmpty()) {
            return
        }

        // The parentheses are dropped, so "yyyy.MM.dd (E) HH:mm" text becomes "yyyy.MM.dd E HH:mm"
        // before the year, day label, hour and minute are taken out of it.
        val modifyDate = convertDate(dateTime, "yyyy.MM.dd E HH:mm")
        val dateYear = convertDate(dateTime, "yyyy")
        val currentYYYYMMDD = convertDateTimeFormat(
            modifyDate,
            if (currentYear.toString() == dateYear) MM_DD_E else YEAR_MM_DD_E
        )
        if (currentYYYYMMDD.isNotEmpty()) {
            tempDate = currentYYYYMMDD
        }
        val currentHH = convertDateTimeFormat(modifyDate, "HH")
        if (currentHH.isNotEmpty()) {
            tempHour = currentHH
        }
        val currentMM = convertDateTimeFormat(modifyDate, "mm")
        if (currentMM.isNotEmpty()) {
            tempMin = currentMM
        }
    }

    /**
     * newVal is an index from the wheel, so it selects the label at that position in the list.
     */
    private fun onChangeDate(newVal: Int) {
        tempDate = arrCalendar[newVal]
        disPlayDateValue(false)
    }

    private fun onChangeHours(newVal: Int) {
        tempHour = arrHours[newVal]
        disPlayDateValue(false)
    }

    private fun onChangeMinutes(newVal: Int) {
        tempMin = arrMinutes[newVal]
        disPlayDateValue(false)
    }

    /**
     * Each wheel setup reads getSelectedDate again, so dateTime has to be current before this
     * runs.
     */
    private fun setPickerRange() {
        setDatePicker()
        setHourPicker()
        setMinutePicker()
    }

    /**
     * 날짜 피커 설정
     */
    private fun setDatePicker() {
        // The wheel is placed on the label that equals the date part of getSelectedDate. A
        // selection outside the range gives index -1, which leaves the wheel value and tempDate
        // unchanged. The value listener is set again on every call.
        val currentDisplayValues = if (arrCalendar.isEmpty()) {
            null
        } else {
            arrCalendar
        }
        if (currentDisplayValues != null) {
            val currentSelectDate =
                currentDisplayValues.indexOf(getSelectedDate().split(DIVIDER)[0])
            getNumberPickerByDate().setRange(
                currentDisplayValues,
                currentSelectDate,
                false
            )
            setSelectedDate(currentSelectDate)
        } else {
            getNumberPickerByDate().setFormatter(null)
        }

        getNumberPickerByDate().setOnValueChangedListener { _, _, newVal -> onChangeDate(newVal) }
    }

    /**
     * Prefers dateTime and adds " 00:00" when it has no time, then strips the parentheses to parse
     * "yyyy.MM.dd E HH:mm". Without dateTime it reads the wheel text instead. Returns null when
     * parsing fails.
     */
    private fun getSelectedDateTime(): Date? {
        if (dateTime != null && dateTime?.isNotEmpty() == true) {
            val modifyDate = if (dateTime?.contains(":") == true) {
                dateTime
            } else {
                "$dateTime 00:00"
            }
            return convertStringToDate(modifyDate?.replace("(", "")?.replace(")", ""), "yyyy.MM.dd E HH:mm")
        }
        val tempDateTime = getTempDateTime()
        val modifyDate = if (tempDateTime.contains(":")) {
            tempDateTime
        } else {
            "$tempDateTime 00:00"
        }
        return convertStringToDate(modifyDate.replace("(", "").replace(")", ""), "yyyy.MM.dd E HH:mm")
    }

    /**
     * 시간 설정
     */
    private fun setHourPicker() {
        // The hour comes from the second part of getSelectedDate; if that part is missing, it is
        // "00", or "01" when a dependency time was given. The hour wheel wraps.
        getNumberPickerByHour().setDefaultPickerUI(true)
        val defaultHour = if (getSelectedDate().split(DIVIDER).getOrNull(1).isNullOrEmpty()) {
            if (dependecyDateTime == null) "00" else "01"
        } else {
            getSelectedDate().split(DIVIDER).getOrNull(1)
        }
        val currentSelectedHour = arrHours.indexOf(defaultHour)
        getNumberPickerByHour().setRange(arrHours, currentSelectedHour, true)
        setSelectedHour(currentSelectedHour)
        getNumberPickerByHour().setOnValueChangedListener { _, _, newVal -> onChangeHours(newVal) }
    }

    /**
     * 분 설정
     */
    private fun setMinutePicker() {
        // The minute comes from the third part of getSelectedDate, or "00" when it is missing; the
        // rounding there keeps it on a wheel entry.
        getNumberPickerByMinute().setDefaultPickerUI(true)
        val defaultMinute = if (getSelectedDate().split(DIVIDER).getOrNull(2).isNullOrEmpty()) {
            "00"
        } else {
            getSelectedDate().split(DIVIDER).getOrNull(2)
        }
        val currentSelectedMinu = arrMinutes.indexOf(defaultMinute)
        getNumberPickerByMinute().setRange(arrMinutes, currentSelectedMinu, true)
        setSelectedMinute(currentSelectedMinu)
        getNumberPickerByMinute().setOnValueChangedListener { _, _, newVal -> onChangeMinutes(newVal) }
    }

    /**
     * 값 반영 : 날짜
     */
    private fun setSelectedDate(value: Int) {
        // A negative index means the label was not found, so nothing is changed.
        if (value < 0) {
            return
        }
        tempDate = arrCalendar[value]
        defaultIndex = value
    }

    /**
     * 값 반영 : 시간
     */
    private fun setSelectedHour(value: Int) {
        if (value < 0) {
            return
        }
        tempHour = arrHours[value]
    }

    /**
     * 값 반영 : 분
     */
    private fun setSelectedMinute(value: Int) {
        if (value < 0) {
            return
        }
        tempMin = arrMinutes[value]
    }

    /**
     * Blocking descendant focus stops the wheel's inner text field from taking focus, and the
     * empty click listener takes taps on the wheel itself.
     */
    private fun NumberPicker.setDefaultPickerUI(isWrap: Boolean) {
        isClickable = false
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = isWrap
        setOnClickListener {
            // 클릭을 소비만 한다
        }
        setDividerColor(android.R.color.white)
    }

    /**
     * Maps wheel values 0..size-1 onto the labels through a formatter and selects initValue unless
     * it is -1. The first EditText child is made non-editable, centred and set in the library's
     * regular typeface. Child 0 is then hidden. Any exception is printed and swallowed, which can
     * leave the wheel only partly set up.
     */
    private fun NumberPicker.setRange(
        arrDisplayValue: ArrayList<String>, initValue: Int,
        wrapSelectorWheel: Boolean
    ) {
        try {
            setDefaultPickerUI(wrapSelectorWheel)
            minValue = 0
            maxValue = arrDisplayValue.size - 1
            setFormatter(NumberPicker.Formatter { index -> arrDisplayValue[index] })
            if (initValue > -1) {
                value = initValue
            }
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child !is EditText) {
                    continue
                }
                child.apply {
                    isClickable = false
                    isEnabled = false
                    isFocusableInTouchMode = false
                    isFocusable = false
                    isLongClickable = false
                    isCursorVisible = false
                    gravity = Gravity.CENTER
                    inputType = InputType.TYPE_NULL
                    typeface = InterparkFont.getRegular(this@DatePicker.context)
                }
                break
            }
            getChildAt(0)?.setVisibility(View.INVISIBLE)

            invalidate()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Sets NumberPicker's private "mSelectionDivider" field through reflection. If no field has
     * that name, nothing changes, and the listed exceptions are only printed.
     */
    private fun NumberPicker.setDividerColor(color: Int) {
        val pickerFields = NumberPicker::class.java.declaredFields
        try {
            for (pf in pickerFields) {
                if (pf.name == "mSelectionDivider") {
                    pf.isAccessible = true
                    pf.set(this, ColorDrawable(color))
                    break
                }
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    private fun getNumberPickerByDate(): NumberPicker = findViewById(R.id.np_date)

    private fun getNumberPickerByHour(): NumberPicker = findViewById(R.id.np_hour)

    private fun getNumberPickerByMinute(): NumberPicker = findViewById(R.id.np_minute)

    /**
     * A new formatter on each call, with Locale.KOREA, so "E" reads and writes the Korean weekday
     * names that the labels use.
     */
    private fun getDateFormat(originalFormat: String): SimpleDateFormat =
        SimpleDateFormat(originalFormat, Locale.KOREA)

    /**
     * Returns null for null or empty text, and also when parsing fails, after printing the error.
     */
    private fun convertStringToDate(currentDateStr: String?, currentDateFormats: String): Date? {
        if (currentDateStr.isNullOrEmpty()) {
            return null
        }

        var result: Date? = null
        try {
            val dateFormat = getDateFormat(currentDateFormats)
            result = dateFormat.parse(currentDateStr)
        } catch (pe: Exception) {
            pe.printStackTrace()
        }
        return result
    }

    private fun getCalendar() = Calendar.getInstance()

    private fun stringToDate(date: String): Date = parseStringToDate(date)

    /**
     * Reads "yyyyMMdd"; text that fails to parse gives the current time instead.
     */
    private fun parseStringToDate(date: String): Date = try {
        getDateFormat(YEAR_MONTH_DATE_PURE).parse(date)
    } catch (e: ParseException) {
        e.printStackTrace()
        getCalendar().time
    }

    /**
     * Reads "yyyy-MM-dd" and, like parseStringToDate, gives the current time on a parse failure.
     */
    private fun parseToDate(date: String): Date = try {
        getDateFormat(YEAR_MONTH_DAY).parse(date)
    } catch (e: ParseException) {
        e.printStackTrace()
        getCalendar().time
    }

    private fun getCalendarListByAddDays(startDate: Date, amount: Int) = genCalendarListByAddField(startDate, amount, Calendar.DATE)

    /**
     * Steps one unit at a time from start to start plus amount, including both ends, and stores a
     * copy at each step so that later add calls do not change stored entries. Example: amount 2
     * with Calendar.DATE gives three days.
     */
    private fun genCalendarListByAddField(startDate: Date, amount: Int, field: Int): ArrayList<Calendar> {
        val resultList = arrayListOf<Calendar>()
        var currCal = getCalendar()
        currCal.time = startDate
        val finishCal = getCalendar()
        finishCal.time = startDate
        finishCal.add(field, amount)
        while (true) {
            if (currCal.compareTo(finishCal) == 1) {
                break
            }
            val genCalendar = getCalendar()
            genCalendar.time = currCal.time
            resultList.add(genCalendar)
            currCal.add(field, 1)
        }
        return resultList
    }

    /**
     * Compares dates by their "yyyy.MM.dd" text, so the time of day is ignored; true only when
     * every date falls on the same day.
     */
    private fun isEqualDate(vararg dates: Date): Boolean {
        return dates.distinctBy { getCurrentYearMonthDateDotStr(it) }.size == 1
    }

    private fun getCurrentDate() = Date()

    private fun getCurrentYearMonthDateDotStr(date: Date, originalFormat: String = YEAR_MONTH_DATE) = formatToString(originalFormat, date)

    private fun formatToString(format: String, date: Date) = getDateFormat(format).format(date)

    /**
     * Compares calendar years only, in the default time zone.
     */
    private fun checkSameYear(currentDate: Date, targetDate: Date): Boolean {
        val targetCal = getCalendar()
        val currentCal = getCalendar()
        currentCal.time = currentDate
        val currentYear = currentCal.get(Calendar.YEAR)
        targetCal.time = targetDate
        val targetYear = targetCal.get(Calendar.YEAR)
        return currentYear == targetYear
    }

    /**
     * Changes the text to "yyyyMMdd_HHmm", parses it and adds one hour, so 23:30 moves to 00:30 on
     * the next day. A failed parse ends in the catch and returns null.
     */
    private fun getOverOneHourDate(selectDate: String?): Date? {
        if (selectDate == null) {
            return null
        }
        val modifyDate = convert(selectDate)
        val targetCal = Calendar.getInstance()
        try {
            val targetDate = convertStringToDate(modifyDate, "yyyyMMdd_HHmm")
            targetCal.time = targetDate
            targetCal.add(Calendar.HOUR_OF_DAY, 1)
            return targetCal.time
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return null
    }

    /**
     * Picks the input pattern from the characters in the text: an underscore means "yyyyMMdd_HHmm"
     * and is used as is; otherwise '.' means "yyyy.MM.dd", '-' means "yyyy-MM-dd", and anything
     * else means "yyyyMMdd". " E" is appended when a weekday character appears and " HH:mm" when
     * there is a colon. Example: "yyyy.MM.dd (E) HH:mm" text loses its parentheses and is read as
     * "yyyy.MM.dd E HH:mm".
     */
    private fun convertDate(dateTime: String?, convertDateFormat: String): String {
        var tempDateTime: String? = dateTime
        val isWeek = dateTime?.contains("월") == true ||
                dateTime?.contains("화") == true ||
                dateTime?.contains("수") == true ||
                dateTime?.contains("목") == true ||
                dateTime?.contains("금") == true ||
                dateTime?.contains("토") == true ||
                dateTime?.contains("일") == true
        val isIncludeTime = dateTime?.contains(":") == true
        if (dateTime?.contains("(") == true) {
            tempDateTime = dateTime?.replace("(", "")?.replace(")", "")
        }
        val isPureDateTime = tempDateTime?.contains("_") == true
        val currentDateFormats = when {
            isPureDateTime -> "yyyyMMdd_HHmm"
            tempDateTime?.contains(".") == true -> YEAR_MONTH_DATE
            tempDateTime?.contains(DIVIDER) == true -> YEAR_MONTH_DAY
            else -> YEAR_MONTH_DATE_PURE
        }
        return convertDate(
            currentDateStr = tempDateTime,
            currentDateFormats = if (isPureDateTime) {
                currentDateFormats
            } else {
                currentDateFormats + (if (isWeek) " E" else "") + (if (isIncludeTime) " HH:mm" else "")
            },
            convertDateFormat = convertDateFormat
        )
    }

    /**
     * Date-only text gets 00:00 added, and the result is read in the parenthesised display
     * pattern.
     */
    private fun convert(selectDate: String): String {
        val tempDate = if (!selectDate.contains(":")) {
            "$selectDate 00:00"
        } else {
            selectDate
        }
        return convertDate(tempDate, "yyyy.MM.dd (E) HH:mm", "yyyyMMdd_HHmm")
    }

    /**
     * Returns "" for a null date and also when formatting fails.
     */
    private fun convertDate(
        date: Date?,
        convertDateFormat: String
    ) = if (date != null) {
        try {
            val resultFormat = SimpleDateFormat(convertDateFormat, Locale.KOREA)
            resultFormat.format(date)
        } catch (e: Exception) {
            ""
        }
    } else {
        ""
    }

    /**
     * Empty input gives "". If parsing fails, the error is printed and the input comes back
     * unchanged, so callers can receive the original text instead of the requested pattern.
     */
    private fun convertDate(
        currentDateStr: String?,
        currentDateFormats: String,
        convertDateFormat: String
    ): String {
        if (currentDateStr.isNullOrEmpty()) {
            return ""
        }

        var result = currentDateStr
        try {
            val currentDateFormat = SimpleDateFormat(currentDateFormats, Locale.KOREA)
            val date = currentDateFormat.parse(currentDateStr) ?: return currentDateStr
            val resultFormat = SimpleDateFormat(convertDateFormat, Locale.KOREA)
            result = resultFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Leaves out the time once the hour and minute wheels are disabled.
     */
    private fun getSelectedDateTimeFormat(): String = if (isDisableTimePicker) {
        "yyyy.MM.dd (E)"
    } else {
        "yyyy.MM.dd (E) HH:mm"
    }

}
