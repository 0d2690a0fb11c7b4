/*
 * Defines the throwable VAST error kinds, each carrying a fixed numeric code and message. Because
 * the base extends Throwable, any kind can be thrown and caught as an ErrorTracking and then
 * reported through its code. The codes are grouped by hundreds: 1xx for XML and schema problems,
 * 3xx for wrapper and response problems, 4xx for linear and media file problems, and 9xx for VPAID
 * and undefined errors.
 */
package ru.valvoro.models

/**
 * Literal token of the VAST [ERRORCODE] URL macro.
 */
const val BRACKET = "[ERRORCODE]"

sealed class ErrorTracking : Throwable() {
    /**
     * Each subclass overrides this with a constant, so every instance of one kind reports the same
     * code.
     */
    abstract val code: Int

    class XmlParsingError : ErrorTracking() {
        override val code: Int = 100
        override val message: String = "VAST XML parsing error"
    }

    class VastValidationError : ErrorTracking() {
        override val code: Int = 101
        override val message: String = "VAST schema validation error"
    }

    class RequestErrorOrTimeout : ErrorTracking() {
        override val code: Int = 301
        override val message: String = "VAST redirect timeout reached"
    }

    class WrapperNestingLimitError : ErrorTracking() {
        override val code: Int = 302
        override val message: String = "Wrapper limit reached"
    }

    class EmptyVastError : ErrorTracking() {
        override val code: Int = 303
        override val message: String = "Empty VAST response returned"
    }

    class GeneralLinearError : ErrorTracking() {
        override val code: Int = 400
        override val message: String = "General linear error"
    }

    class MediaFileNotFoundError : ErrorTracking() {
        override val code: Int = 401
        override val message: String = "MediaFile not found"
    }

    class MediaFileRequestTimeoutError : ErrorTracking() {
        override val code: Int = 402
        override val message: String = "Unable to download or timeout of MediaFile URI"
    }

    class UnsupportedMediaFileError : ErrorTracking() {
        override val code: Int = 403
        override val message: String = "VAST response declared unsupported MIME types for all MediaFiles"
    }

    class MediaFilePlayingError : ErrorTracking() {
        override val code: Int = 405
        override val message: String = "MediaFile display error"
    }

    class GeneralVpaidError : ErrorTracking() {
        override val code: Int = 901
        override val message: String = "General VPAID error"
    }

    /**
     * Its code 900 is lower than the VPAID code 901 declared above it, so declaration order does
     * not follow code order.
     */
    class UndefinedVastError : ErrorTracking() {
        override val code: Int = 900
        override val message: String = "Undefined VAST 3 error"
    }
}
