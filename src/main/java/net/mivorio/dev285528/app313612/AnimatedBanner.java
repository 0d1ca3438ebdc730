/*
 * Base for banners that subclasses describe through a layout id, a stub id, an enabled flag and a
 * bindView step. showInStub swaps a ViewStub in the activity for the banner layout, gives it a
 * minimum height of 50dp, and hides the stub when the display check fails. showAnimated instead
 * inflates the banner through inflate and adds it to a given ViewGroup. When auto-hide is enabled
 * and the direction is UP or DOWN, it schedules a slide-out animation 20 seconds later. The
 * attach, resume and detach hooks are empty by default.
 */
package net.mivorio.dev285528.app313612;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public abstract class AnimatedBanner {

    BannerSettings config;

    boolean shown = false;

    protected abstract int getLayoutId();

    /**
     * Returns whether binding succeeded; showInStub uses this as its result, while inflate ignores
     * it.
     */
    protected abstract boolean bindView(View view);

    /**
     * Checked first by both inflate and showInStub; when false, neither inflates anything.
     */
    protected abstract boolean isEnabled();

    protected abstract int getStubId();

    protected void onResumed(Activity activity) {
    }

    protected void onAttached(Activity activity) {
    }

    protected void onDetached(Activity activity) {
    }

    /**
     * Returns null when the banner is disabled or the inflater is null; otherwise the inflated
     * view is returned whether or not bindView succeeded.
     */
    public View inflate(LayoutInflater inflater) {
        View view = null;
        int layoutId = getLayoutId();
        if (isEnabled() && null != inflater) {
            view = inflater.inflate(layoutId, null);
            if (null != view) {
                bindView(view);
            }
        }
        return view;
    }

    public boolean showInStub(Activity activity) {
        boolean shown = false;
        if (isEnabled() && null != activity) {
            ViewStub stub = (ViewStub) activity.findViewById(getStubId());
            if (null != activity && null != stub) {
                // When BannerDisplayCheck refuses, nothing is inflated and shown stays false, so
                // the stub is set GONE and takes no space.
                if (BannerDisplayCheck.canShow(activity)) {
                    // Starts at 1 so the height stays 50 px if no density is read; for example,
                    // density 2.625 gives 131.25 + 0.5 = 131.75, truncated to 131 px.
                    float screenDensity = 1;
                    if (null != activity) {
                        screenDensity = activity.getResources().getDisplayMetrics().density;
                    }
                    // 50dp in pixels, rounded
                    int bannerHeightPx = (int) (50 * screenDensity + 0.5f);
                    stub.setLayoutResource(getLayoutId());
                    // With NO_ID the inflated root keeps whatever id its own layout gives it
                    // instead of taking a replacement id from the stub.
                    stub.setInflatedId(View.NO_ID);
                    View inflated = stub.inflate();
                    if (null != inflated) {
                        if (bannerHeightPx > 0) {
                            inflated.setMinimumHeight(bannerHeightPx);
                        }
                        shown = bindView(inflated);
                    }
                }
                if (!shown) {
                    stub.setVisibility(View.GONE);
                }
            }
        }
        return shown;
    }

    /**
     * Returns true whenever a view was inflated and added, whatever the direction or the auto-hide
     * setting.
     */
    public boolean showAnimated(Activity activity, ViewGroup layout, AnimationDirection direction) {
        if (null == activity || null == layout) {
            return false;
        }
        boolean shown = false;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View inflated = inflate(layoutInflater);
        if (null != inflated) {
            layout.addView(inflated);
            // Slides the banner out of view after 20 seconds
            switch (direction) {
                case UP:
                    if (BannerAutoHideCheck.isAutoHideEnabled(activity)) {
                        // new Handler() binds to the calling thread's Looper, so this must run on
                        // a thread that has one, normally the main thread.
                        Handler handleShowDelay = new Handler();
                        // The Y delta goes from 0 to -1 times the banner's own height, moving it
                        // up by exactly its full height; DOWN below uses +1.
                        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                TranslateAnimation.RELATIVE_TO_SELF, -1f);
                        animation.setDuration(500L);
                        animation.setInterpolator(new AccelerateInterpolator(1.0f));
                        animation.setAnimationListener(new HideOnAnimationEndListener(inflated));
                        // The animation does not start here; the runnable posted with a 20000 ms
                        // delay starts it on the inflated view, and the listener set above is
                        // attached to it.
                        handleShowDelay.postDelayed(new StartAnimationRunnable(inflated, animation), 20000L);
                    }
                    break;
                case DOWN:
                    if (BannerAutoHideCheck.isAutoHideEnabled(activity)) {
                        Handler handleShowDelay = new Handler();
                        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                TranslateAnimation.RELATIVE_TO_SELF, 1f);
                        animation.setDuration(500L);
                        animation.setInterpolator(new AccelerateInterpolator(1.0f));
                        animation.setAnimationListener(new HideOnAnimationEndListener(inflated));
                        handleShowDelay.postDelayed(new StartAnimationRunnable(inflated, animation), 20000L);
                        shown = true;
                    }
                    break;
                // Any other direction adds the banner without scheduling an animation.
                default:
                    break;
            }
            shown = true;
        }
        return shown;
    }


}
