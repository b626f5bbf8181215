package vic.tools.random.pick.util

/**
 * Both methods ignore their arguments, yet callers still build the message strings.
 */
open class LogHelper {
    
    companion object Logger {

        // No-op: messages are discarded.
        fun info(tag: String, str: String) {
        }
        
        // No-op: messages are discarded.
        fun debug(tag: String, str: String) {
        }

        // No-op: messages are discarded.
        fun error(tag: String, str: String) {
        }

        // No-op: messages are discarded.
        fun log(tag: String, str: String) {
        }
    }
}
