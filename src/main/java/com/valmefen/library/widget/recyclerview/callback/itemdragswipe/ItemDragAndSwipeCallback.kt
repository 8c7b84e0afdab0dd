/*
 * Implements drag-to-reorder and swipe-to-reveal for a RecyclerView as an ItemTouchHelper
 * callback. An optional per-row list of DragAndSwipeItem settings decides which rows may move,
 * which directions apply and which neighbours a dragged row may pass. While a row is swiped with
 * negative dX, onChildDraw asks the subclass for underlay buttons, caches them by adapter
 * position, shrinks the row's translation to the buttons' total width and paints them in the
 * uncovered space. onSwiped then records swipingPos and hands that position's buttons to the
 * gesture listener, so taps on the recycler reach them. A touch outside the open row, or a later
 * swipe, queues the old position in recoverQueue for notifyItemChanged. Only the constructor
 * taking a RecyclerView sets up the touch listener, gesture detector, queue and helper attachment.
 */
package com.valmefen.library.widget.recyclerview.callback.itemdragswipe

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.valmefen.library.utility.DeviceUtil
import com.valmefen.library.widget.R

import java.util.ArrayList
import java.util.Collections
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap

open class ItemDragAndSwipeCallback : ItemTouchHelper.Callback {

    private var mEnableLongPressDrag = true
    private var mEnableViewSwipe = true

    /**
     * Fraction of the row width a swipe must pass to count as swiped; getSwipeThreshold returns it
     * unchanged.
     */
    private var mSwipeThreshold = 0.7f
    /**
     * Multiplier on the platform's default fling escape velocity, so 0.1 makes a fling at a tenth
     * of the default speed enough to complete a swipe.
     */
    private var mSwipeEscapeVelocity = 0.1f
    private var mMoveThreshold = 0.1f

    /**
     * Swipe direction bits used when a row allows swiping; only START by default.
     */
    private var mSwipeMoveFlags = ItemTouchHelper.START
    private var mDragMoveFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN

    private var dragListener: ItemDragListener? = null
    private var itemList: MutableList<DragAndSwipeItem>? = null

    private var recyclerView: RecyclerView? = null
    private var mItemHorizontalPadding = 0
    private var mItemVerticalPadding = 0
    private var mSwipeLeftPadding = 0
    private var mSwipeTopPadding = 0
    private var mSwipeRightPadding = 0
    private var mSwipeBottomPadding = 0
    /**
     * Buttons of the row recorded in onSwiped; the gesture listener hit-tests these on each
     * confirmed tap.
     */
    private var buttonSwipes: ArrayList<SwipeUnderlayButton>? = null
    private var gestureDetector: GestureDetector? = null
    private var swipeListener: ItemSwipeListener? = null

