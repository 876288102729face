/*
 * Sizes an image view from its drawable's own aspect ratio. The constructor reads the aspect
 * flags, an optional ancestor id and two fractions from XML attributes once. onMeasure first
 * shrinks the space from the parent's specs to those fractions of the named ancestor's size. It
 * then turns that space into EXACTLY specs that match the drawable's proportions and passes them
 * to ImageView's own measuring. With no drawable, or when a side it needs has no positive
 * intrinsic size, the incoming specs pass through unchanged.
 */
package com.mivorio.dev730033.app845160;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    private final boolean useWidthRatio;
    private final boolean useHeightRatio;
    private final double widthRatio;
    private final double heightRatio;
    /**
     * Resource id of the ancestor whose size caps this view; -1 means there is none, and the cap
     * is also skipped when both ratios are 1.0.
     */
    private final int ratioTargetId;

    public AspectRatioImageView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.AspectRatioImageView, style, 0);
        // aspectFlags is a bit mask: bit 1 derives height from width, bit 2 derives width from
        // height, and both together fit the drawable inside the available box.
        useWidthRatio = (ta.getInt(R.styleable.AspectRatioImageView_aspectFlags, 0) & 1) == 1;
        useHeightRatio = (ta.getInt(R.styleable.AspectRatioImageView_aspectFlags, 0) & 2) == 2;
        ratioTargetId = ta.getResourceId(R.styleable.AspectRatioImageView_ratioTarget, -1);
        widthRatio = ta.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
        heightRatio = ta.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasure, int heightMeasure) {
        int modeWidth = MeasureSpec.getMode(widthMeasure);
        int modeHeight = MeasureSpec.getMode(heightMeasure);
        int widthTotalPadding = getPaddingLeft() + getPaddingRight();
        int heightTotalPadding = getPaddingTop() + getPaddingBottom();

        double r, mw, mh;

        // These sizes exclude padding; padding is added back when the new specs are built, so the
        // drawable fits the content area.
        double widthSize = MeasureSpec.getSize(widthMeasure) - widthTotalPadding;
        double heightSize = MeasureSpec.getSize(heightMeasure) - heightTotalPadding;

        // Limit the available size to a fraction of the size of the target ancestor view
        if (ratioTargetId != -1 && (widthRatio != 1 || heightRatio != 1)) {
            View rt = getParent() instanceof View ? (View)getParent() : null;

            while (rt != null) {
                if (rt.getId() == ratioTargetId) {
                    ViewGroup.LayoutParams lps = rt.getLayoutParams();

                    if (lps != null) {
                        double targetWidth;
                        // A positive layout size is a fixed pixel size; MATCH_PARENT and
                        // WRAP_CONTENT are negative, so the ancestor's last measured size is used
                        // instead. Example: layout width 800 with widthRatio 0.5 and padding 20
                        // caps widthSize at 380.
                        if (lps.width > 0) {
                            targetWidth = lps.width * widthRatio - widthTotalPadding;
                        } else {
                            targetWidth = rt.getMeasuredWidth() * widthRatio - widthTotalPadding;
                        }

                        double targetHeight;
                        if (lps.height > 0) {
                            targetHeight = lps.height * heightRatio - heightTotalPadding;
                        } else {
                            targetHeight = rt.getMeasuredHeight() * heightRatio - heightTotalPadding;
                        }

                        // The cap only lowers the available size and only applies when positive,
                        // so an unmeasured ancestor reporting 0 leaves the parent's size in place.
                        if (targetWidth > 0 && widthSize > targetWidth) {
                            widthSize = targetWidth;
                        }
                        if (targetHeight > 0 && heightSize > targetHeight) {
                            heightSize = targetHeight;
                        }
                    }
                    // Stops at the first matching ancestor even when it has no layout params.
                    break;
                }
                rt = rt.getParent() instanceof View ? (View)rt.getParent() : null;
            }
        }

        Drawable d = getDrawable();

        if (d != null) {
            // Example with only bit 1 set: 300 wide and a 200x100 drawable gives a height of
            // (int)(0.5 + 300*100/200) = 150, plus vertical padding. Adding 0.5 before the cast
            // rounds to nearest.
            if (!useWidthRatio || !useHeightRatio) {
                if (useWidthRatio) {
                    mw = d.getIntrinsicWidth();
                    if (mw > 0) {
                        heightMeasure = MeasureSpec.makeMeasureSpec(
                                (int)(0.5 + widthSize * d.getIntrinsicHeight() / mw) + heightTotalPadding,
                                MeasureSpec.EXACTLY
                        );
                    }
                } else if (useHeightRatio) {
                    mh = d.getIntrinsicHeight();
                    if (mh > 0) {
                        widthMeasure = MeasureSpec.makeMeasureSpec(
                                (int)(0.5 + heightSize * d.getIntrinsicWidth() / mh) + widthTotalPadding,
                                MeasureSpec.EXACTLY
                        );
                    }
                }
            } else {
                mw = d.getIntrinsicWidth();
                mh = d.getIntrinsicHeight();

                if (mw > 0 && mh > 0) {
                    // Scaling by the smaller ratio makes both sides fit: a 300x300 box and a
                    // 200x100 drawable give r = min(1.5, 3) = 1.5, so the result is 300x150.
                    r = Math.min(Math.abs(widthSize / mw), Math.abs(heightSize / mh));
                    widthMeasure = MeasureSpec.makeMeasureSpec((int)(mw * r + 0.5) + widthTotalPadding, MeasureSpec.EXACTLY);
                    heightMeasure = MeasureSpec.makeMeasureSpec((int)(mh * r + 0.5) + heightTotalPadding, MeasureSpec.EXACTLY);
                }
            }
        }

        super.onMeasure(widthMeasure, heightMeasure);
    }
}
