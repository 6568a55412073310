package app.backgesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.BackEventCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.R;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MaterialBackAnimationHelper;

/**
 * Contains the logic for implementing the predictive back progress animation on a side sheet
 * container.
 */
public class BackSideContainerAnimator extends MaterialBackAnimationHelper<View> {
  // The maximum amount the side sheet container should shrink horizontally.
  private final float maxScaleXShrink;

  // The maximum amount the side sheet container should grow horizontally.
  private final float maxScaleXGrow;

  // The maximum amount the side sheet container should shrink vertically.
  private final float maxScaleYDistance;

  /**
   * All three distances are pixel values. applyBackProgress turns them into scale fractions of the
   * current view size.
   */
  public BackSideContainerAnimator(View view) {
    super(view);
    Resources resources = view.getResources();
    maxScaleXShrink =
        resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_shrink);
    maxScaleXGrow =
        resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_grow);
    maxScaleYDistance =
        resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_y_distance);
  }

  /**
   * START and END are resolved against the view's layout direction first, so in RTL a START
   * gravity tests as RIGHT. Every bit of expectedGravity must be set.
   */
  private boolean hasGravity(int gravity, int expectedGravity) {
    int absGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(view));
    return (absGravity & expectedGravity) == expectedGravity;
  }

  /**
   * true returns the left margin and false the right margin; without MarginLayoutParams the result
   * is 0.
   */
  private int getMarginForSide(boolean isStartSideGravity) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams marginLayoutParams =
          (ViewGroup.MarginLayoutParams) layoutParams;
      return isStartSideGravity ? marginLayoutParams.leftMargin : marginLayoutParams.rightMargin;
    }
    return 0;
  }

  /**
   * Animate the behavior of predictive back where the container is scaled back to its original
   * scale and the content inside the sheet is scaled back to its original scale vertically.
   */
  public void animateResetScale() {
    if (super.onCancelBackProgress() == null) {
      return;
    }
    AnimatorSet resetAnimator = new AnimatorSet();

    // Scale x and y back to 1.
    resetAnimator.playTogether(
        ObjectAnimator.ofFloat(view, View.SCALE_X, 1),
        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1));

    // Scale the children views back to 1 vertically.
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        // Only the children's vertical scale is animated back here.
        resetAnimator.playTogether(ObjectAnimator.ofFloat(viewGroup.getChildAt(i), View.SCALE_Y, 1));
      }
    }

    resetAnimator.setDuration(cancelDuration);
    resetAnimator.start();
  }

  public void animateBackCommit(final BackEventCompat backEvent, final int gravity,
      Animator.AnimatorListener listener, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {

    final boolean isStartedFromLeftEdge = backEvent.getSwipeEdge() == 0;
    final boolean gravityIsAbsoluteLeft = hasGravity(gravity, Gravity.LEFT);

    // Slides the sheet fully past its attached edge. Example: width 400 at scale 1.05 plus a
    // margin of 16 gives 436, negated for left gravity.
    float finalTranslationX =
        view.getWidth() * view.getScaleX() + getMarginForSide(gravityIsAbsoluteLeft);
    finalTranslationX = gravityIsAbsoluteLeft ? -finalTranslationX : finalTranslationX;

    ObjectAnimator translationAnimator =
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, finalTranslationX);
    if (animatorUpdateListener != null) {
      translationAnimator.addUpdateListener(animatorUpdateListener);
    }
    translationAnimator.setInterpolator(new FastOutSlowInInterpolator());
    // Uses the same value onBackProgressed treats as progress, so the duration lies between
    // minDuration and maxDuration.
    translationAnimator.setDuration(AnimationUtils.lerp(hideDurationMax,
        hideDurationMin, backEvent.getProgress()));
    // Listeners run in the order they were added, so the caller's listener runs after the view has
    // been put back at translation 0 and progress 0.
    translationAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        view.setTranslationX(0);
        applyBackProgress(0, isStartedFromLeftEdge, gravity);
      }
    });
    if (listener != null) {
      translationAnimator.addListener(listener);
    }
    translationAnimator.start();
  }


  /** Called when the back gesture has started. */
  public void onBackStarted(BackEventCompat backEvent) {
    // Only records the event; nothing changes visually until the first progress update.
    super.onStartBackProgress(backEvent);
  }

  /** Updates the view for the back gesture progress. */
  public void applyBackProgress(float progress,
      boolean isStartedFromLeftEdge, int gravity) {
    progress = super.interpolateProgress(progress);

    final boolean gravityIsAbsoluteLeft = hasGravity(gravity, Gravity.LEFT);
    // The container grows when the swipe starts at the edge it is attached to.
    boolean isGrowing = isStartedFromLeftEdge == gravityIsAbsoluteLeft;
    int viewWidth = view.getWidth();
    int viewHeight = view.getHeight();
    // Before layout the size is 0. Returning here avoids dividing by zero in the fractions below.
    if (viewWidth <= 0 || viewHeight <= 0) {
      return;
    }
    // Converts pixel distances into scale deltas. Example: maxScaleXGrow 8 on a width of 400 gives
    // 0.02.
    float scaleXMinSide = maxScaleXShrink / viewWidth;
    float scaleXMaxSide = maxScaleXGrow / viewWidth;
    float scaleYDistanceInPercent = maxScaleYDistance / viewHeight;

    // The container scales with the same progress curve as the back gesture swipe - The
    // further you swipe, the further the container scales.
    float width = viewWidth;
    // The pivot sits on the attached edge, so that edge stays fixed and only the free edge moves.
    view.setPivotX(gravityIsAbsoluteLeft ? 0 : width);
    float newScaleX =
        AnimationUtils.lerp(
            0,
            isGrowing ? scaleXMaxSide : -scaleXMinSide,
            progress);
    float scaleX = 1 + newScaleX;
    view.setScaleX(scaleX);

    // Cap the scale Y so that we don't scale more than a percentage of the view.
    float scaleY = 1 - AnimationUtils.lerp(0, scaleYDistanceInPercent, progress);
    view.setScaleY(scaleY);

    // Undo the horizontal scaling done by the side sheet for its children.
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        View child = viewGroup.getChildAt(i);
        child.setPivotX(gravityIsAbsoluteLeft ? width - child.getRight() + child.getWidth()
            : -child.getLeft());
        child.setPivotY(-child.getTop());
        // Counter-scales children while growing. Example: newScaleX 0.02 gives 1.02 * 0.98 =
        // 0.9996, so the content keeps about its width. While shrinking, children shrink along
        // with the sheet.
        child.setScaleX(isGrowing ? 1 - newScaleX : 1);
        // The product of the parent and child vertical scales equals the horizontal product, so
        // content keeps its aspect ratio. The check skips the division when scaleY reaches 0.
        child.setScaleY(scaleY != 0 ? (scaleX / scaleY) * (isGrowing ? 1 - newScaleX : 1) : 1);
      }
    }
  }

  /** Updates the animation state with the {@link BackEventCompat} during back. */
  public void onBackProgressed(BackEventCompat backEvent,
      int gravity) {
    // A null result means this event is ignored.
    BackEventCompat previousEvent = super.onUpdateBackProgress(backEvent);
    if (previousEvent == null) {
      return;
    }
    boolean isStartedFromLeftEdge = backEvent.getSwipeEdge() == 0;
    float progress = backEvent.getProgress();

    applyBackProgress(progress, isStartedFromLeftEdge, gravity);
  }
}
