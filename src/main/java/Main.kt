/*
 * Launches the desktop application: it runs the start-up hook, starts the device service and opens
 * a maximized window whose background follows the app's dark or light theme. A close request goes
 * to onClose. If online monitoring is on, onClose asks the user to cancel, only stop polling, or
 * save the session and switch the device off, and then runs the exit hook and quits. A guard flag
 * stops overlapping close requests from opening the dialog twice.
 */
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import com.relsib.App
import com.relsib.appIcon
import com.relsib.appOnExit
import com.relsib.appOnStart
import com.relsib.appTitle
import com.relsib.common.AppLanguage
import com.relsib.common.UiLanguagePrefs
import com.relsib.hid.DeviceService
import com.relsib.theme.backgroundDark
import com.relsib.theme.backgroundLight

import java.awt.Color
import java.awt.Dimension
import java.util.concurrent.atomic.AtomicBoolean

import javax.swing.JOptionPane

/**
 * Assigned inside the window content. ThemeChanged reads it, and onClose checks isInitialized
 * before using it as the dialog owner.
 */
lateinit var appWindow: ComposeWindow

/** Защита от повторного вызова закрытия. */
private val closeInProgress = AtomicBoolean(false)

fun main() =
    application {
        val windowState = rememberWindowState(
            placement = WindowPlacement.Maximized,
            isMinimized = false,
            position = WindowPosition(Alignment.Center),
            width = 1200.dp,
            height = 800.dp,
        )

        appOnStart()
        DeviceService.start()

        Window(
            onCloseRequest = ::onClose,
            state = windowState,
            title = appTitle(),
            icon = appIcon(),
        ) {
            // Limits shrinking to 1024x768, below the 1200x800 size in the window state.
            window.minimumSize = Dimension(1024, 768)
            appWindow = window

            // App reports the theme as a Boolean, and each report repaints the AWT window
            // background to match.
            App { ThemeChanged(it) }
        }
    }

@Composable
private fun ThemeChanged(isDark: Boolean) {
    val backgroundColor = if (isDark) backgroundDark else backgroundLight
    appWindow.background = backgroundColor.toAwtColor()
}

private fun ApplicationScope.onClose() {
    // Only the first caller flips the flag; later calls return at once until a cancelled dialog
    // clears it.
    if (!closeInProgress.compareAndSet(false, true)) return
    val mgr = DeviceService.manager
    if (mgr.onlineMonitoringEnabled.value) {
        val lang = UiLanguagePrefs.language()
        val title = if (lang == AppLanguage.EN) "Online monitoring is active" else "Активен online-мониторинг"
        val message = if (lang == AppLanguage.EN) {
            "The device may still be recording. Choose what to do before closing the application."
        } else {
            "Прибор может продолжать запись. Выберите действие перед закрытием программы."
        }
        val optCancel = if (lang == AppLanguage.EN) "Cancel" else "Отмена"
        val optKeep = if (lang == AppLanguage.EN) "Stop polling only (device keeps logging)" else "Только остановить опрос (запись на приборе продолжится)"
        val optSave = if (lang == AppLanguage.EN) "Save session and switch device OFF" else "Записать сессию и выключить прибор"
        // Options are indexed 0 Cancel, 1 stop polling, 2 save and switch off, and Cancel is
        // preselected.
        val choice = JOptionPane.showOptionDialog(
            if (::appWindow.isInitialized) appWindow else null,
            message,
            title,
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            arrayOf(optCancel, optKeep, optSave),
            optCancel
        )
        when (choice) {
            // YES_OPTION is 0, the Cancel index, and CLOSED_OPTION means the dialog was dismissed.
            // Both clear the flag so closing can be tried again.
            JOptionPane.YES_OPTION, JOptionPane.CLOSED_OPTION -> {
                closeInProgress.set(false)
                return
            }
            1 -> mgr.stopOnlineMonitoring(saveSession = false)
            2 -> mgr.stopOnlineMonitoring(saveSession = true, skipReload = true)
            else -> {
                closeInProgress.set(false)
                return
            }
        }
    }
    // Reached when monitoring is off, or after choice 1 or 2 has stopped it.
    appOnExit()
    exitApplication()
}

/**
 * Scales each channel from 0..1 to 0..255 and clamps it, so red 0.5 becomes (127.5).toInt() = 127.
 */
fun androidx.compose.ui.graphics.Color.toAwtColor(): Color =
    Color(
        (red * 255).toInt().coerceIn(0, 255),
        (green * 255).toInt().coerceIn(0, 255),
        (blue * 255).toInt().coerceIn(0, 255),
        (alpha * 255).toInt().coerceIn(0, 255),
    )
