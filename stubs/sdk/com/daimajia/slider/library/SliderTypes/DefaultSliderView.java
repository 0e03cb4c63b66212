// Stand-in for the daimajia slider's DefaultSliderView (the API of the fork the app was built with): one
// page, an image loaded with Glide, that reports single and double taps.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class DefaultSliderView {

    public enum ScaleType {
        CenterInside(ImageView.ScaleType.CENTER_INSIDE);

        private final ImageView.ScaleType imageScaleType;

        ScaleType(ImageView.ScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
        }
    }

    public interface OnSliderClickListener {
        void onSliderClick(DefaultSliderView slider);

        void onSliderDoubleClick(DefaultSliderView slider);
    }

    private final Context context;
    private String url;
    private int errorRes;
    private ScaleType scaleType;
    private OnSliderClickListener listener;
    private ImageView view;

    public DefaultSliderView(Context context) {
        this.context = context;
    }

    public DefaultSliderView image(String url) {
        this.url = url;
        return this;
    }

    public DefaultSliderView error(int resId) {
        errorRes = resId;
        return this;
    }

    public DefaultSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public DefaultSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** The page: made and loaded the first time the slider shows it. */
    public View getView() {
        if (view == null) {
            view = new ImageView(context);
            if (scaleType != null) {
                view.setScaleType(scaleType.imageScaleType);
            }
            final GestureDetector taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (listener != null) {
                        listener.onSliderClick(DefaultSliderView.this);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (listener != null) {
                        listener.onSliderDoubleClick(DefaultSliderView.this);
                    }
                    return true;
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return taps.onTouchEvent(event);
                }
            });
            RequestOptions options = errorRes != 0 ? new RequestOptions().error(errorRes) : new RequestOptions();
            Glide.with(context).load(url).apply(options).into(view);
        }
        return view;
    }
}
