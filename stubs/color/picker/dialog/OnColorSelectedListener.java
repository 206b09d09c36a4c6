// Stand-in for the colour-picker library's listener (OnColorSelectedListener, and
// OnColorPickedListener under widgets.color.picker in the first commit).
package color.picker.dialog;

import android.view.View;

/**
 * Called with the colour that the user picked in a ColorPickerDialog.
 */
public interface OnColorSelectedListener {
    void onColorSelected(View view, int color);
}
