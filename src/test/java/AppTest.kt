/*
 * Checks the colour conversion, the locale-driven language choice, that the screen reports its
 * theme, and that stopping monitoring writes a CSV only when asked. The monitoring test can
 * redirect user.home because sessionsDir reads it on each use.
 */
import androidx.compose.ui.ImageComposeScene

import com.relsib.App
import com.relsib.appOnStart
import com.relsib.common.AppLanguage
import com.relsib.common.UiLanguagePrefs
import com.relsib.hid.DeviceService
import com.relsib.sessionsDir
import com.relsib.theme.backgroundLight

import java.util.Locale

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull

class AppTest {
    @Test
    fun themeColoursBecomeAwtColours() {
        assertEquals(0xFFF0F0F0.toInt(), backgroundLight.toAwtColor().rgb)
    }

    @Test
    fun languageFollowsSystemLocale() {
        Locale.setDefault(Locale("ru"))
        assertEquals(AppLanguage.RU, UiLanguagePrefs.language())
        Locale.setDefault(Locale.ENGLISH)
        assertEquals(AppLanguage.EN, UiLanguagePrefs.language())
    }

    @Test
    fun appReportsItsTheme() {
        var isDark: Boolean? = null
        ImageComposeScene(9, 9, content = { App { isDark = it } }).render()
        assertNotNull(isDark)
    }

    @Test
    fun stopWritesTheSessionOnlyWhenSaved() {
        System.setProperty("user.home", "target/home")
        appOnStart()
        DeviceService.start()
        val mgr = DeviceService.manager
        // Names already present are set aside, so the new CSV is the single added name.
        val before = sessionsDir.list()!!.toSet()
        for (save in listOf(false, true)) {
            mgr.startOnlineMonitoring()
            Thread.sleep(1500)
            // Saving with skipReload keeps the switched-off device, so isOn is false; not saving
            // reloads a device that is on.
            mgr.stopOnlineMonitoring(saveSession = save, skipReload = save)
            assertFalse(mgr.onlineMonitoringEnabled.value)
            assertEquals(!save, mgr.device.isOn)
        }
        val csv = sessionsDir.resolve((sessionsDir.list()!!.toSet() - before).single()).readLines()
        // A 1.5 s sleep gives reads at 0 s and 1 s, and stopping waits for the loop to end, so the
        // file has two lines.
        assertEquals(2, csv.size)
        assertEquals("${mgr.lastReading.value}", csv.last().substringAfter(';'))
    }
}
