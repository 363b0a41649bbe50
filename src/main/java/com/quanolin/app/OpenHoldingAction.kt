package com.quanolin.app

import n5.k_2

internal class OpenHoldingAction(
    private val onOpenStock: e5.e_2,
    private val holding: Holding
) : e5.a_2 {
    override fun invoke(): Any? {
        val stockName = holding.stockName
        // When k_2.w0 accepts the name, the symbol stands in as the label.
        onOpenStock.invoke(if (k_2.w0(stockName)) holding.stockSymbol else stockName, holding.stockSymbol)
        return q4.o_2.a
    }
}
