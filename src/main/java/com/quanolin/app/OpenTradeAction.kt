package com.quanolin.app

import n5.k_2

internal class OpenTradeAction(
    private val onOpenStock: e5.e_2,
    private val trade: RebalanceTrade
) : e5.a_2 {
    override fun invoke(): Any? {
        val stockName = trade.stockName
        // When k_2.w0 accepts the name, the symbol stands in as the label.
        onOpenStock.invoke(if (k_2.w0(stockName)) trade.stockSymbol else stockName, trade.stockSymbol)
        return q4.o_2.a
    }
}
