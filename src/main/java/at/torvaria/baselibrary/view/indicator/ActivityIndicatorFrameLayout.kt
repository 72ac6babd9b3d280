/*
 * A FrameLayout that stacks three inflated panels (loading, error and info) and switches which one
 * is visible. Callers drive it through isLoading, isError, isInfo and isDone. Each one resolves an
 * optional string resource, changes panel visibility through switchStateMode, writes the panel's
 * message and notifies an optional OnStateListener. The error and info panels each carry a button
 * whose handler is installed by setUpErrorView or setUpInfoView. The handler receives the matching
 * manager, an inner object that can swap that panel's icon for a progress bar in place or move the
 * whole layout to another state. Margins read from styled attributes are applied to every panel's
 * root.
 */
package at.torvaria.baselibrary.view.indicator

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes

import at.torvaria.baselibrary.R

class ActivityIndicatorFrameLayout : FrameLayout {
    /**
     * Recorded by switchStateMode on every transition; it starts as LOADING although the
     * constructor sets no panel visibility until a state method runs.
     */
    private var _state: StateMode = StateMode.LOADING
    private var loadingView: View
    private lateinit var errorView: View
    private lateinit var infoView: View
    private var errorManager: ErrorManager = ErrorManager()
    private var infoManager: InfoManager = InfoManager()
    /**
     * Read by the error button's click listener and called with errorManager; while it is null,
     * clicks do nothing.
     */
    private var errorButtonIsClicked: ((ErrorManager) -> Unit)? = null
    private var infoButtonIsClicked: ((InfoManager) -> Unit)? = null
    private var stateListener: OnStateListener? = null

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // add error subview
        errorView =
            inflater.inflate(R.layout.view_indicator_activityindicator_error_state, this, false)
        addView(errorView)
        val errorProgressBar =
            errorView.findViewById<ProgressBar>(R.id.progressBar_error) as ProgressBar
        // Progress bars start hidden; only a manager's isLoading shows them.
        errorProgressBar.visibility = View.GONE
        val errorButton = errorView.findViewById<Button>(R.id.button_error) as Button
        // The field is read at click time, so a closure set later by setUpErrorView takes effect
        // without registering the listener again.
        errorButton.setOnClickListener {
            errorButtonIsClicked?.invoke(errorManager)
        }

        // add info subview
        infoView =
            inflater.inflate(R.layout.view_indicator_activityindicator_info_state, this, false)
        addView(infoView)
        val infoProgressBar =
            infoView.findViewById<ProgressBar>(R.id.progressBar_info) as ProgressBar
        infoProgressBar.visibility = View.GONE
        val infoButton = infoView.findViewById<Button>(R.id.button_info) as Button
        infoButton.setOnClickListener {
            infoButtonIsClicked?.invoke(infoManager)
        }

