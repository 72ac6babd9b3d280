/*
 * Declares six fixed constants; this code gives them no values or behaviour.
 */
package at.torvaria.viaclaudiaaugustaapp.dao.util

enum class IntentParameters {
    CatId, ResId, MarkerLocationLat, MarkerLocationLng, ObjectTypeId, HtmlContent;
}
