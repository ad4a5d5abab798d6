/*
 * Stand-in for the USB HID logger, which is not on this machine: it computes a temperature that
 * drifts around 22 °C instead of asking the device over USB.
 */
package com.relsib.hid

import kotlin.random.Random

class HidDevice {
    var isOn = true
        private set
    private var temperature = 22.0

    fun readTemperature(): Double {
        check(isOn) { "device is off" }
        temperature += Random.nextDouble(-0.2, 0.2)
        return Math.round(temperature * 100) / 100.0
    }

    fun switchOff() {
        isOn = false
    }

    fun release() {}
}
