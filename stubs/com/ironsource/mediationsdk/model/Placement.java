/*
 * Stand-in for the IronSource SDK's ad placement (see IronSource in this stand-in). The stand-in
 * never rewards, so no placement is ever handed to a listener.
 */
package com.ironsource.mediationsdk.model;

/**
 * Has no getters, unlike the SDK's.
 */
public class Placement {
}
