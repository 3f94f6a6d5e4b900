// Stand-in for the ticket account SDK's AmgrConfig (not served by any registry): the look and options the host sets.
package com.dranotix.amgr.sdk.app;

public class AmgrConfig {
    private int primaryColor;
    private int launchBackground;
    private int headerTextColor;
    private boolean showNavigation;
    private boolean showAccountLink;
    private boolean verboseMode;
    private String teamName;
    private ExperienceConfigWrapper experienceConfigWrapper;
    private boolean useLocalData;

    public void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public void setLaunchBackground(int drawableRes) {
        launchBackground = drawableRes;
    }

    public void setHeaderTextColor(int colorRes) {
        headerTextColor = colorRes;
    }

    public void setShowNavigation(boolean show) {
        showNavigation = show;
    }

    public void setShowAccountLink(boolean show) {
        showAccountLink = show;
    }

    public void setVerboseMode(boolean verbose) {
        verboseMode = verbose;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setExperienceConfigWrapper(ExperienceConfigWrapper wrapper) {
        experienceConfigWrapper = wrapper;
    }

    public boolean getUseLocalData() {
        return useLocalData;
    }
}
