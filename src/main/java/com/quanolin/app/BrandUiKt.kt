/*
 * Draws the brand lockup as a row: the launcher foreground image centred on a 52dp brand-coloured
 * circle, then the wordmark image, spaced 10dp apart and vertically centred. The wordmark is
 * tinted white under the dark neutral palette and drawn untinted otherwise.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.foundation.Image
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.CircleShape

@Composable
fun QuanoLinBrandLockup(
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // This is read from the composition local, so the tint follows whichever neutral palette the
    // enclosing theme provides.
    val dark = LocalAppNeutralPalette.current.dark
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(52.dp).background(BrandPrimary, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painterResource(R.drawable.ic_launcher_foreground),
                contentDescription = null,
                modifier = Modifier.size(52.dp),
            )
        }
        // Only the wordmark carries a content description, and the icon has none, so screen
        // readers announce the brand once.
        Image(
            painterResource(R.drawable.quanolin_brand_wordmark),
            contentDescription = "雪屋",
            modifier = Modifier.size(81.dp, 38.25.dp),
            colorFilter = if (dark) ColorFilter.tint(Color.White) else null,
        )
    }
}
