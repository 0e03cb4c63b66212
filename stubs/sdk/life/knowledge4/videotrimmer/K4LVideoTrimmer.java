// Stand-in for the K4L video trimmer's view: a save and a cancel button, and no trimming. Save copies
// the source video to the destination path and reports that file; cancel reports the cancel.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends FrameLayout {

    private Uri source;
    private String destinationPath;
    private OnTrimVideoListener listener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(android.R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelAction();
                }
            }
        }));
        buttons.addView(button(android.R.string.ok, new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }));
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setVideoURI(Uri videoURI) {
        // The stub only keeps the URI. Nothing is loaded or played, and there is no timeline to
        // choose a range from, although the library shows the video in its view.
        source = videoURI;
    }

    public void setDestinationPath(String finalPath) {
        destinationPath = finalPath;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        listener = onTrimVideoListener;
    }

    private Button button(int text, OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }

    /**
     * Copies the source to the destination (a file that is already the source stays as it is). A copy
     * that fails reports a cancel.
     */
    private void save() {
        // The stub treats the destination path as the output file itself and copies the whole
        // source on the calling thread before reporting. It cuts out no chosen range.
        File destination = new File(destinationPath);
        File sourceFile = source.getScheme() == null || "file".equals(source.getScheme()) ? new File(source.getPath()) : null;
        try {
            if (sourceFile == null || !sourceFile.getCanonicalPath().equals(destination.getCanonicalPath())) {
                InputStream in = sourceFile != null ? new FileInputStream(sourceFile)
                        : getContext().getContentResolver().openInputStream(source);
                if (in == null) {
                    throw new FileNotFoundException(source.toString());
                }
                OutputStream out = new FileOutputStream(destination);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.cancelAction();
            }
            return;
        }
        if (listener != null) {
            listener.getResult(Uri.fromFile(destination));
        }
    }
}
