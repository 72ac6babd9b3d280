package at.torvaria.baselibrary.dao.util

import com.tickaroo.tikxml.TikXml

import java.util.Date

/**
 * TikXml factory
 */
object TikXmlFactory {
	
	/**
	 * Generate default TikXml object
	 */
	fun create(model: TikXmlModel): TikXml {
		// Unknown XML elements and attributes are skipped instead of failing the parse.
		val builder = TikXml.Builder().exceptionOnUnreadXml(false)
		when (model) {
			// Only RSS registers a Date converter. Other models have no Date mapping.
			TikXmlModel.RSS -> builder.addTypeConverter(Date::class.java, XmlDateConverter())
			else -> {
				// do nothing extra
			}
		}
		return builder.build()
	}
	
}
