// Stand-in for the colour-picker library that the first commit imports (as
// color.picker.dialog and widgets.color.picker): a dialog of twelve colour swatches.
package color.picker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

/**
 * A dialog showing a grid of colours; a pick calls the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
    static final int[] COLORS = {
            Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, Color.rgb(255, 128, 0), Color.YELLOW,
            Color.GREEN, Color.rgb(0, 128, 0), Color.CYAN, Color.BLUE, Color.rgb(128, 0, 128), Color.MAGENTA};
    private OnColorSelectedListener listener;

    public ColorPickerDialog(Context context) {
        super(context);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        // A blue-grey ground that the white, grey and black swatches all show on.
        grid.setBackgroundColor(Color.rgb(176, 190, 197));
        int dp = (int) context.getResources().getDisplayMetrics().density;
        grid.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 48 * dp;
            params.height = 48 * dp;
            params.setMargins(4 * dp, 4 * dp, 4 * dp, 4 * dp);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onColorSelected(view, color);
                    }
                    dismiss();
                }
            });
            grid.addView(swatch);
        }
        setContentView(grid);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }
}
