// Stand-in for the kennyc BottomSheet library: a dialog at the bottom of the screen that shows the
// given view, or the given menu as a list under its title. A tap on an item is reported and closes the
// sheet; showing and closing are reported to the listener.
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Each sheet here is an ordinary Dialog pinned to the bottom of the window; none of the library's
 * own sheet styling is applied.
 */
public class BottomSheet extends Dialog {

    private int which = -1;

    private BottomSheet(Context context) {
        super(context);
    }

    /**
     * The library's sheet of apps that can take the intent. This stand-in has none to offer, so it
     * returns null and the caller uses the system chooser.
     */
    public static BottomSheet createShareBottomSheet(Context context, Intent intent, String title, boolean isGrid) {
        return null;
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int menuRes;
        private int titleRes;
        private BottomSheetListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setSheet(int menuRes) {
            this.menuRes = menuRes;
            return this;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet create() {
            final BottomSheet sheet = new BottomSheet(context);
            sheet.setContentView(view != null ? view : menuView(sheet));
            sheet.getWindow().setGravity(Gravity.BOTTOM);
            if (listener != null) {
                sheet.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        listener.onSheetShown(sheet);
                    }
                });
                sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onSheetDismissed(sheet, sheet.which);
                    }
                });
            }
            return sheet;
        }

        public BottomSheet show() {
            BottomSheet sheet = create();
            sheet.show();
            return sheet;
        }

        /**
         * The menu is laid out as plain text rows with 16dp padding. The library's own item
         * layouts and its grid mode are not used, so a caller asking for a grid still gets this
         * list.
         */
        private View menuView(final BottomSheet sheet) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            if (titleRes != 0) {
                TextView title = new TextView(context);
                title.setText(titleRes);
                title.setPadding(padding, padding, padding, padding);
                list.addView(title);
            }
            Menu menu = new PopupMenu(context, new View(context)).getMenu();
            if (menuRes != 0) {
                new MenuInflater(context).inflate(menuRes, menu);
            }
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                if (!item.isVisible()) {
                    continue;
                }
                TextView row = new TextView(context);
                row.setText(item.getTitle());
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                row.setCompoundDrawablePadding(padding);
                row.setPadding(padding, padding, padding, padding);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSheetItemSelected(sheet, item);
                        }
                        sheet.which = item.getItemId();
                        sheet.dismiss();
                    }
                });
                list.addView(row);
            }
            return list;
        }
    }
}
