/*
 * Runs MainActivity under Robolectric with native graphics against the backend rule and waits for
 * Compose to go idle. It prints every text in the unmerged semantics tree, depth first, then draws
 * the window's decor view into a bitmap and saves it as a PNG. A failed screenshot only prints a
 * message.
 */
package com.quanolin.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start command (see README): starts the backend stand-in, opens MainActivity against it
 * under Robolectric, prints the text the first screen shows and saves a screenshot to
 * target/app-start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule(order = 0)
    val backend = StandInBackend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        val root = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()
        println("== QuanoLin: text on the first screen ==")
        printTexts(root)
        scenario.onActivity { activity ->
            runCatching {
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target").mkdirs()
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: target/app-start.png")
            }.onFailure { println("no screenshot: ${it.message}") }
        }
    }

    /**
     * Prints a node's own texts before recursing into its children, so the output follows tree
     * order from top to bottom.
     */
    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.children.forEach(::printTexts)
    }
}
