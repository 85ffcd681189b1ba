package events;

/**
 * Asks the screens to open the purchase offer.
 */
public class GoBuyEvent {
}
