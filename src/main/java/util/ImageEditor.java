package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

/**
 * Bitmap helpers of the frame editor.
 */
public class ImageEditor {

    /**
     * The names of the frame files in dir; none when it cannot be listed.
     */
    public String[] listFrames(String dir) {
        File[] files = new File(dir).listFiles();
        ArrayList<String> names = new ArrayList<>();
        // listFiles gives null when dir is missing or not a folder, and the loop then runs zero
        // times.
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            // Subfolders are skipped; only names are returned, without the folder path.
            if (file.isFile()) {
                names.add(file.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * A left-right mirrored copy of the bitmap.
     */
    public Bitmap flipBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors the image; createBitmap shifts the result back to the origin.
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The view drawn into a new bitmap of its size.
     */
    public static Bitmap captureView(View view) {
        // A zero width or height, as before layout, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
