/*
 * Stand-in for the old AdMob SDK's ad request, an ad service that is not rebuilt: it asks for
 * nothing over the network.
 */
package com.google.ads;

/**
 * Holds no settings, unlike the SDK's request, which carries targeting and test options.
 */
public class AdRequest {
}
