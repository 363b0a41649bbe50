package com.quanolin.app

internal class OpenHoldingAction(
    private val onOpenStock: (String, String) -> Unit,
    private val holding: Holding
) : () -> Unit {
    override fun invoke() {
        val stockName = holding.stockName
        // When the name is blank, the symbol stands in as the label.
        onOpenStock.invoke(if (stockName.isBlank()) holding.stockSymbol else stockName, holding.stockSymbol)
    }
}
