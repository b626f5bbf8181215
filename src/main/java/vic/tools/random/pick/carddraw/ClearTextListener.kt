/*
 * Click listener that empties the text of the given field and does nothing when the field is null.
 */
package vic.tools.random.pick.carddraw

import android.view.View
import android.widget.EditText

class ClearTextListener(private val editText: EditText?): View.OnClickListener{
    override fun onClick(v: View?) {
        editText?.text?.clear()
    }
}
