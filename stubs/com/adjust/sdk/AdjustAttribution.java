// Stand-in for the Adjust attribution SDK: where an install came from.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
}
