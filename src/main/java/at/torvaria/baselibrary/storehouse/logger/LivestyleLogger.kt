/*
 * Keeps an ordered list of event strings. printEvent joins them, for example "(a,b)", or "()" when
 * empty.
 */
package at.torvaria.baselibrary.storehouse.logger

class LivestyleLogger {

	private val events = mutableListOf<String>()

	fun add(event: String) {
		events.add(event);
	}

	fun reset() {
		events.clear();
	}

	fun printEvent(): String {
		return "(${events.joinToString(",")})"
	}

}
