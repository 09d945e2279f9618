// Stand-in for jayfang DropDownMenu's OnMenuSelectedListener (library not served): told the row picked in a menu column.
package com.jayfang.dropdownmenu;

import android.view.View;

public interface OnMenuSelectedListener {

    void onSelected(View listview, int rowIndex, int columnIndex);
}
