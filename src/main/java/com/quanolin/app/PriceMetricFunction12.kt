/*
 * Wraps formatPriceMetric as a function object that turns a Double into text.
 */
package com.quanolin.app

internal object PriceMetricFunction12 : (Double) -> String {
    override fun invoke(value: Double): String = formatPriceMetric(value)
}
