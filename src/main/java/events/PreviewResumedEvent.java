package events;

/**
 * Posted each time the video preview comes to the front.
 */
public class PreviewResumedEvent {
}
