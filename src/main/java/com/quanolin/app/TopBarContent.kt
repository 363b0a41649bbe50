/*
 * Draws the shared top bar for secondary screens. It picks a title and an optional subtitle from
 * the current screen and the selection state, and sends the back action through goBack with the
 * profile and the start screen.
 */
package com.quanolin.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

@Composable
internal fun TopBarContent(
  screen: Screen,
  navController: NavHostController,
  selectedCubeName: MutableState<String?>,
  selectedSymbol: MutableState<String>,
  selectedCompareSymbols: MutableState<List<String>>,
  profile: MutableState<XueqiuProfile?>,
  startScreen: Screen
) {
  // Non-secondary screens and StockDetail return here without drawing any bar.
  if (!isSecondaryAppScreen(screen) || screen == Screen.StockDetail) return
  AppTopBar(
    title =
      when (screen) {
        // A null or blank cube name falls back to the fixed default title.
        Screen.Detail -> selectedCubeName.value.orEmpty().ifBlank { "组合详情" }
        Screen.StockDetail -> "股票详情"
        Screen.StockCompare -> "股票对比"
        Screen.TagSettings -> "标签设置"
        Screen.WatchlistFilter -> "筛选"
        Screen.WatchlistSearch -> "搜索股票"
        Screen.AccountConnection -> "雪球账号与同步"
        Screen.Settings -> "设置"
        else -> "关于"
      },
    subtitle =
      when (screen) {
        // A blank or missing symbol becomes null, so no subtitle is passed.
        Screen.Detail -> selectedSymbol.value.orEmpty().ifBlank { null }
        // The count is the list size as stored. For example, three selected symbols give "3只股票".
        Screen.StockCompare -> "${selectedCompareSymbols.value.size}只股票"
        else -> null
      },
    onBack = { goBack(navController, screen, profile, startScreen) }
  )
}
