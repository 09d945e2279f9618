// Stand-in for jayfang's DropDownMenu (library not served): a bar of menu titles, one per column; touching a title drops
// a list of that column's choices (a PopupWindow) under the bar. Picking a row sets the title to it, closes the list and
// tells the OnMenuSelectedListener (list view, row, column).
package com.jayfang.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropDownMenu extends LinearLayout {

    private static final String TAG = "DropDownMenu";

    private final List<TextView> titles = new ArrayList<>();
    private int[] selectedRows = new int[0];
    private int showCount = 5;
    private boolean showCheck;
    private int menuTitleTextSize = 14;
    private int menuTitleTextColor = Color.BLACK;
    private int menuListTextSize = 14;
    private int menuListTextColor = Color.BLACK;
    private int menuBackColor = Color.WHITE;
    private int menuPressedBackColor = Color.WHITE;
    private int menuPressedTitleTextColor = Color.BLACK;
    private int upArrow;
    private int downArrow;
    private boolean showDivider = true;
    private int arrowMarginTitle;
    private boolean isDebug;
    private String[] defaultMenuTitle = new String[0];
    private List<String[]> menuItems = new ArrayList<>();
    private OnMenuSelectedListener menuSelectedListener;
    private PopupWindow popupWindow;
    private int openColumn = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setMenuCount(int menuCount) {
        selectedRows = new int[menuCount];
        Arrays.fill(selectedRows, -1);
        removeAllViews();
        titles.clear();
        for (int i = 0; i < menuCount; i++) {
            final int column = i;
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(column);
                }
            });
            addView(title, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            titles.add(title);
        }
        refreshTitles();
    }

    /** The most rows the dropped list shows at once (it scrolls for more). */
    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    /** Whether the dropped list marks the row picked last. */
    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setMenuTitleTextSize(int menuTitleTextSize) {
        this.menuTitleTextSize = menuTitleTextSize;
        refreshTitles();
    }

    public void setMenuTitleTextColor(int menuTitleTextColor) {
        this.menuTitleTextColor = menuTitleTextColor;
        refreshTitles();
    }

    public void setMenuListTextSize(int menuListTextSize) {
        this.menuListTextSize = menuListTextSize;
    }

    public void setMenuListTextColor(int menuListTextColor) {
        this.menuListTextColor = menuListTextColor;
    }

    public void setMenuBackColor(int menuBackColor) {
        this.menuBackColor = menuBackColor;
        refreshTitles();
    }

    /** Background of the title whose list is open. */
    public void setMenuPressedBackColor(int menuPressedBackColor) {
        this.menuPressedBackColor = menuPressedBackColor;
        refreshTitles();
    }

    /** Text colour of the title whose list is open. */
    public void setMenuPressedTitleTextColor(int menuPressedTitleTextColor) {
        this.menuPressedTitleTextColor = menuPressedTitleTextColor;
        refreshTitles();
    }

    /** Arrow drawable beside the title whose list is open. */
    public void setUpArrow(int upArrow) {
        this.upArrow = upArrow;
        refreshTitles();
    }

    /** Arrow drawable beside a closed title. */
    public void setDownArrow(int downArrow) {
        this.downArrow = downArrow;
        refreshTitles();
    }

    /** Whether the dropped list draws dividers between rows. */
    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /** Space between a title's text and its arrow, in pixels. */
    public void setArrowMarginTitle(int arrowMarginTitle) {
        this.arrowMarginTitle = arrowMarginTitle;
        refreshTitles();
    }

    public void setMenuSelectedListener(OnMenuSelectedListener menuSelectedListener) {
        this.menuSelectedListener = menuSelectedListener;
    }

    /** Titles shown until a row of the column is picked. */
    public void setDefaultMenuTitle(String[] defaultMenuTitle) {
        this.defaultMenuTitle = defaultMenuTitle;
        refreshTitles();
    }

    /** Logs each pick when true. */
    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /** The choices of each column, in column order. */
    public void setMenuItems(List<String[]> menuItems) {
        this.menuItems = menuItems;
        for (int column = 0; column < selectedRows.length; column++) {
            if (column >= menuItems.size() || selectedRows[column] >= menuItems.get(column).length) {
                selectedRows[column] = -1;
            }
        }
        refreshTitles();
    }

    private void refreshTitles() {
        for (int column = 0; column < titles.size(); column++) {
            TextView title = titles.get(column);
            boolean open = column == openColumn;
            int row = selectedRows[column];
            if (row >= 0) {
                title.setText(menuItems.get(column)[row]);
            } else {
                title.setText(column < defaultMenuTitle.length ? defaultMenuTitle[column] : "");
            }
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, menuTitleTextSize);
            title.setTextColor(open ? menuPressedTitleTextColor : menuTitleTextColor);
            title.setBackgroundColor(open ? menuPressedBackColor : menuBackColor);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, open ? upArrow : downArrow, 0);
            title.setCompoundDrawablePadding(arrowMarginTitle);
        }
    }

    private void toggle(final int column) {
        boolean wasOpen = column == openColumn;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (wasOpen || column >= menuItems.size()) {
            return;
        }
        final ListView list = new ListView(getContext());
        list.setBackgroundColor(menuBackColor);
        if (!showDivider) {
            list.setDivider(null);
        }
        int rowLayout = showCheck ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), rowLayout, menuItems.get(column)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, menuListTextSize);
                row.setTextColor(menuListTextColor);
                return row;
            }
        };
        list.setAdapter(adapter);
        if (showCheck) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selectedRows[column] >= 0) {
                list.setItemChecked(selectedRows[column], true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedRows[column] = position;
                popupWindow.dismiss();
                if (isDebug) {
                    Log.d(TAG, "selected row " + position + " of column " + column);
                }
                if (menuSelectedListener != null) {
                    menuSelectedListener.onSelected(list, position, column);
                }
            }
        });
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (adapter.getCount() > showCount) {
            View row = adapter.getView(0, null, list);
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = row.getMeasuredHeight() * showCount;
        }
        popupWindow = new PopupWindow(list, getWidth(), height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(menuBackColor));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                openColumn = -1;
                refreshTitles();
            }
        });
        openColumn = column;
        refreshTitles();
        popupWindow.showAsDropDown(this);
    }
}
