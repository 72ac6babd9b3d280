package at.torvaria.baselibrary.dao.model

/**
 * Image is the fallback whenever JSON gives no usable type.
 */
enum class MediumType {
    Image,      // Default Bild  oder auch jpg, png
    Attachment  // Jede andere Datei zB pdf etc
}
