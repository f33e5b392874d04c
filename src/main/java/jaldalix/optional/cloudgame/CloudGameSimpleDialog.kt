/*
 * Shows a dialog with a title, a description and up to two buttons, whose content can be set
 * before or after the dialog is created. Each setter stores its value in a field and also updates
 * the matching view if it is already bound. onCreate inflates the layout, binds the views and then
 * replays the stored values through the same setters, so content set earlier is not lost.
 */
package jaldalix.optional.cloudgame

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import jaldalix.plugin.cloudgame.R

class CloudGameSimpleDialog(context: Context) :
    Dialog(context, R.style.Jaldalix_gamecp_cloud_game_simple_dialog) {

    private var title: CharSequence = ""
    private var desc: CharSequence = ""
    /**
     * A button is shown only when both its text and its action are non-null; otherwise it is
     * hidden.
     */
    private var leftButtonText: CharSequence? = null
    private var rightButtonText: CharSequence? = null
    private var leftButtonAction: (() -> Unit)? = null
    private var rightButtonAction: (() -> Unit)? = null

    /**
     * These stay null until onCreate binds them, so setters called earlier only store their
     * values.
     */
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var leftButtonView: TextView? = null
    private var rightButtonView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamecp_cloud_game_simple_dialog)
        bindViews()
        // Must run after bindViews, because the setters write to the bound views.
        setupContent()
    }

    private fun bindViews() {
        titleView = findViewById(R.id.tv_title)
        descView = findViewById(R.id.tv_desc)
        leftButtonView = findViewById(R.id.tv_left_btn)
        rightButtonView = findViewById(R.id.tv_right_btn)
    }

    // Applies content set before the views existed.
    private fun setupContent() {
        setTitleText(title)
        setDesc(desc)
        setRightButton(rightButtonText, rightButtonAction)
        setLeftButton(leftButtonText, leftButtonAction)
    }

    @Suppress("unused")
    fun setTitleText(title: CharSequence) {
        this.title = title
        titleView?.text = title
    }

    fun setDesc(desc: CharSequence) {
        this.desc = desc
        descView?.text = desc
    }

    @Suppress("unused")
    fun setLeftButton(text: CharSequence?, action: (() -> Unit)?) {
        leftButtonText = text
        leftButtonAction = action
        if (text != null && action != null) {
            leftButtonView?.visibility = View.VISIBLE
            leftButtonView?.text = text
            // The listener only runs the action; it does not dismiss the dialog, so the action
            // must do that if needed.
            leftButtonView?.setOnClickListener { action() }
        } else {
            leftButtonView?.visibility = View.GONE
        }
    }

    fun setRightButton(text: CharSequence?, action: (() -> Unit)?) {
        rightButtonText = text
        rightButtonAction = action
        if (text != null && action != null) {
            rightButtonView?.visibility = View.VISIBLE
            rightButtonView?.text = text
            rightButtonView?.setOnClickListener { action() }
        } else {
            rightButtonView?.visibility = View.GONE
        }
    }
}
