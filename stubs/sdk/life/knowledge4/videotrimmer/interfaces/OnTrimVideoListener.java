// Stand-in for the K4L video trimmer's OnTrimVideoListener: hears the saved video or the cancel.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void getResult(Uri uri);

    void cancelAction();
}
