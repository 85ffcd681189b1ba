package events;

/**
 * Asks an open preview to close.
 */
public class FinishEvent {
}
