/*
 * Window background colours for the dark and light themes.
 */
package com.relsib.theme

import androidx.compose.ui.graphics.Color

val backgroundDark = Color(0xFF202020)
val backgroundLight = Color(0xFFF0F0F0)
