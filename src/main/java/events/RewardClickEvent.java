package events;

/**
 * Posted when the user asks the reward dialog for an ad, before the ad opens.
 */
public class RewardClickEvent {
}