        // add loading subview
        loadingView =
            inflater.inflate(R.layout.view_indicator_activityindicator_loading_state, this, false)
        // One LayoutParams object is built here and assigned to each panel root below.
        val layoutParams: LayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // With a null AttributeSet, as from the one-argument constructor, each margin lookup below
        // falls back to its default of 0.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ActivityIndicatorFrameLayout, 0, 0
        )
        val marginLeft =
            typedArray.getDimensionPixelSize(R.styleable.ActivityIndicatorFrameLayout_activityIndicatorFrameLayout_marginLeft, 0)
        // Only positive margins are applied, and zero or negative values leave the margin at 0;
        // for example, 16dp on a 2.0 density screen gives a leftMargin of 32 px.
        if (marginLeft > 0) {
            layoutParams.leftMargin = marginLeft
        }
        val marginTop =
            typedArray.getDimensionPixelSize(R.styleable.ActivityIndicatorFrameLayout_activityIndicatorFrameLayout_marginTop, 0)
        if (marginTop > 0) {
            layoutParams.topMargin = marginTop
        }
        val marginRight =
            typedArray.getDimensionPixelSize(R.styleable.ActivityIndicatorFrameLayout_activityIndicatorFrameLayout_marginRight, 0)
        if (marginRight > 0) {
            layoutParams.rightMargin = marginRight
        }
        val marginBottom =
            typedArray.getDimensionPixelSize(R.styleable.ActivityIndicatorFrameLayout_activityIndicatorFrameLayout_marginBottom, 0)
        if (marginBottom > 0) {
            layoutParams.bottomMargin = marginBottom
        }
        loadingView.findViewById<LinearLayout>(R.id.linearLayout_loading_root).layoutParams =
            layoutParams
        errorView.findViewById<LinearLayout>(R.id.linearLayout_error_root).layoutParams =
            layoutParams
        infoView.findViewById<LinearLayout>(R.id.linearLayout_error_root).layoutParams =
            layoutParams
        this.addView(loadingView)

    }

    /**
     * Only one listener is held; passing null stops notifications.
     */
    fun setStateListener(listener: OnStateListener?) {
        this.stateListener = listener
    }

    /**
     * Each branch sets all three visibilities, so after any call at most one panel shows, and DONE
     * hides them all. Only LOADING clears the texts of all three panels; the other modes keep
     * whatever text was written earlier.
     */
    private fun switchStateMode(state: StateMode) {
        when (state) {
            StateMode.LOADING -> {
                _state = state
                errorView.visibility = View.GONE
                infoView.visibility = View.GONE
                loadingView.visibility = View.VISIBLE
                errorView.findViewById<TextView>(R.id.textView_error).text = null
                infoView.findViewById<TextView>(R.id.textView_info).text = null
                loadingView.findViewById<TextView>(R.id.textView_loading).text = null

            }
            StateMode.ERROR -> {
                _state = state
                errorView.visibility = View.VISIBLE
                infoView.visibility = View.GONE
                loadingView.visibility = View.GONE
            }
            StateMode.INFO -> {
                _state = state
                errorView.visibility = View.GONE
                infoView.visibility = View.VISIBLE
                loadingView.visibility = View.GONE
            }
            StateMode.DONE -> {
                _state = state
                errorView.visibility = View.GONE
                infoView.visibility = View.GONE
                loadingView.visibility = View.GONE
            }
        }
    }

    /**
     * Options are applied in order, so among several WithErrorButton entries the last one's title
     * and closure win, and an empty call changes nothing. A null closure replaces an earlier
     * handler, so later clicks do nothing.
     */
    fun setUpErrorView(vararg configuration: ErrorConfig) {
        for (option in configuration) {
            when (option) {
                is ErrorConfig.WithErrorButton -> {
                    errorButtonIsClicked = option.closure
                    val errorButton = errorView.findViewById<Button>(R.id.button_error) as Button
                    errorButton.text = option.title
                }
            }
        }
    }

    fun setUpInfoView(vararg configuration: InfoConfig) {
        for (option in configuration) {
            when (option) {
                is InfoConfig.WithInfoButton -> {
                    infoButtonIsClicked = option.closure
                    val infoButton = infoView.findViewById<Button>(R.id.button_info) as Button
                    infoButton.text = option.title
                }
            }
        }
    }

    /**
     * Resolves the resource id to text, or passes null when none is given, and delegates to the
     * private String overload.
     */
    fun isLoading(@StringRes messageId: Int? = null) {
        val message = messageId?.let { context.getString(it) }
        isLoading(message)
    }

    private fun isLoading(message: String? = null) {
        // A null message falls back to the library's loading string.
        val messageText = message ?: context.getString(R.string.loading)
        switchStateMode(StateMode.LOADING)
        // The text is written after switchStateMode, because the LOADING switch clears it; writing
        // it first would erase it.
        val textView = loadingView.findViewById<TextView>(R.id.textView_loading) as TextView
        textView.text = messageText
        stateListener?.onStateLoading()
    }

    fun isDone() {
        switchStateMode(StateMode.DONE)
        stateListener?.onStateDone()
    }

    fun isError(@StringRes messageId: Int? = null) {
        val message = messageId?.let { context.getString(it) }
        isError(message)
    }

    private fun isError(message: String? = null) {
        switchStateMode(StateMode.ERROR)
        // Unlike isLoading, the listener is notified before the message is written. A null message
        // leaves the error text empty, with no default string.
        stateListener?.onStateError()
        val textView = errorView.findViewById<TextView>(R.id.textView_error) as TextView
        textView.text = message
    }

    fun isInfo(@StringRes messageId: Int? = null) {
        val message = messageId?.let { context.getString(it) }
        isInfo(message)
    }

    private fun isInfo(message: String? = null) {
        switchStateMode(StateMode.INFO)
        // Same order as isError: switch, notify, then write the text, which is blank when the
        // message is null.
        stateListener?.onStateInfo()
        val textView = infoView.findViewById<TextView>(R.id.textView_info) as TextView
        textView.text = message
    }

    // managers and configuration types
    inner class ErrorManager {
        /**
         * ErrorManager is handed to the error button's handler, and its methods act on the error
         * panel. isLoading shows the panel's progress bar in place of its icon without changing
         * the layout's state or notifying the listener.
         */
        fun isLoading() {
            errorView.findViewById<ProgressBar>(R.id.progressBar_error).visibility = View.VISIBLE
            errorView.findViewById<ImageView>(R.id.imageView_errorIcon).visibility = View.GONE
        }

        /**
         * The unqualified call resolves to this manager's String overload, not the outer one.
         */
        fun isInfo(@StringRes messageId: Int? = null) {
            val message = messageId?.let { context.getString(it) }
            isInfo(message)
        }

        /**
         * Restores the icon, then moves the whole layout to INFO through the outer method, which
         * fires onStateInfo.
         */
        fun isInfo(message: String? = null) {
            errorView.findViewById<ProgressBar>(R.id.progressBar_error).visibility = View.GONE
            errorView.findViewById<ImageView>(R.id.imageView_errorIcon).visibility = View.VISIBLE
            this@ActivityIndicatorFrameLayout.isInfo(message)
        }

        fun isError(@StringRes messageId: Int? = null) {
            val message = messageId?.let { context.getString(it) }
            isError(message)
        }

        /**
         * Stays in the ERROR state: only the icon and message change, and the listener is not
         * called.
         */
        fun isError(message: String? = null) {
            errorView.findViewById<ProgressBar>(R.id.progressBar_error).visibility = View.GONE
            errorView.findViewById<ImageView>(R.id.imageView_errorIcon).visibility = View.VISIBLE
            val textView = errorView.findViewById<TextView>(R.id.textView_error) as TextView
            textView.text = message
        }

        /**
         * Resets the panel's progress bar and icon before hiding everything, so the error panel
         * shows its icon when it next appears.
         */
        fun isDone() {
            errorView.findViewById<ProgressBar>(R.id.progressBar_error).visibility = View.GONE
            errorView.findViewById<ImageView>(R.id.imageView_errorIcon).visibility = View.VISIBLE
            this@ActivityIndicatorFrameLayout.isDone()
        }
    }

    inner class InfoManager {
        /**
         * InfoManager mirrors ErrorManager for the info panel; isLoading swaps the info icon for
         * its progress bar in place.
         */
        fun isLoading() {
            infoView.findViewById<ProgressBar>(R.id.progressBar_info).visibility = View.VISIBLE
            infoView.findViewById<ImageView>(R.id.imageView_infoIcon).visibility = View.GONE
        }

        fun isInfo(@StringRes messageId: Int? = null) {
            val message = messageId?.let { context.getString(it) }
            isInfo(message)
        }

        /**
         * Updates the info text in place, with no state change or listener call.
         */
        fun isInfo(message: String? = null) {
            infoView.findViewById<ProgressBar>(R.id.progressBar_info).visibility = View.GONE
            infoView.findViewById<ImageView>(R.id.imageView_infoIcon).visibility = View.VISIBLE
            val textView = infoView.findViewById<TextView>(R.id.textView_info) as TextView
            textView.text = message
        }

        fun isError(@StringRes messageId: Int? = null) {
            val message = messageId?.let { context.getString(it) }
            isError(message)
        }

        /**
         * Leaves the info panel for the ERROR state by reusing the outer isError, including its
         * listener call.
         */
        fun isError(message: String? = null) {
            infoView.findViewById<ProgressBar>(R.id.progressBar_info).visibility = View.GONE
            infoView.findViewById<ImageView>(R.id.imageView_infoIcon).visibility = View.VISIBLE
            this@ActivityIndicatorFrameLayout.isError(message)
        }

        fun isDone() {
            infoView.findViewById<ProgressBar>(R.id.progressBar_info).visibility = View.GONE
            infoView.findViewById<ImageView>(R.id.imageView_infoIcon).visibility = View.VISIBLE
            this@ActivityIndicatorFrameLayout.isDone()
        }
    }

    enum class StateMode {
        LOADING,
        ERROR,
        INFO,
        DONE
    }

    /**
     * The sealed class has a single subclass, so the when in setUpErrorView covers every option.
     * The fields are var, but only their values at setup time reach the button text and the
     * handler field, so later changes to a config have no effect.
     */
    sealed class ErrorConfig {
        data class WithErrorButton(
            var title: String,
            var closure: ((errorManager: ErrorManager) -> Unit)? = null
        ) : ErrorConfig()
    }

    sealed class InfoConfig {
        data class WithInfoButton(
            var title: String,
            var closure: ((infoManager: InfoManager) -> Unit)? = null
        ) : InfoConfig()
    }

    /**
     * onStateInfo has an empty default body, so implementers must override only the other three.
     * Each callback fires after the matching visibility switch.
     */
    interface OnStateListener {
        fun onStateInfo() {

        }

        fun onStateLoading()

        fun onStateDone()

        fun onStateError()

    }
}
