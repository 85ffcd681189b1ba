package events;

/**
 * Posted by the preview view when its video starts playing.
 */
public class PreviewStartPlayEvent {
}
