/*
 * Holds the one DeviceManager shared by the screen, the exit hook and the tests, and runs online
 * monitoring on a background thread. DeviceService.start must set the device before any other
 * call. Starting clears the session and loops while the flag holds, adding one line per second.
 * Stopping clears the flag, waits for the thread, then may write the session as CSV and reopen the
 * device.
 */
package com.relsib.hid

import com.relsib.sessionsDir

import kotlinx.coroutines.flow.MutableStateFlow

import java.io.File
import java.time.LocalDateTime

import kotlin.concurrent.thread

/** Opens the device as the program starts. */
object DeviceService {
    val manager = DeviceManager()

    fun start() {
        manager.device = HidDevice()
    }
}

/** Online monitoring: polls the device once a second and keeps the session's readings. */
class DeviceManager {
    lateinit var device: HidDevice
    private var polling: Thread? = null
    private val session = mutableListOf<String>()
    val onlineMonitoringEnabled = MutableStateFlow(false)
    val lastReading = MutableStateFlow<Double?>(null)

    fun startOnlineMonitoring() {
        session.clear()
        onlineMonitoringEnabled.value = true
        polling = thread {
            while (onlineMonitoringEnabled.value) {
                val value = device.readTemperature()
                // withNano(0) drops fractions of a second, so each line is the time to the second,
                // a semicolon, then the value.
                session += "${LocalDateTime.now().withNano(0)};$value\n"
                lastReading.value = value
                Thread.sleep(1000)
            }
        }
    }

    /**
     * When saving, the device is switched off, and it stays off only if skipReload is true;
     * otherwise a fresh HidDevice replaces it.
     */
    fun stopOnlineMonitoring(saveSession: Boolean, skipReload: Boolean = false) {
        onlineMonitoringEnabled.value = false
        // Waits for the poll in progress, at most a second.
        polling?.join()
        if (saveSession) {
            File(sessionsDir, "session-${System.currentTimeMillis()}.csv")
                .writeText(session.joinToString(""))
            device.switchOff()
        }
        // Opened again, so that monitoring can start anew.
        if (!skipReload) {
            device.release()
            device = HidDevice()
        }
    }

    fun release() = device.release()
}
