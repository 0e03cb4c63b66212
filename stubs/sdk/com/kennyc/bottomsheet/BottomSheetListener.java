// Stand-in for the kennyc BottomSheet library's BottomSheetListener.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    void onSheetShown(BottomSheet bottomSheet);

    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item);

    /** which is the id of the item that closed the sheet, or -1 when none did. */
    void onSheetDismissed(BottomSheet bottomSheet, int which);
}
