package com.cynetor.vnprofile;

/**
 * Which profile features are offered; all on until the app turns some off before Profile.initInstance.
 */
public class ProfileService {

    public boolean hasFB = true;
    public boolean hasFlicker = true;
    public boolean hasInstagram = true;
    public boolean hasTwitter = true;
    public boolean hasLoyalty = true;
}
