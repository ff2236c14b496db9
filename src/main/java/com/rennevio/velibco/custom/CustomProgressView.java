package com.rennevio.velibco.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.rennevio.velibco.view.R;

public class CustomProgressView extends ImageView {
    private Animation animation;
    private int position = -1;

    public CustomProgressView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) && (getTag() != null)) ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE, null);
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimation(attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) && (getTag() != null)) ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE, null);
    }

    public CustomProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAnimation(attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) && (getTag() != null)) ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE, null);
    }

    private void setAnimation(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomProgressView);
        int frameCount = a.getInt(R.styleable.CustomProgressView_progressFrameCount, 22);
        int durationMillis = a.getInt(R.styleable.CustomProgressView_progressDuration, 1000);
        a.recycle();
        setAnimation(frameCount, durationMillis);
    }

    public void setAnimation(final int frameCount, int durationMillis) {

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_custom);
        animation.setDuration(durationMillis);
        // Step the animation in discrete frames
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                return (float) Math.floor(v * frameCount) / frameCount;
            }
        });

        startAnimation(animation);
    }

    public void setCustomVisibility(final int pos, int visibility, final View view) {


        if (visibility == View.GONE) {
            if (animation != null) {
                if (position == pos)
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            CustomProgressView.this.setVisibility(View.GONE);
                            view.setVisibility(View.VISIBLE);
                            animation.setAnimationListener(null);
                            CustomProgressView.this.clearAnimation();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                else {
                    setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    animation.setAnimationListener(null);
                    clearAnimation();
                }
            }
        } else {
            if (animation != null)
                startAnimation(animation);
            setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }
        position = pos;

    }

    public void setCustomVisibility(int visibility, final View view) {
        setCustomVisibility(position, visibility, view);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
