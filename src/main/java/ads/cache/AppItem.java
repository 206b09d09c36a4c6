/*
 * Serializable bean for one promoted app as getAllApps builds it; its image, URL and name stay
 * null until set.
 */
package ads.cache;

import java.io.Serializable;

public class AppItem implements Serializable {
    String appImage;
    String appUrl;
    String appName;

    public String getAppImage() {
        return appImage;
    }

    public void setAppsId(Integer appsId) {
    }

    /**
     * Stores the value unchanged; getAllApps trims it before passing it here.
     */
    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
