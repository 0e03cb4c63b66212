// Stand-in for the sephiroth Tooltip library: a text label shown over the activity's content next to
// an anchor point or view, on the side that the gravity names; no arrow, overlay or animation.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {

    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static class Builder {
        private View anchorView;
        private Point anchorPoint;
        private Gravity gravity = Gravity.CENTER;
        private CharSequence text;
        private int maxWidth;
        private Typeface typeface;
        private int styleId;

        public Builder anchor(View view, Gravity gravity) {
            anchorView = view;
            anchorPoint = null;
            this.gravity = gravity;
            return this;
        }

        public Builder anchor(Point point, Gravity gravity) {
            anchorPoint = new Point(point);
            anchorView = null;
            this.gravity = gravity;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * The stub ignores this flag and never draws an arrow, although the library can draw one
         * pointing at the anchor.
         */
        public Builder withArrow(boolean withArrow) {
            return this;
        }

        /**
         * The stub ignores this flag and draws no overlay, although the library can draw one over
         * the anchor.
         */
        public Builder withOverlay(boolean withOverlay) {
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView extends TextView {
        private final Builder builder;

        TooltipView(Context context, Builder builder) {
            // the style (withStyleId) is the label's own: its background and padding as well as its text
            super(context, null, 0, builder.styleId);
            this.builder = builder;
            if (builder.styleId != 0) {
                setTextAppearance(context, builder.styleId);
            }
            if (builder.maxWidth > 0) {
                setMaxWidth(builder.maxWidth);
            }
            if (builder.typeface != null) {
                setTypeface(builder.typeface);
            }
            setText(builder.text);
        }

        /** Adds the label to the activity's content the first time, then shows it. */
        public void show() {
            if (getParent() == null && getContext() instanceof Activity) {
                ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
                content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            setVisibility(VISIBLE);
            place();
        }

        public void hide() {
            setVisibility(GONE);
        }

        public void remove() {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }

        private void place() {
            Point at = builder.anchorPoint;
            if (at == null && builder.anchorView != null) {
                int[] location = new int[2];
                builder.anchorView.getLocationInWindow(location);
                at = new Point(location[0] + builder.anchorView.getWidth() / 2,
                        location[1] + builder.anchorView.getHeight() / 2);
            }
            if (at == null) {
                return;
            }
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            switch (builder.gravity) {
                case LEFT: setX(at.x - w); setY(at.y - h / 2f); break;
                case RIGHT: setX(at.x); setY(at.y - h / 2f); break;
                case TOP: setX(at.x - w / 2f); setY(at.y - h); break;
                case BOTTOM: setX(at.x - w / 2f); setY(at.y); break;
                default: setX(at.x - w / 2f); setY(at.y - h / 2f); break;
            }
        }
    }
}
