package com.quanolin.app

internal class OpenTradeAction(
    private val onOpenStock: (String, String) -> Unit,
    private val trade: RebalanceTrade
) : () -> Unit {
    override fun invoke() {
        val stockName = trade.stockName
        // When the name is blank, the symbol stands in as the label.
        onOpenStock.invoke(if (stockName.isBlank()) trade.stockSymbol else stockName, trade.stockSymbol)
    }
}
