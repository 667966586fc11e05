// Hand-written stand-in for what the removed kotlin-android-extensions plugin generated
// for res/layout/popupwindow_sticky_color_selector.xml: one property per view id that design StickyColorSelectorDialog uses, on Dialog.
package kotlinx.android.synthetic.main.popupwindow_sticky_color_selector

import android.app.Dialog
import com.elrebex.base.ui.widget.EditEffectColorSelectorView
import com.elrebex.design.R

val Dialog.selectorView: EditEffectColorSelectorView get() = findViewById<EditEffectColorSelectorView>(R.id.selectorView)!!
