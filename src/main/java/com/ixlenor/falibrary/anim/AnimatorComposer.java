/*
 * Chains fluent animation steps for one or more Views and plays them as nested AnimatorSets. Each
 * animate call creates a Builder and registers it in the composer's steps at once. The Builder's
 * property methods add one PropertyValuesHolder per view to its AnimationConfig and report each
 * holder to the optional PropertyListener. On start, every config becomes one ObjectAnimator per
 * view, the builders in a group play together, and the groups play one after another. Builders
 * hold the composer only weakly, so if only a Builder is kept the composer may be collected, and
 * start then does nothing.
 */
package com.ixlenor.falibrary.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Build;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AnimatorComposer {


    /**
     * Settings for one step. Duration starts at Integer.MIN_VALUE as an unset marker because
     * createAnimators applies only durations of zero or more, and repeatMode 1 is
     * ValueAnimator.RESTART.
     */
    private static class AnimationConfig {
        /**
         * Passed to ObjectAnimator.setAutoCancel. It stays true because the Builder's own
         * autoCancel flag is never copied into it.
         */
        boolean autoCancel;
        int duration;
        TimeInterpolator interpolator;
        /**
         * Holds one holder per view for each property call, in view order, and createAnimators
         * relies on that order to split them back by view.
         */
        List<PropertyValuesHolder> holders;
        int repeatCount;
        int repeatMode;
        int startDelay;
        List<View> views;

        public AnimationConfig() {
            this.autoCancel = true;
            this.duration = Integer.MIN_VALUE;
            this.startDelay = 0;
            this.repeatCount = 0;
            this.repeatMode = 1;
            this.views = new ArrayList();
            this.holders = new ArrayList();
        }
    }

    /**
     * Collects the settings of one step. Its methods return the builder for chaining and do
     * nothing when the step has no views.
     */
    public static class Builder {
        boolean autoCancel;
        AnimationConfig config;
        WeakReference<AnimatorComposer> composerRef;
        Animator.AnimatorListener endListener;
        Animator.AnimatorPauseListener pauseListener;

        /**
         * Null views are dropped, so a call with only nulls leaves an empty list and turns every
         * property method into a no-op. Config is always null at this point, so a fresh config is
         * always made.
         */
        public Builder(AnimatorComposer animatorComposer, boolean autoCancel, View... animatedViews) {
            this.autoCancel = false;
            this.composerRef = new WeakReference<>(animatorComposer);
            this.autoCancel = autoCancel;
            List<View> viewList = new ArrayList();
            for (View view : animatedViews) {
                if (view != null) {
                    viewList.add(view);
                }
            }
            if (this.config == null) {
                this.config = new AnimationConfig();
                this.config.views = viewList;
                this.config.holders = new ArrayList();
            }
        }

        /**
         * Adds a relative change: for each view the holder runs from the property value read now
         * to that value plus the amount, or times it for scaleX and scaleY. For example,
         * translationY(50) on a view at translationY 10 animates from 10 to 60, even if the view
         * moves before start.
         */
        private Builder addProperty(String propertyName, float value) {
            if (hasNoViews()) {
                return this;
            }
            for (View view : this.config.views) {
                PropertyValuesHolder holder = null;
                switch (propertyName) {
                    case MoAnimator.X:
                        holder = this.xHolder(view, value);
                        break;
                    case MoAnimator.Y:
                        holder = this.yHolder(view, value);
                        break;
                    case MoAnimator.ALPHA:
                        holder = this.alphaHolder(view, value);
                        break;
                    case MoAnimator.ROTATION:
                        holder = this.rotationHolder(view, value);
                        break;
                    case MoAnimator.ROTATION_X:
                        holder = this.rotationXHolder(view, value);
                        break;
                    case MoAnimator.ROTATION_Y:
                        holder = this.rotationYHolder(view, value);
                        break;
                    case MoAnimator.SCALE_X:
                        holder = this.scaleXHolder(view, value);
                        break;
                    case MoAnimator.SCALE_Y:
                        holder = this.scaleYHolder(view, value);
                        break;
                    case MoAnimator.TRANSLATION_X:
                        holder = this.translationXHolder(view, value);
                        break;
                    case MoAnimator.TRANSLATION_Y:
                        holder = this.translationYHolder(view, value);
                        break;
                    default:
                        break;
                }
                // The composer may have been collected, in which case get() returns null and the
                // listener is skipped.
                AnimatorComposer composer = this.composerRef.get();
                if (composer != null && composer.propertyListener != null) {
                    composer.propertyListener.onPropertyApplied(view, holder, propertyName);
                }
                // Adding exactly one holder per view keeps the holder count a multiple of the view
                // count.
                this.config.holders.add(holder);
            }
            return this;
        }

        /**
         * Adds an absolute target. The holder has a single value, so ObjectAnimator takes the
         * start value from the view when the animation begins, and alpha(0.5) fades to 0.5 from
         * whatever alpha the view has then.
         */
        private Builder addFloatProperty(String key, float value) {
            if (hasNoViews()) {
                return this;
            }
            for (View view : this.config.views) {
                PropertyValuesHolder animationValue = PropertyValuesHolder.ofFloat(key, new float[]{value});
                AnimatorComposer composer = this.composerRef.get();
                if (composer != null && composer.propertyListener != null) {
                    composer.propertyListener.onPropertyApplied(view, animationValue, key);
                }
                this.config.holders.add(animationValue);
            }
            return this;
        }

        /**
         * A negative value keeps the animator's default duration, since createAnimators skips
         * durations below zero.
         */
        public Builder duration(int durationMs) {
            this.config.duration = durationMs;
            return this;
        }

        public Builder translationY(float value) {
            return addProperty(MoAnimator.TRANSLATION_Y, value);
        }

        /**
         * Shakes the views along translationX with intensity 3.
         */
        public Builder bounce() {
            if (hasNoViews()) {
                return this;
            }
            bounceTranslationX(3.0f);
            return this;
        }

        /**
         * Eleven keyframes at fractions 0 to 1 in steps of 0.1, with values of plus or minus 3
         * times the intensity and 0 at both ends. The values are absolute translationX, so
         * intensity 3 swings between -9 and 9 pixels and the view ends at translationX 0.
         */
        private Keyframe[] createBounceKeyframes(float intensity) {
            float bounceInterpolationFraction = intensity;
            return new Keyframe[]{Keyframe.ofFloat(0.0f, 0.0f * bounceInterpolationFraction), Keyframe.ofFloat(0.1f, -3.0f * bounceInterpolationFraction), Keyframe.ofFloat(0.2f, -3.0f * bounceInterpolationFraction), Keyframe.ofFloat(0.3f, 3.0f * bounceInterpolationFraction), Keyframe.ofFloat(0.4f, -3.0f * bounceInterpolationFraction), Keyframe.ofFloat(0.5f, 3.0f * bounceInterpolationFraction), Keyframe.ofFloat(0.6f, -3.0f * bounceInterpolationFraction), Keyframe.ofFloat(0.7f, 3.0f * bounceInterpolationFraction), Keyframe.ofFloat(0.8f, -3.0f * bounceInterpolationFraction), Keyframe.ofFloat(0.9f, 3.0f * bounceInterpolationFraction), Keyframe.ofFloat(1.0f, 0.0f * bounceInterpolationFraction)};
        }

        public Builder bounceTranslationX(float intensity) {
            if (hasNoViews()) {
                return this;
            }
            keyframes(MoAnimator.TRANSLATION_X, createBounceKeyframes(intensity));
            return this;
        }

        /**
         * Each view gets its own holder, but all of them share the same Keyframe array passed in.
         */
        public Builder keyframes(String propertyName, Keyframe... keyframes) {
            if (hasNoViews()) {
                return this;
            }
            for (View view : this.config.views) {
                PropertyValuesHolder animationValue = PropertyValuesHolder.ofKeyframe(propertyName, keyframes);
                AnimatorComposer composer = this.composerRef.get();
                if (composer != null && composer.propertyListener != null) {
                    composer.propertyListener.onPropertyApplied(view, animationValue, propertyName);
                }
                this.config.holders.add(animationValue);
            }
            return this;
        }

        /**
         * Starts the whole composer, not just this step. If the composer has been collected,
         * nothing happens.
         */
        public void start() {
            if (this.composerRef.get() != null) {
                this.composerRef.get().start();
            }
        }

        private PropertyValuesHolder xHolder(View view, float value) {
            return PropertyValuesHolder.ofFloat(MoAnimator.X, new float[]{view.getX(), view.getX() + value});
        }

        private PropertyValuesHolder yHolder(View view, float value) {
            return PropertyValuesHolder.ofFloat(MoAnimator.Y, new float[]{view.getY(), view.getY() + value});
        }

        public Builder alpha(float value) {
            return addFloatProperty(MoAnimator.ALPHA, value);
        }

        private PropertyValuesHolder alphaHolder(View view, float value) {
            return PropertyValuesHolder.ofFloat(MoAnimator.ALPHA, new float[]{view.getAlpha(), view.getAlpha() + value});
        }

        private PropertyValuesHolder rotationHolder(View view, float value) {
            return PropertyValuesHolder.ofFloat(MoAnimator.ROTATION, new float[]{view.getRotation(), view.getRotation() + value});
        }

        private PropertyValuesHolder rotationXHolder(View view, float value) {
            return PropertyValuesHolder.ofFloat(MoAnimator.ROTATION_X, new float[]{view.getRotationX(), view.getRotationX() + value});
        }

        private PropertyValuesHolder rotationYHolder(View view, float value) {
            return PropertyValuesHolder.ofFloat(MoAnimator.ROTATION_Y, new float[]{view.getRotationY(), view.getRotationY() + value});
        }

        /**
         * Scale targets multiply the current scale, so a value of 2 on a view at scale 1.5
         * animates to 3.
         */
        private PropertyValuesHolder scaleXHolder(View view, float value) {
            return PropertyValuesHolder.ofFloat(MoAnimator.SCALE_X, new float[]{view.getScaleX(), view.getScaleX() * value});
        }

        private PropertyValuesHolder scaleYHolder(View view, float value) {
            return PropertyValuesHolder.ofFloat(MoAnimator.SCALE_Y, new float[]{view.getScaleY(), view.getScaleY() * value});
        }

        private PropertyValuesHolder translationXHolder(View view, float value) {
            return PropertyValuesHolder.ofFloat(MoAnimator.TRANSLATION_X, new float[]{view.getTranslationX(), view.getTranslationX() + value});
        }

        private PropertyValuesHolder translationYHolder(View view, float value) {
            return PropertyValuesHolder.ofFloat(MoAnimator.TRANSLATION_Y, new float[]{view.getTranslationY(), view.getTranslationY() + value});
        }

        /**
         * True when the view list is null or empty.
         */
        private boolean hasNoViews() {
            boolean noViews = true;
            if (this.config.views != null) {
                if (!this.config.views.isEmpty()) {
                    noViews = false;
                }
            }
            return noViews;
        }
    }


    /**
     * Null when the one-argument constructor is used, and then the builders skip the callback.
     */
    private MoAnimator.PropertyListener propertyListener;
    /**
     * Groups of builders; addStep decides how the groups form.
     */
    private final List<List<Builder>> steps = new ArrayList();

    public AnimatorComposer(Context context) {
    }

    public AnimatorComposer(Context context, MoAnimator.PropertyListener propertyListener) {
        this.propertyListener = propertyListener;
    }

    // Each inner list is played together; the lists themselves are played one after another
    private void addStep(Builder step) {
        // A builder starts a new group when it asks for autoCancel or when it is the first;
        // otherwise it joins the last group. Animate always passes false, so every builder made
        // through animate lands in the first group and all of them play together.
        if (step.autoCancel || this.steps.isEmpty()) {
            List<Builder> newSequence = new ArrayList();
            newSequence.add(step);
            this.steps.add(newSequence);
        } else {
            List<Builder> lastSequence = (List) this.steps.get(this.steps.size() - 1);
            lastSequence.add(step);
            this.steps.set(this.steps.size() - 1, lastSequence);
        }
    }

    /**
     * Builds one ObjectAnimator per view from a config. With views A and B and two property calls,
     * the holders are [A1, B1, A2, B2], so A takes indices 0 and 2 and B takes 1 and 3.
     */
    private List<ObjectAnimator> createAnimators(AnimationConfig cfg) {
        List<ObjectAnimator> newAnims = new ArrayList();
        // Holders are stored one per view in view order, so each view takes every n-th holder
        // starting at its own index.
        for (int v = 0; v < cfg.views.size(); v++) {
            View view = cfg.views.get(v);
            List<PropertyValuesHolder> viewHolders = new ArrayList();
            for (int h = v; h < cfg.holders.size(); h += cfg.views.size()) {
                viewHolders.add(cfg.holders.get(h));
            }
            PropertyValuesHolder[] vals = viewHolders.toArray(new PropertyValuesHolder[viewHolders.size()]);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, vals);
            // setAutoCancel is called only on SDK levels above 18.
            if (Build.VERSION.SDK_INT > 18) {
                anim.setAutoCancel(cfg.autoCancel);
            }
            // Skipping the unset marker keeps ObjectAnimator's default duration.
            if (cfg.duration >= 0) {
                anim.setDuration((long) cfg.duration);
            }
            if (cfg.interpolator != null) {
                anim.setInterpolator(cfg.interpolator);
            }
            anim.setStartDelay((long) cfg.startDelay);
            anim.setRepeatCount(cfg.repeatCount);
            anim.setRepeatMode(cfg.repeatMode);
            newAnims.add(anim);
        }
        return newAnims;
    }

    public void start() {
        startWithListeners(null, null);
    }

    /**
     * Builds one AnimatorSet per group that plays its animators together, then a parent set that
     * plays the groups in order, and starts it. With no steps, the parent set is empty.
     */
    public void startWithListeners(Animator.AnimatorListener listener, Animator.AnimatorPauseListener pListener) {
        AnimatorSet parentAnim = new AnimatorSet();
        Builder lastStep = null;
        List<Animator> parentBuild = new ArrayList();
        for (int i = 0; i < this.steps.size(); i++) {
            List<Builder> curSequence = (List) this.steps.get(i);
            AnimatorSet curStep = new AnimatorSet();
            List<Animator> curBuild = new ArrayList();
            for (int x = 0; x < curSequence.size(); x++) {
                Builder curSeq = (Builder) curSequence.get(x);
                // The last builder of a group supplies that group's end and pause listeners.
                // Groups are never empty, so lastStep is set before it is read.
                lastStep = curSeq;
                curBuild.addAll(createAnimators(curSeq.config));
            }
            // A group whose builders all have no views gets no children but still takes its place
            // in the sequence.
            if (curBuild.size() > 0) {
                curStep.playTogether((Animator[]) curBuild.toArray(new Animator[curBuild.size()]));
            }
            if (lastStep.endListener != null) {
                curStep.addListener(lastStep.endListener);
            }
            // addPauseListener is called only on SDK levels above 19.
            if (lastStep.pauseListener != null && Build.VERSION.SDK_INT > 19) {
                curStep.addPauseListener(lastStep.pauseListener);
            }
            parentBuild.add(curStep);
        }
        parentAnim.playSequentially(parentBuild);
        // Listeners passed in here apply to the whole sequence, not to a single group.
        if (listener != null) {
            parentAnim.addListener(listener);
        }
        if (pListener != null && Build.VERSION.SDK_INT > 19) {
            parentAnim.addPauseListener(pListener);
        }
        parentAnim.start();
    }

    /**
     * Creates a builder for these views, registers it as a step at once and returns it for
     * chaining. Each call adds a step, even with no views.
     */
    public Builder animate(View... animatedViews) {
        Builder step = new Builder(this,false, animatedViews);
        addStep(step);
        return step;
    }
}
