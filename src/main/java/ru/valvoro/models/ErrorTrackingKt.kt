@file:JvmName("ErrorTrackingKt")

package ru.valvoro.models

/**
 * Placeholder in error URLs that an ErrorTracking code is meant to fill.
 */
const val BRACKET = "[ERRORCODE]"
