/*
 * Drives the app under Robolectric from a script on standard input. host() starts the app, then
 * reads one step per line and hands each to step(), which maps the first word onto an AppDriver
 * call. After the start and after every step it prints the screen text and saves a numbered
 * picture. A step that throws is printed and the session goes on, so one bad line does not end it.
 */
package com.rentetia.tec.host

import com.rentetia.tec.AppTestRunner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's host (README): starts the app from its launcher under Robolectric (or, when the first
 * step is `open <uri>`, from that link: a cold start), then reads a user's steps from standard input, one a
 * line, and prints what each screen shows (README: the steps).
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun host() {
        val driver = AppDriver()
        // Pictures go to the folder named by the host.pictures system property, or else to
        // target/screens.
        val pictures = File(System.getProperty("host.pictures", "target/screens"))
        var step = 0
        val input = System.`in`.bufferedReader()
        // The first line is read before any launch, so an open step can make the first start; the
        // loop then runs that same open line as an ordinary step.
        var line = input.readLine()?.trim()
        if (line == null || !line.startsWith("open ")) driver.launch()
        fun show() {
            println(driver.screen())
            // The counter starts at 0 for the first screen and "%02d" pads it, so the fifth step
            // gives step-05.png; past 99 the name just grows, as in step-100.png.
            driver.picture(File(pictures, "step-%02d.png".format(step++)))
        }
        show()
        while (line != null) {
            // Blank lines and lines starting with # get no step and no picture; end of input ends
            // the session.
            if (line.isNotEmpty() && !line.startsWith("#")) {
                println("> $line")
                try {
                    step(driver, line)
                } catch (e: Exception) {
                    println("(step failed: $e)")
                }
                show()
            }
            line = input.readLine()?.trim()
        }
    }

    private fun step(driver: AppDriver, line: String) {
        // With limit 3 the words are the verb, a first argument and the whole remainder, so "type
        // email a b" gives "a b" as the text. rest is everything after the first space, for steps
        // whose one argument may hold spaces. A missing word throws, and host() reports that as a
        // failed step.
        val words = line.split(Regex("\\s+"), limit = 3)
        val rest = line.substringAfter(' ', "").trim()
        when (words[0]) {
            "tap" -> driver.tap(rest)
            "longpress" -> driver.longPress(rest)
            "type" -> driver.type(words[1], words.getOrElse(2) { "" })
            "pick" -> driver.pick(words[1], words[2])
            "rate" -> driver.rate(words[1], words[2].toInt())
            "drag" -> words[2].split(' ').let { driver.drag(words[1], it[0].toFloat(), it.getOrNull(1)?.toFloat() ?: 0f) }
            "scroll" -> driver.scrollTo(rest)
            "back" -> driver.back()
            "wait" -> driver.settle(words.getOrNull(1)?.toLongOrNull() ?: 3000)
            "open" -> driver.open(rest)
            // a new start from the launcher: its first screen (the splash) shows
            "launch" -> driver.launch(0)
            "allow" -> driver.answerPermission(true)
            "deny" -> driver.answerPermission(false)
            "image" -> driver.pickImage(File(rest))
            "scan" -> driver.scan(rest)
            "screen" -> {}
            else -> println(STEPS)
        }
    }

    companion object {
        const val STEPS = "steps: tap <id or text> | longpress <id or text> | type <id> <text> | pick <id> <item> | " +
            "rate <id> <stars> | drag <id> <dy dp> [dx dp] | scroll <id or text> | back | wait [ms] | open <uri> | " +
            "launch | allow | deny | image <file> | scan <text> | screen"
    }
}
