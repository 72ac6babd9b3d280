/*
 * Mandator settings: two feature flags, predefined comment texts and an optional icon config, each
 * with a default.
 */
package at.torvaria.baselibrary.dao.model.mandator

import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig

data class Mandator(
    val protocolCollectionEnabled: Boolean = false,
    val iOSEnabled: Boolean = false,
    val predefinedComments: List<String> = arrayListOf(),
    val svgIconConfig: SvgIconConfig? = null
)
