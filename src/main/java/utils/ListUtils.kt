package utils

/** List helpers of the DAP formula code. */
object ListUtils {

    /** A new list with the same elements, so the copy can be changed without touching the original. */
    @JvmStatic
    fun <T> cloneList(list: List<T>): ArrayList<T> = ArrayList(list)
}
