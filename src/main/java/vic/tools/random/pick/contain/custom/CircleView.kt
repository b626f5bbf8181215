/*
 * Draws a wheel of colored pie slices, one per label, and spins it to pick a label at random.
 * setDataArray stores the labels, colors and slice angle, and resets the rotation offset. onDraw
 * lays out the slices from that offset. spin animates the offset, redrawing each frame, and when
 * the animation ends it maps the final offset to the slice at the top and reports that slice's
 * label through the callback. setDataArray must run before spin, since spin depends on the slice
 * angle it sets.
 */
package vic.tools.random.pick.contain.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.ViewCompat
import vic.tools.random.pick.R
import vic.tools.random.pick.util.LogHelper.Logger
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.roundToInt
import kotlin.math.truncate

class CircleView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    interface CircleCallback {
        fun onSelected(selected: String)
    }

    private val logTag = javaClass.simpleName

    private lateinit var bkColorPaint: Paint
    private lateinit var textPaint: Paint

    private val textSize = 42f
    private var textColor = Color.BLACK

    private var startAngle: Float = 0f
    private var offset = 0f
    private var sliceAngle = 0f

    /**
     * Colors of each slice.
     */
    private lateinit var colorList: IntArray
    private var callback: CircleCallback? = null

    /**
     * List to hold Slices.
     */
    private var dataList = ArrayList<String>()

    /**
     * The duration of the circle roll.
     */
    private var duration = 500L

    /**
     * Converts dp to px.
     *
     * @param context The context for get resources.
     * @param dp The value want to convert.
     * @return The value in pixels.
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return (dp * metrics.density + 0.5f).toInt()
    }

    private fun drawWheel(canvas: Canvas) {
        if (dataList.size == 0) {
            return
        }

        // Canvas angles run clockwise from the positive x axis, so -90 points straight up. With 4
        // labels (slice 90) and offset 90, this gives 90 - 225 = -135, so slice 0 spans -135 to
        // -45 and is centered at the top.
        startAngle = offset - (sliceAngle * 2 + 90 - sliceAngle / 2)

        val arcBound = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val startX: Float = (arcBound.left + arcBound.right) / 2
        val startY: Float = (arcBound.top + arcBound.bottom) / 2
        val radius = ((arcBound.right - arcBound.left) / 2) * 0.7f

        for (i in 0 until dataList.size) {
            bkColorPaint.color = colorList[i]
            // save/restore around each slice keeps one label's rotation from adding to the next.
            canvas.save()
            canvas.drawArc(arcBound, startAngle, sliceAngle, true, bkColorPaint)

            val angle: Float = (startAngle + sliceAngle / 2).toFloat()
            val radian = Math.PI.toFloat() * angle / 180f
            val textX = startX + (radius.toDouble() * cos(radian.toDouble())).toFloat()
            val textY = startY + (radius.toDouble() * sin(radian.toDouble())).toFloat()

            // Turning by the middle angle plus 90 lays the text along the circle with its top
            // toward the rim, so the top slice (-90) stays unrotated.
            canvas.rotate(startAngle + 90 + sliceAngle / 2f, textX, textY)

            val text = dataList[i]
            drawLabel(canvas, text, textX, textY, textPaint, radius)

            startAngle += sliceAngle
            canvas.restore()
        }
    }

    private fun drawLabel(canvas: Canvas, text: String, x: Float, y: Float, paint: Paint, radius: Float) {

        // Keep the maximum length and truncate the beyond length section with ellipsis.
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        val nTextDisplayLength = rect.width()
        // The limit is the diameter times the slice's share of a turn, scaled by density: radius
        // 350 with 4 slices gives 700 × 0.25 = 175, or 350 px at density 2.
        val nMaxLength = this.dpToPx(context, (2 * radius) * (sliceAngle / 360f))

        Logger.log(logTag, "nTextDisplayLength:$nTextDisplayLength")
        Logger.log(logTag, "nMaxLength:$nMaxLength")

        if (nTextDisplayLength > nMaxLength) {
            canvas.drawText(text[0] + "..", x, y, paint)
        } else {
            canvas.drawText(text, x, y, paint)
        }
    }

    private fun initPaints() {
        bkColorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bkColorPaint.strokeWidth = 0f
        bkColorPaint.style = Paint.Style.FILL
        bkColorPaint.isAntiAlias = true

        textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = textSize
        textPaint.color = textColor
        textPaint.strokeWidth = 3f
        textPaint.textAlign = Paint.Align.CENTER
    }

    private fun notifySelected(selected: String) {
        if (callback != null) {
            callback!!.onSelected(selected)
        }
    }

    /**
     * Animate the circle.
     */
    fun spin() {

        // 4 to 11 counts of the circle roll.
        val turns = (Math.random() * 8).toInt() + 4
        // Calculate the final degree of the circle roll.
        val extraDegrees = (Math.random() * 360).toInt()

        // Determine the total time of the animation.
        val totalDuration = (turns + (extraDegrees / 360)) * duration

        // Get the center angle from starting and final angle.
        val from = offset
        // extraDegrees is 0 to 359, so extraDegrees / 360 is integer division giving 0, and 6
        // turns take 6 × 500 = 3000 ms.
        val to = turns * 360 + extraDegrees + from

        // The stop is snapped to a slice boundary plus one slice: with slice 90 and to = 2000,
        // 2000 % 360 = 200, 200 % 90 = 20, and the wheel ends at 2000 - 20 + 90 = 2070.
        val scrollAnimator = ValueAnimator.ofFloat(from, to - to % 360 % sliceAngle + sliceAngle)
        scrollAnimator.interpolator = AccelerateDecelerateInterpolator()
        scrollAnimator.duration = totalDuration
        scrollAnimator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue
            // Folds the growing animated value back into [0, 360); adding 360 before the second
            // modulo also lifts a negative remainder into range.
            offset = (animatedValue.toString().toFloat() % 360 + 360) % 360
            ViewCompat.postInvalidateOnAnimation(this@CircleView)
        }
        scrollAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // Process information when the animation completes.
                offset = (offset % 360 + 360) % 360
                // The spin stops on a slice edge: round, so float error can't tip it to the neighbour.
                var position = (offset / sliceAngle).roundToInt().toFloat()
                // Adding size - 1 twice, with a remainder each time, keeps the slot in [0, n).
                // With 4 labels and offset 270: 270 / 90 = 3, (3 + 3) % 4 = 2, (2 + 3) % 4 = 1,
                // and 4 - 1 - 1 = 2. At offset 270, slice 2 spans 225 to 315, centered at the top.
                position += (dataList.size - 1).toFloat()
                position %= dataList.size.toFloat()
                position += (dataList.size - 1).toFloat()
                position %= dataList.size.toFloat()
                val selectedIndex = truncate(dataList.size - 1 - position)

                var indexVal = selectedIndex
                if (selectedIndex < 0) {
                    indexVal += dataList.size.toFloat()
                }

                val data = dataList[indexVal.toInt()]

                notifySelected(data)
            }
        })
        scrollAnimator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawWheel(canvas)
    }

    fun setCircleCallback(callback: CircleCallback?) {
        this.callback = callback
    }

    fun setDataArray(array: ArrayList<String>) {
        dataList = array

        val size = dataList.size
        colorList = IntArray(size)
        val colorArray = resources.getIntArray(R.array.color_mix)
        for (i in 0 until size) {
            // Colors come from color_mix by position, so that array needs at least as many entries
            // as there are labels.
            colorList[i] = colorArray[i]
        }
        // For example, 4 labels give 90 degrees, and offset = sliceAngle centers slice 0 at the
        // top.
        sliceAngle = 1f / dataList.size * 360f
        offset = sliceAngle

        if (dataList.size > 30) {
            textPaint.textSize = 30f
        } else {
            textPaint.textSize = textSize
        }

        invalidate()
    }

    init {
        // Runs after the property initializers above, so textSize and textColor are set when the
        // paints are built.
        initPaints()
    }
}
