/*
 * Parses a VAST root node into its version, sorted ad pods and error URLs, sharing one error list
 * across all Ad parses.
 */
package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.getNumber
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

class VAST(
    val url: String,
    val version: Double,
    val pods: List<Ad>,
    val errors: List<String>
) {
    companion object {

        fun createFromXml(url: String, xml: Node, allowedAdvertDomains: List<String>): VAST {
            // A missing or unreadable version attribute becomes 0.0.
            val version = xml.atXPath("@version")?.getNumber() ?: 0.0
            val errors = mutableListOf<String>()
            // Error nodes whose text is null are skipped, and the remaining texts are trimmed.
            errors += xml.xpath("Error").mapNotNull { it.text()?.trim() }
            // Ads that parse to null are dropped. The rest are ordered by Ad's own natural
            // ordering.
            val pods = xml.xpath("Ad")
                .mapNotNull { Ad.createFromXml(url, it, errors, allowedAdvertDomains) }
                .sortedBy { it }
            return VAST(
                url = url,
                version = version,
                pods = pods,
                errors = errors
            )
        }
    }
}
