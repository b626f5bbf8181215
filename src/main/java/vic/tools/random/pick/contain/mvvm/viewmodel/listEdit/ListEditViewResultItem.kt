/*
 * Status item for ListEditViewModel's LiveData: 0 when updated, -1 otherwise.
 */
package vic.tools.random.pick.contain.mvvm.viewmodel.listEdit

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ListEditViewResultItem(val status: Int?): Serializable
