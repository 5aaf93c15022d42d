package check.misc

/**
 * Posted on EventBus when a value is picked for a quotes property: its name and id, and the
 * property's row position.
 */
class PropertySelectedEvent(val selectedValue: String, val selectedPpvId: Int, val checkPosition: Int)
