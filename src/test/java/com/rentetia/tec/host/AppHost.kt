package com.rentetia.tec.host

import com.rentetia.tec.AppTestRunner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's host (README): starts the app from its launcher under Robolectric, then reads a user's
 * steps from standard input, one a line, and prints what each screen shows:
 *   tap <view id or text>   type <view id> <text>   back   wait [ms]   screen
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun host() {
        val driver = AppDriver()
        val pictures = File(System.getProperty("host.pictures", "target/screens"))
        var step = 0
        driver.launch()
        fun show() {
            println(driver.screen())
            driver.picture(File(pictures, "step-%02d.png".format(step++)))
        }
        show()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val words = line.split(Regex("\\s+"), limit = 3)
            try {
                when (words[0]) {
                    "tap" -> driver.tap(line.substringAfter(' ').trim())
                    "type" -> driver.type(words[1], words.getOrElse(2) { "" })
                    "back" -> driver.back()
                    "wait" -> driver.settle(words.getOrNull(1)?.toLongOrNull() ?: 3000)
                    "screen" -> {}
                    else -> println("steps: tap <id or text> | type <id> <text> | back | wait [ms] | screen")
                }
            } catch (e: Exception) {
                println("(step failed: $e)")
            }
            show()
        }
    }
}
