package event;

/**
 * Posted on the default EventBus when the path-failure dialog has closed.
 */
public class PathFailDismissedEvent
{
}