    private var recoverQueue: Queue<Int>? = null
    /**
     * Buttons built during the current swipe gesture, keyed by adapter position so
     * instantiateUnderlayButton runs once per row per frame sequence; onSwiped empties it.
     */
    private var buttonsBuffer =
        ConcurrentHashMap<Int, ArrayList<SwipeUnderlayButton>>()
    /**
     * Adapter position of the row left open after a swipe, or negative when none; the touch
     * listener does nothing while it is negative.
     */
    internal var swipingPos: Int = -1

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Buttons are tried in order and the loop stops at the first whose onClick reports a
            // hit, so overlapping buttons never both fire.
            buttonSwipes?.let {
                for (i in 0 until it.size) {
                    if (it[i].onClick(
                            it[i].buttonId,
                            e.x,
                            e.y
                        )
                    ) {
                        break
                    }
                }
            }
            // Returning true for every confirmed tap, even one that hits no button.
            return true
        }
    }

    /**
     * Leaves recyclerView, gestureDetector, recoverQueue and buttonSwipes null, so the null-safe
     * calls that use them do nothing until state is supplied some other way.
     */
    constructor()

    constructor(
        context: Context,
        recyclerView: RecyclerView?,
        itemHorizontalPadding: Int? = null,
        itemVerticalPadding: Int? = null,
        leftPadding: Int = 0,
        topPadding: Int = 0,
        rightPadding: Int = 0,
        bottomPadding: Int = 0,
    ) {
        this.recyclerView = recyclerView
        // Property initializers, including onTouchListener, run before this body, so the listener
        // already exists here.
        this.recyclerView?.setOnTouchListener(onTouchListener)
        // Paddings arrive in dp and are stored in pixels; a null item padding becomes 0.
        this.mItemHorizontalPadding = itemHorizontalPadding?.let { DeviceUtil.dpToPx(context, it) } ?: 0
        this.mItemVerticalPadding = itemVerticalPadding?.let { DeviceUtil.dpToPx(context, it) } ?: 0
        this.mSwipeLeftPadding = DeviceUtil.dpToPx(context, leftPadding)
        this.mSwipeTopPadding = DeviceUtil.dpToPx(context, topPadding)
        this.mSwipeRightPadding = DeviceUtil.dpToPx(context, rightPadding)
        this.mSwipeBottomPadding = DeviceUtil.dpToPx(context, bottomPadding)
        this.buttonSwipes = ArrayList()
        this.gestureDetector = GestureDetector(context, gestureListener)
        this.buttonsBuffer = ConcurrentHashMap()
        // Queue that ignores positions already waiting to be recovered
        this.recoverQueue = object : LinkedList<Int>() {
            override fun add(element: Int): Boolean {
                return if (contains(element)) false else super.add(element)
            }
        }
        // Must come last, because attaching makes the helper start calling back into this object.
        attachTouchHelper()
    }

    @SuppressLint("ClickableViewAccessibility")
    private val onTouchListener = View.OnTouchListener { _, event ->
        if (swipingPos < 0) {
            return@OnTouchListener false
        }
        val point = Point(event.rawX.toInt(), event.rawY.toInt())
        val swipedItemViewHolder = recyclerView?.findViewHolderForAdapterPosition(swipingPos)
        val swipedItem = swipedItemViewHolder?.itemView
        val rect = Rect()
        // If the open row is scrolled off and has no view holder, rect stays all zero, so every
        // touch falls outside it and the row is recovered.
        swipedItem?.getGlobalVisibleRect(rect)
        if (event.action == MotionEvent.ACTION_DOWN
            || event.action == MotionEvent.ACTION_MOVE
            || event.action == MotionEvent.ACTION_UP
        ) {
            // Only the vertical bounds are checked, so any touch across the open row's height,
            // including over its buttons, goes to the gesture detector.
            if (rect.top < point.y && rect.bottom > point.y) {
                gestureDetector?.onTouchEvent(event)
            } else {
                // Queued before swipingPos is reset so recoverSwipedItem below can redraw this
                // row.
                recoverQueue?.add(swipingPos)
                swipingPos = -1
                swipeEnd(swipedItemViewHolder)
                recoverSwipedItem(swipedItemViewHolder)
            }
        }
        // Returning false lets the RecyclerView handle the event as well, so scrolling and the
        // helper keep working.
        false
    }

    private fun attachTouchHelper() {
        val itemTouchHelper = ItemTouchHelper(this)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    private fun drawButtons(
        c: Canvas,
        itemView: View,
        buffer: List<SwipeUnderlayButton>,
        pos: Int,
        dX: Float
    ) {
        var right = itemView.right.toFloat()
        // dX is negative while swiping, so this yields a positive width shared equally: dX -300
        // with 3 buttons gives 100 px each.
        val dButtonWidth: Float = -1 * dX / buffer.size
        // Buttons are laid out right to left from the row's right edge, so the first button in the
        // list sits outermost.
        for (button in buffer) {
            val left = right - dButtonWidth
            button.onDraw(
                c,
                left,
                itemView.top.toFloat(),
                right,
                itemView.bottom.toFloat(),
                mSwipeLeftPadding,
                mSwipeTopPadding,
                mSwipeRightPadding,
                mSwipeBottomPadding,
                pos
            )
            right = left
        }
    }

    /**
     * Hook for subclasses to add the buttons shown under a row swiped with negative dX; an empty
     * list draws nothing and leaves the row's dX at zero.
     */
    open fun instantiateUnderlayButton(
        viewHolder: RecyclerView.ViewHolder,
        swipeUnderlayButtons: ArrayList<SwipeUnderlayButton>
    ) {}

    private fun getEnableDragging(
        position: Int
    ): Boolean {
        // Without a settings list every row may be dragged; with one, a position outside it counts
        // as not draggable.
        itemList ?: return true
        return getItem(position)?.enableDragging ?: false
    }

    private fun getItem(position: Int): DragAndSwipeItem? {
        return itemList?.getOrNull(position)
    }

    private fun getItemType(
        position: Int
    ): Int? {
        itemList ?: return null
        return getItem(position)?.itemType
    }

    private fun getViewType(position: Int): Int {
        return itemList?.getOrNull(position)?.viewType ?: -1
    }

    /**
     * True only when both positions have settings and the item at fromPosition lists the item type
     * at toPosition among its setItemType values.
     */
    private fun isSetItem(fromPosition: Int, toPosition: Int): Boolean {
        return if (getItem(fromPosition) != null && getItem(toPosition) != null
            && getItem(fromPosition)?.itemType != null
            && getItem(toPosition)?.itemType != null
            && getItem(fromPosition)?.setItemType != null && getItem(toPosition)?.setItemType != null
        ) {
            getItem(fromPosition)?.setItemType?.any { it == getItem(toPosition)?.itemType } ?: false
        } else {
            false
        }
    }

    /**
     * Drains the whole queue, skipping negative entries, and asks the adapter to rebind each
     * queued row.
     */
    @Synchronized
    internal fun recoverSwipedItem(viewHolder: RecyclerView.ViewHolder?) {
        recoverQueue?.let {
            while (it.isNotEmpty()) {
                val pos = it.poll() ?: -1
                if (pos > -1) {
                    recyclerView?.adapter?.notifyItemChanged(pos)
                }
            }
        }
    }

    private fun swapItemList(fromPosition: Int, toPosition: Int) {
        itemList ?: return
        // Adjacent swaps move the element and shift the rows between by one: moving 1 to 4 swaps
        // (1,2), (2,3), (3,4), leaving the old rows 2 to 4 at 1 to 3.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                itemList?.let { Collections.swap(it, i, i + 1) }
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                itemList?.let { Collections.swap(it, i, i - 1) }
            }
        }
    }

    internal fun swipeEnd(viewHolder: RecyclerView.ViewHolder?) {
        swipeListener?.onItemSwipeEnd(viewHolder)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // The tags set in onSelectedChanged make each end callback fire once per drag or swipe,
        // and are reset to false here.
        if (viewHolder.itemView.getTag(R.id.interlib_dragging_support) != null &&
            viewHolder.itemView.getTag(R.id.interlib_dragging_support) as Boolean
        ) {
            dragListener?.onItemDragEnd(viewHolder)
            viewHolder.itemView.setTag(R.id.interlib_dragging_support, false)
        }
        if (viewHolder.itemView.getTag(R.id.interlib_swiping_support) != null &&
            viewHolder.itemView.getTag(R.id.interlib_swiping_support) as Boolean
        ) {
            swipeEnd(viewHolder)
            viewHolder.itemView.setTag(R.id.interlib_swiping_support, false)
        }
    }

    override fun getMoveThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        return mMoveThreshold
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // With no settings list every row gets both the drag and the swipe flags.
        if (itemList == null) {
            return makeMovementFlags(mDragMoveFlags, mSwipeMoveFlags)
        }
        val position = viewHolder.adapterPosition
        val item = getItem(position)

        // A position with no settings, such as -1 or one past the list, gets no movement at all.
        return if (item?.let { it.enableDragging && it.enableSwiping } == true) {
            makeMovementFlags(mDragMoveFlags, mSwipeMoveFlags)
        } else if (item?.let { it.enableDragging } == true) {
            makeMovementFlags(mDragMoveFlags, 0)
        } else if (item?.let { it.enableSwiping } == true) {
            makeMovementFlags(0, mSwipeMoveFlags)
        } else makeMovementFlags(0, 0)
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        return mSwipeEscapeVelocity * defaultValue
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        return mSwipeThreshold
    }

    override fun getSwipeVelocityThreshold(defaultValue: Float): Float {
        // Caps the fling speed the helper computes at five times its default.
        return defaultValue * 5.0f
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return mEnableViewSwipe
    }

    override fun isLongPressDragEnabled(): Boolean {
        return mEnableLongPressDrag
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val pos = viewHolder.adapterPosition
        var swipeDx = dX
        val itemView = viewHolder.itemView

        // An unbound holder clears swipingPos and skips super, so this frame draws no translation.
        if (pos < 0) {
            swipingPos = pos
            return
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (swipeDx < 0) {
                val buffer: ArrayList<SwipeUnderlayButton> = ArrayList()
                if (!buttonsBuffer.containsKey(pos)) {
                    // Buttons are built only on the first frame for a position; later frames reuse
                    // the cached list.
                    instantiateUnderlayButton(viewHolder, buffer)
                    buffer.forEach {
                        // The listener captures this frame's viewHolder and forwards the click
                        // with the button's id and the item position it reports.
                        it.setOnClickListener { buttonId: String, itemPosition: Int ->
                            swipeListener?.onItemSwipeClickUnderButton(
                                viewHolder,
                                buttonId,
                                itemPosition
                            )
                        }
                    }
                    buttonsBuffer[pos] = buffer
                } else {
                    buttonsBuffer[pos]?.let { buffer.addAll(it) }
                }

                // Scales the swipe so the buttons come out as wide as the row is tall: height 100,
                // width 500, no padding, 2 buttons gives 0.4, so a -500 swipe becomes -200, two
                // 100 px buttons.
                val swipeScale =
                    ((itemView.height + mItemVerticalPadding) / (itemView.width - mItemHorizontalPadding).toFloat()) * buffer.size
                swipeDx *= swipeScale

                drawButtons(c, itemView, buffer, pos, swipeDx)
            }
        }

        else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragListener?.onChildDrawDragView(c, viewHolder)
        }

        // Passing the scaled dX makes the row slide only as far as the buttons' total width.
        super.onChildDraw(
            c, recyclerView, viewHolder, swipeDx, dY, actionState, isCurrentlyActive
        )
    }

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Without a settings list every move is allowed.
        itemList ?: return true

        val fromPosition = source.adapterPosition
        val toPosition = target.adapterPosition

        val sourceViewType = getViewType(fromPosition)
        val targetViewType = getViewType(toPosition)

        // The row just beyond the target in the direction of travel; past either end its view type
        // reads as -1.
        val afterPosition = if (fromPosition < toPosition) toPosition + 1 else toPosition - 1
        val afterViewType = getViewType(afterPosition)

        // Same type throughout: allowed if the target or the next row is draggable, else only if
        // the target's setItemType excludes the next row's type. Type boundary ahead: allowed only
        // if one of them is draggable. Source type differing from a matching target and next row:
        // always allowed.
        return if (sourceViewType == targetViewType && targetViewType == afterViewType) {
            if (getEnableDragging(toPosition) || getEnableDragging(afterPosition)) {
                true
            } else !isSetItem(toPosition, afterPosition)
        } else if (targetViewType != afterViewType) {
            if (getEnableDragging(toPosition) || getEnableDragging(afterPosition)) {
                true
            } else false
        } else true

    }

    override fun onMoved(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        fromPos: Int,
        target: RecyclerView.ViewHolder,
        toPos: Int,
        x: Int,
        y: Int
    ) {
        // The per-item list follows the move, so its settings stay with their rows.
        swapItemList(fromPos, toPos)
        dragListener?.onItemDragMoving(source, target, fromPos, toPos)
    }

    /**
     * The idle state, reported with a null holder, matches neither branch; the end callbacks come
     * from clearView instead.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragListener?.onItemDragStart(viewHolder)
            viewHolder?.itemView?.setTag(R.id.interlib_dragging_support, true)
        } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            swipeListener?.onItemSwipeStart(viewHolder)
            viewHolder?.itemView?.setTag(R.id.interlib_swiping_support, true)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        swipeListener?.onItemSwiping(viewHolder)
        val pos = viewHolder.adapterPosition
        // A different row was open before, so it is queued for redraw; a negative previous value
        // is queued but skipped when drained.
        if (swipingPos != pos)
            recoverQueue?.add(swipingPos)
        swipingPos = pos
        swipingPos.let {
            if (buttonsBuffer.containsKey(swipingPos)) {
                // The buttons built during this swipe become the tap targets for the newly open
                // row.
                buttonSwipes = buttonsBuffer[swipingPos]
            } else {
                buttonSwipes?.clear()
            }
        }
        // Emptied so the next swipe builds fresh buttons for whatever row it touches.
        buttonsBuffer.clear()

        // Redraws only the rows queued from earlier swipes; the row just swiped is not in the
        // queue.
        recoverSwipedItem(viewHolder)
    }

    fun setDragAndSwipeEnableList(
        enableStateList: List<DragAndSwipeItem>?
    ) {
        // Once set, the list is never null again, so passing null leaves an empty list and
        // getMovementFlags then blocks every row.
        if (itemList == null) {
            itemList = ArrayList()
        }
        itemList?.clear()
        if (enableStateList != null) {
            itemList?.addAll(enableStateList)
        }
    }

    fun setDragMoveFlags(dragMoveFlags: Int) {
        mDragMoveFlags = dragMoveFlags
    }

    fun setItemDragCallback(dragListener: ItemDragListener) {
        this.dragListener = dragListener
    }

    fun setItemSwipeCallback(swipeListener: ItemSwipeListener) {
        this.swipeListener = swipeListener
    }

    fun setLongPressDragEnabled(isEnabled: Boolean) {
        mEnableLongPressDrag = isEnabled
    }

    fun setMoveThreshold(moveThreshold: Float) {
        mMoveThreshold = moveThreshold
    }

    fun setSwipeEscapeVelocity(swipeEscapeVelocity: Float) {
        mSwipeEscapeVelocity = swipeEscapeVelocity
    }

    fun setSwipeMoveFlags(swipeMoveFlags: Int) {
        mSwipeMoveFlags = swipeMoveFlags
    }

    fun setSwipeThreshold(swipeThreshold: Float) {
        mSwipeThreshold = swipeThreshold
    }

    fun setViewSwipeEnabled(isEnabled: Boolean) {
        mEnableViewSwipe = isEnabled
    }

    companion object {
        private const val DEEP_SWIPE_DELAY: Long = 300
    }

    interface ItemDragListener {
        /**
         * Called on every drag frame before the default translation is drawn.
         */
        fun onChildDrawDragView(c: Canvas, viewHolder: RecyclerView.ViewHolder)
        /**
         * Called from clearView, once per drag.
         */
        fun onItemDragEnd(holder: RecyclerView.ViewHolder?)
        /**
         * Called after the settings list has been reordered.
         */
        fun onItemDragMoving(
            sourceHolder: RecyclerView.ViewHolder?,
            targetHolder: RecyclerView.ViewHolder?,
            fromPos: Int,
            toPos: Int
        )
        fun onItemDragStart(holder: RecyclerView.ViewHolder?)
    }

    interface ItemSwipeListener {
        fun onItemSwipeClickUnderButton(
            holder: RecyclerView.ViewHolder,
            buttonId: String,
            position: Int
        )
        /**
         * Called from clearView, or when a touch outside the open row closes it.
         */
        fun onItemSwipeEnd(holder: RecyclerView.ViewHolder?)
        fun onItemSwipeStart(holder: RecyclerView.ViewHolder?)
        /**
         * Called from onSwiped, before the swiped position is recorded.
         */
        fun onItemSwiping(holder: RecyclerView.ViewHolder)
    }

}
