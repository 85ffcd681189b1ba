package events;

/**
 * Posted on the EventBus to open or close the main screen's drawer.
 */
public class OpenMenuEvent {
}
