/*
 * Holds a public static LayerImageView slot and three label strings read from string resources
 * through AppContext once, at class initialization.
 */
package org.garvovia.fon.canvas;

import org.garvovia.fon.R;
import org.garvovia.fon.util.AppContext;

public class MenuLabels
{
    public static LayerImageView photoView;
    private static final String  searchLabel      = AppContext.getString(R.string.search_by);
    private static final String  addContactLabel  = AppContext.getString(R.string.add_contact);
    private static final String  viewProfileLabel = AppContext.getString(R.string.view_profile);
}
