// Stand-in for the StartApp ad SDK, which no registry serves here: an ad that is never filled.
package com.startapp.sdk.adsbase;

public class Ad {
}
