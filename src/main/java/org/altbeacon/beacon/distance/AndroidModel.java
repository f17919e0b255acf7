package org.altbeacon.beacon.distance;

import android.os.Build;

import org.altbeacon.beacon.logging.LogManager;

/**
 * a simple value object holding manufacturer, model, build ID and OS version
 * of an Android device
 */
public class AndroidModel {
    String version;
    String buildId;
    String model;
    String manufacturer;

    /**
     * instantiates a new AndroidModel
     */
    public AndroidModel(String version, String buildId, String model, String manufacturer) {
        this.version = version;
        this.buildId = buildId;
        this.model = model;
        this.manufacturer = manufacturer;
    }

    /**
     * Reads android.os.Build to return an AndroidModel object for the current device this
     * code is running on.
     */
    public static AndroidModel forThisDevice() {
        return new AndroidModel(Build.VERSION.RELEASE,
                Build.ID,
                Build.MODEL,
                Build.MANUFACTURER);
    }

    public String getBuildNumber() {
        return buildId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns a score expressing how well another AndroidModel object matches this one
     * @return a score of 0 if no match, up to 4 to express the quality of the match
     */
    public int matchScore(AndroidModel otherAndroidModel) {
        // The fields are compared in order, and each step counts only if every earlier one
        // matched. For example, a score of 2 means manufacturer and model matched but the build ID
        // did not.
        int score = 0;
        // Manufacturer is compared ignoring case and the other fields exactly. This object's
        // fields must be non-null.
        if (manufacturer.equalsIgnoreCase(otherAndroidModel.manufacturer)) {
            score++;
        }
        if (score == 1 && model.equals(otherAndroidModel.model)) {
            score++;
        }
        if (score == 2 && buildId.equals(otherAndroidModel.buildId)) {
            score++;
        }
        if (score == 3 && version.equals(otherAndroidModel.version)) {
            score++;
        }
        LogManager.d("AndroidModel", "Score is %s for %s compared to %s", score, this.toString(), otherAndroidModel);
        return score;
    }
    @Override
    public String toString() {
        // Semicolon-separated in the order manufacturer, model, build ID, version.
        return manufacturer
                + ";" + model
                + ";" + buildId
                + ";" + version;
    }
}
