/*
 * Builds the desktop window's title, icon, start and exit hooks and main screen. The screen
 * collects two state flows of the shared DeviceManager: it shows the last temperature and disables
 * the start button while polling runs. Pressing the button starts the poll thread, and that
 * thread's writes recompose the screen. appOnStart creates the folder that saved sessions go into,
 * so it must run before any save. appOnExit releases the manager's device, so DeviceService.start
 * must have run first, as device is lateinit.
 */
package com.relsib

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.relsib.common.AppLanguage
import com.relsib.common.UiLanguagePrefs
import com.relsib.hid.DeviceService
import com.relsib.theme.backgroundDark
import com.relsib.theme.backgroundLight

import java.io.File

/** Where monitoring sessions are saved. */
val sessionsDir get() = File(System.getProperty("user.home"), "monitoring-sessions")

fun appTitle() = if (UiLanguagePrefs.language() == AppLanguage.EN) "USB device monitor" else "Монитор USB-прибора"

@Composable
fun appIcon() = painterResource("icon.png")

fun appOnStart() {
    sessionsDir.mkdirs()
}

fun appOnExit() = DeviceService.manager.release()

@Composable
fun App(onThemeChanged: @Composable (Boolean) -> Unit) {
    val isDark = isSystemInDarkTheme()
    // Called on every recomposition with the system's dark-mode flag, so the caller can match its
    // window to the theme.
    onThemeChanged(isDark)
    val colors = if (isDark) darkColors(background = backgroundDark) else lightColors(background = backgroundLight)
    val mgr = DeviceService.manager
    val running by mgr.onlineMonitoringEnabled.collectAsState()
    val reading by mgr.lastReading.collectAsState()
    val lang = UiLanguagePrefs.language()
    MaterialTheme(colors) {
        Surface(color = colors.background) {
            Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                // A null reading, before the first poll, shows the no-data text; a reading of
                // 22.13 shows as "22.13 °C".
                Text(reading?.let { "$it °C" } ?: if (lang == AppLanguage.EN) "No data" else "Нет данных", style = MaterialTheme.typography.h3)
                // Disabled while the flag is true, so this button cannot start a second poll
                // thread.
                Button(mgr::startOnlineMonitoring, enabled = !running) {
                    Text(if (lang == AppLanguage.EN) "Start online monitoring" else "Начать online-мониторинг")
                }
            }
        }
    }
}
