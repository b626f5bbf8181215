/*
 * Status item for ListAddViewModel's LiveData: 0 when inserted, -1 otherwise.
 */
package vic.tools.random.pick.contain.mvvm.viewmodel.listAdd

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ListAddViewResultItem(val status: Int?):Serializable
