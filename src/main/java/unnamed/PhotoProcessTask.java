/*
 * Runs off the UI thread: it loads the photo bitmap through the fragment and writes it as a
 * quality 90 JPEG into the pics folder. A null bitmap or a failed write leaves nothing saved, and
 * the task returns no result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the photo just taken as a JPEG of the same name in the pics folder.
 */
public final class PhotoProcessTask extends AsyncTask<Void, Void, Void> {

    public final DetectorFragment fragment;

    public PhotoProcessTask(DetectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Void doInBackground(Void... voids) {
        Bitmap bitmap = DetectorFragment.loadPhotoBitmapOf(fragment);
        if (bitmap != null) {
            // Only the file name of photoPath is kept, so /x/IMG_1.jpg is written as IMG_1.jpg in
            // the pics folder, replacing any file of that name.
            File file = new File(DetectorFragment.getPicsFolder(), new File(fragment.photoPath).getName());
            // try-with-resources closes the stream whether compress succeeds or the write throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                // Nothing is written.
            }
        }
        return null;
    }
}
