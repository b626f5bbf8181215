package vic.tools.random.pick.contain.mvvm.model.room

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Room row for one saved list; id 0 lets Room assign the key on insert.
 */
@Keep
@Entity(tableName = "list_data")
data class ListData(
        var keyName: String,
        var listContain: String,
        val isUpdate: Boolean,
        var updateTime: Long,
        val createTime: Long,
        @PrimaryKey(autoGenerate = true)
        var id: Int = 0
): Serializable
