/*
 * Holds one ringtone entry with a fixed name and path; the checked flag is the only field that can
 * change after construction.
 */
package com.elsalia.asatpms.feature.settings.ringtone;

public class RingtoneItem {
    private String name;
    private String path;
    private boolean checked;

    public RingtoneItem(String name, String path, boolean checked) {
        this.name = name;
        this.path = path;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
