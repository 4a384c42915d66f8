package com.rennotix.nevo.mobile.common.component;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import unnamed.RevealBaseView;
import unnamed.RevealInterpolator;
import unnamed.ViewUtils;
import unnamed.RevealShowListener;
import unnamed.RevealHideListener;

/**
 * A container whose single oval child is scaled out from, or back into, a touch point to reveal or
 * hide a color.
 */
public class RevealColorView extends RevealBaseView {

    private ShapeDrawable revealDrawable;
    private int revealColor;
    private View revealView;
    private ViewPropertyAnimator animator;

    /**
     * Public constructor for a reveal color view.
     *
     * @param context The context.
     */
    public RevealColorView(Context context) {
        this(context, null);
    }

    /**
     * Public constructor for a reveal color view.
     *
     * @param context The context.
     * @param attrs   The attribute set.
     */
    public RevealColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Public constructor for a reveal color view.
     *
     * @param context  The context.
     * @param attrs    The attribute set.
     * @param defStyle The style to apply.
     */
    public RevealColorView(Context context, AttributeSet attrs, int defStyle) {
        // In edit mode revealView and revealDrawable stay null. onLayout and onMeasure allow for
        // that, but setRevealColor, startReveal and startHide need a non-edit-mode instance.
        super(context, attrs, defStyle);

        // Make sure we're not in the layout editor's edit mode.
        if (!isInEditMode()) {
            revealView = new View(context);
            this.addView(revealView);

            revealDrawable = new ShapeDrawable(new OvalShape());
            ViewUtils.setBackground(revealView, revealDrawable);
            // The oval stays hidden until a reveal or hide starts.
            revealView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the revealing color of this view.
     *
     * @param color The color to use.
     */
    public void setRevealColor(int color) {
        revealDrawable.getPaint().setColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (revealView != null) {
            // The oval is laid out at the top-left corner at its measured size. positionView then
            // moves it to the touch point with translations.
            revealView.layout(0, 0, revealView.getMeasuredWidth(), revealView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Take the size straight from the measure specs.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (revealView != null) {
            // The oval's side is a quarter of the view's diagonal (diagonal * 2 / 8). Example:
            // 800x600 has a diagonal of 1000, so the side is 250.
            int size = View.MeasureSpec.makeMeasureSpec((int) ((float) Math.sqrt(width * width + height * height) * 2f / 8f), View.MeasureSpec.EXACTLY);
            revealView.measure(size, size);
        }
    }


    @Override
    public void startReveal(int x, int y, int color, int radius, long duration, Animator.AnimatorListener listener) {
        // A reveal to the color already shown is ignored, and so is color 0 while revealColor is
        // still 0.
        if (color != revealColor) {
            revealColor = color;

            if (animator != null) {
                // The running show or hide must be cancelled first, since both reuse the same view
                // and the same animator field.
                animator.cancel();
            }

            revealDrawable.getPaint().setColor(color);
            revealView.setVisibility(View.VISIBLE);

            // The oval starts with a diameter of about 2 * radius px. Example: radius 20 on a 250 px
            // oval gives 0.16. This needs a laid-out revealView, because the height is the divisor.
            float start = ((float) radius * 2) / revealView.getHeight();
            // 8 * scaleFor gives a radius of centreRadius plus the point's distance from the
            // centre. That always reaches the farthest corner: 800x600 touched at (0,0) gives
            // scale 8, radius 1000.
            float finish = scaleFor(x, y) * 8;

            positionView(revealView, x, y, start);

            animator = revealView.animate()
                    .scaleX(finish)
                    .scaleY(finish)
                    .setDuration(duration)
                    .setListener(new RevealShowListener(this, listener, color));

            configureAnimator(animator, 0);
            animator.start();
        }
    }

    @Override
    public void startHide(int x, int y, int color, int radius, long duration, Animator.AnimatorListener listener) {
        // Resetting to TRANSPARENT (0) lets the next startReveal with any nonzero color run.
        revealColor = Color.TRANSPARENT;

        if (animator != null) {
            animator.cancel();
        }

        revealView.setVisibility(View.VISIBLE);
        // The background takes color at once, and the oval shrinking on top of it then uncovers it.
        setBackgroundColor(color);

        // Hide runs the show in reverse, from the full-cover scale down to radius * 8 / width.
        // Example: radius 20 on a 250 px oval gives 0.64.
        float start = scaleFor(x, y) * 8;
        float finish = ((float) radius * 8) / revealView.getWidth();

        positionView(revealView, x, y, start);

        animator = revealView.animate()
                .scaleX(finish)
                .scaleY(finish)
                .setDuration(duration)
                .setListener(new RevealHideListener(this, listener));

        configureAnimator(animator, 2);
        animator.start();
    }

    @Override
    public ViewPropertyAnimator configureAnimator(ViewPropertyAnimator animator, int type) {
        // withLayer exists only from API 16; earlier versions animate without it. The type
        // argument is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            animator.withLayer();
        }
        animator.setInterpolator(RevealInterpolator.getInterpolator());
        return animator;
    }

    /**
     * The oval was laid out at the top-left, so translating by (x - half, y - half) puts its
     * centre on (x, y). Pivoting at the centre keeps it there while scaling.
     */
    private void positionView(View view, int x, int y, float start) {
        int halfWidth = view.getWidth() / 2,
                halfHeight = view.getHeight() / 2;

        view.setTranslationX(x - halfWidth);
        view.setTranslationY(y - halfHeight);
        view.setPivotX(halfWidth);
        view.setPivotY(halfHeight);
        view.setScaleX(start);
        view.setScaleY(start);
    }

    /**
     * dx and dy first hold half the size and then the offsets from (x, y). The result is 0.5 at
     * the centre and 1.0 at a corner.
     */
    private float scaleFor(int x, int y) {
        float dx = getWidth() / 2f,
                dy = getHeight() / 2f;

        float centerRadius = (float) Math.sqrt((dx * dx) + (dy * dy));

        dx -= x;
        dy -= y;

        float radiusForPoint = (float) Math.sqrt((dx * dx) + (dy * dy));

        return 0.5f + ((radiusForPoint / centerRadius) * 0.5f);
    }

    public static View getRevealView(RevealColorView ref) {
        return ref.revealView;
    }

}
