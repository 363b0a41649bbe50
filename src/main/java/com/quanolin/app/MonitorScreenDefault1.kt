/*
 * A function that ignores its argument and always returns null.
 */
package com.quanolin.app

object MonitorScreenDefault1 : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
