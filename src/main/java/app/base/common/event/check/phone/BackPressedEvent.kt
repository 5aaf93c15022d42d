package app.base.common.event.check.phone

/**
 * Posted on the default EventBus when the user backs out of a camera check without answering.
 */
class BackPressedEvent
