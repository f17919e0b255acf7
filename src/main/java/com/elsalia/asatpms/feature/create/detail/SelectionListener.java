/*
 * Callback that receives a part type and the numbers currently checked for it.
 */
package com.elsalia.asatpms.feature.create.detail;

import java.util.List;

public interface SelectionListener {

    void onSelectionChanged(int type, List<Integer> selectedNumbers);
}
