/*
 * Pairs each appearance kind with a string key and an integer code, and offers a lookup from the
 * key back to the kind.
 */
package at.torvaria.baselibrary.dao.model

object RenderTypeDescription {
    enum class Appearance(val value: String, val code: Int) {
        KEY_VALUE_LINK("key_val_link", 0),
        KEY_VALUE_TEXT("key_val_text", 1),
        KEY_VALUE_MAIL("key_val_mail", 2),
        KEY_VALUE_TEL("key_val_tel", 3),
        FORMATTED_TEXT_BOX_CONTENT_BY_RESOURCE("formatted_text_box_content_by_resouce", 4),
        YOUTUBE_EMBED("youtube_embed", 5);

        companion object {
            /**
             * Searches all constants in order and matches the key exactly, so "key_val_tel" gives
             * KEY_VALUE_TEL, while an unknown key or different letter case gives null.
             */
            fun valueOfByKey(value: String): Appearance? {
                return values().find { it.value == value }
            }
        }

    }
}
