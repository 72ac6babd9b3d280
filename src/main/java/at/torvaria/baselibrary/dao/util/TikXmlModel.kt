package at.torvaria.baselibrary.dao.util

/** Enumeration for the TikXml model type to generate */
enum class TikXmlModel {
    OTHER,
    /**
     * RSS makes TikXmlFactory register XmlDateConverter for Date fields.
     */
    RSS
}
