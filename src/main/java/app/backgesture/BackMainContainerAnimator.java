package app.backgesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;

import androidx.activity.BackEventCompat;
import androidx.annotation.RequiresApi;

import com.google.android.material.R;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.motion.MaterialBackAnimationHelper;

/**
 * Contains the logic for implementing the predictive back progress animation on the main container
 * of the app.
 */
public class BackMainContainerAnimator extends MaterialBackAnimationHelper<View> {
  // The minimum gap we will allow between the main container and the edge of the screen.
  private final float minEdgeGap;

  // The maximum translation in Y that the main container should travel.
  private final float maxTranslationY;

  // The container bounds of this view at the start of the gesture back progress.
  private Rect containerBounds;

  // The container bounds of this view at the start of the gesture back progress,
  // relative to the anchor view.
  private Rect relativeBounds;

  // The max corner radius that should be applied to the main container.
  private Integer maxCornerRadius;

  // The touch position at the start of the gesture back progress.
  private float startProgress;

  /**
   * Both dimensions are read once here, in pixels, and stay fixed for the life of this animator.
   */
  public BackMainContainerAnimator(View view) {
    super(view);
    Resources resources = view.getResources();
    minEdgeGap = resources.getDimension(R.dimen.m3_back_progress_main_container_min_edge_gap);
    maxTranslationY =
        resources.getDimension(R.dimen.m3_back_progress_main_container_max_translation_y);
  }

  /**
   * Animates from the current radius back to getMaxCornerRadius(), the radius applyBackProgress
   * uses at progress 0.
   */
  private ValueAnimator createCornerAnimator(ClippableRoundedCornerLayout clippableLayout) {
    ValueAnimator cornerAnimator =
        ValueAnimator.ofFloat(clippableLayout.getCornerRadius(), getMaxCornerRadius());
    cornerAnimator.addUpdateListener(
        valueAnimator -> updateCornerRadius(clippableLayout, valueAnimator));
    return cornerAnimator;
  }

  /**
   * Returns scale and translation to identity. The anchor view is shown again only in
   * onAnimationEnd, so it stays hidden while the container is still shrunk.
   */
  private AnimatorSet createResetAnimator(View anchorView) {
    AnimatorSet resetAnimatorSet = new AnimatorSet();

    resetAnimatorSet.playTogether(
        ObjectAnimator.ofFloat(view, View.SCALE_X, 1),
        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1),
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0),
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0));
    resetAnimatorSet.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            if (anchorView != null) {
              anchorView.setVisibility(View.VISIBLE);
            }
          }
        });
    return resetAnimatorSet;
  }

  /**
   * Get max device corner radius of the current activity.
   *
   * @return max device corner radius
   */
  private int getDeviceCornerRadius() {
    // RoundedCorner and getRoundedCorner exist only from API 31. Older devices get 0, which means
    // square corners.
    if (Build.VERSION.SDK_INT >= 31) {
      WindowInsets insets = view.getRootWindowInsets();
      // getRootWindowInsets returns null while the view is detached, and that case also falls back
      // to 0.
      if (insets != null) {
        int topLeft = getCornerRadius(insets, RoundedCorner.POSITION_TOP_LEFT);
        int topRight = getCornerRadius(insets, RoundedCorner.POSITION_TOP_RIGHT);
        int bottomRight = getCornerRadius(insets, RoundedCorner.POSITION_BOTTOM_RIGHT);
        int bottomLeft = getCornerRadius(insets, RoundedCorner.POSITION_BOTTOM_LEFT);

        // The largest of the four corners is used, so one radius covers every rounded corner of
        // the screen.
        return Math.max(Math.max(topLeft, topRight), Math.max(bottomRight, bottomLeft));
      }
    }
    return 0;
  }

  /**
   * Get the curved edge radius of the screen at the given corner position.
   *
   * @param insets {@link WindowInsets}
   * @param cornerPosition position of the corner
   * @return curved edge radius
   */
  @RequiresApi(Build.VERSION_CODES.S)
  private int getCornerRadius(WindowInsets insets, int cornerPosition) {
    RoundedCorner roundedCorner = insets.getRoundedCorner(cornerPosition);
    // A null RoundedCorner means that corner has no known curve, so it counts as radius 0.
    return roundedCorner != null ? roundedCorner.getRadius() : 0;
  }

  /** Returns true if the given view appears at the top of the screen */
  private boolean isAtTopOfScreen() {
    // Only a position of exactly 0 counts. A container pushed down by even one pixel gets no
    // corner radius.
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int yPos = location[1];
    return yPos == 0;
  }

  private static void updateCornerRadius(
      ClippableRoundedCornerLayout clippableLayout, ValueAnimator valueAnimator) {
    float value = (float) valueAnimator.getAnimatedValue();
    clippableLayout.updateCornerRadius(value);
  }

  /**
   * maxCornerRadius is deliberately left as it is, so the cached radius carries over to later
   * gestures.
   */
  private void resetState() {
    startProgress = 0;
    containerBounds = null;
    relativeBounds = null;
  }

  /**
   * Animates the container back to its original scale, translation and corner radius.
   *
   * @param anchorView the view that was made invisible when the predictive back animation started.
   */
  public void cancelBackAnimation(View anchorView) {
    // With no back gesture in progress there is nothing to animate, and the captured start state
    // is kept.
    if (super.onCancelBackProgress() == null) {
      return;
    }
    AnimatorSet resetAnimator = createResetAnimator(anchorView);
    if (view instanceof ClippableRoundedCornerLayout) {
      ValueAnimator cornerAnimator =
          createCornerAnimator((ClippableRoundedCornerLayout) view);
      // The corner animator is added to the same set, so it starts together with the scale and
      // translation animators.
      resetAnimator.playTogether(cornerAnimator);
    }
    // The base duration applies to every animator in the set, including the corner one.
    resetAnimator.setDuration(cancelDuration);
    resetAnimator.start();
    // The state is cleared as soon as the animation starts. The reset only animates view
    // properties and does not read the captured bounds.
    resetState();
  }

  /**
   * Unlike cancelBackAnimation, this does not check the view and does not animate the corner
   * radius.
   */
  public void animateResetWithDuration(long animationDuration, View anchorView) {
    AnimatorSet resetAnimator = createResetAnimator(anchorView);
    resetAnimator.setDuration(animationDuration);
    resetAnimator.start();
    resetState();
  }

  /**
   * Computed on first call and cached for good, so a later change in window position or insets is
   * not picked up.
   */
  public int getMaxCornerRadius() {
    if (maxCornerRadius == null) {
      maxCornerRadius = isAtTopOfScreen() ? getDeviceCornerRadius() : 0;
    }
    return maxCornerRadius;
  }

  /**
   * Null before the first capture and after a reset. If no anchor view is given at capture, it
   * keeps its previous value.
   */
  public Rect getRelativeBounds() {
    return relativeBounds;
  }

  public Rect getContainerBounds() {
    return containerBounds;
  }

  /** Called when a swipe back event starts. */
  public void captureStartState(float progress, View anchorView) {
    // Captured before any scale or translation from this gesture has been applied.
    containerBounds = ViewUtils.calculateRectFromBounds(view);
    if (anchorView != null) {
      relativeBounds = ViewUtils.calculateOffsetRectFromBounds(view, anchorView);
    }
    // onBackStarted and onBackProgressed both take this value from backEvent.getTouchY(), so
    // applyBackProgress measures its delta from the value at the start of the gesture.
    startProgress = progress;
  }

  public void onBackStarted(BackEventCompat backEvent, View anchorView) {
    super.onStartBackProgress(backEvent);
    captureStartState(backEvent.getTouchY(), anchorView);
  }

  /** Apply the backEvent progress to the container. */
  public void applyBackProgress(
      float progress, boolean isStartedFromLeftEdge, float touchX, float finalCornerRadius) {
    // Every step below uses the interpolated progress, never the raw value.
    progress = super.interpolateProgress(progress);
    float viewWidth = view.getWidth();
    float viewHeight = view.getHeight();
    // Before layout the size is 0. Returning here leaves the view untouched and avoids dividing by
    // viewHeight below.
    if (viewWidth <= 0 || viewHeight <= 0) {
      return;
    }
    float scale = AnimationUtils.lerp(1, 0.9f, progress);
    // Uses the final 0.9 scale. Example: width 1000 shrinks to 900, leaving 50 on each side; with
    // a min gap of 8 the container may shift 42. The value is clamped at 0 for narrow views.
    float translationX = AnimationUtils.lerp(0, Math.max(0, (viewWidth - (0.9f * viewWidth)) / 2 - minEdgeGap),
        progress);
    // Positive, moving right, when the swipe starts at the left edge; negative otherwise.
    translationX *= isStartedFromLeftEdge ? 1 : -1;
    // Uses the current scale, so the allowed vertical travel grows with progress. Example: height
    // 2000 at scale 0.95 gives (2000 - 1900) / 2 - 8 = 42, then capped at maxTranslationY.
    float maxTranslationYEdge =
        Math.min(Math.max(0, (viewHeight - (scale * viewHeight)) / 2 - minEdgeGap), maxTranslationY);
    float touchYDelta = touchX - startProgress;
    // Example: a delta of 400 on a height of 2000 gives 0.2, so 20% of maxTranslationYEdge in the
    // direction of the delta.
    float touchYProgress = Math.abs(touchYDelta) / viewHeight;
    float yDirection = Math.signum(touchYDelta);
    float translationY = AnimationUtils.lerp(0, maxTranslationYEdge, touchYProgress) * yDirection;

    view.setScaleX(scale);
    view.setScaleY(scale);
    view.setTranslationX(translationX);
    view.setTranslationY(translationY);

    if (view instanceof ClippableRoundedCornerLayout) {
      // At progress 0 the radius matches the device corners; at 1 it reaches finalCornerRadius.
      float cornerRadius =  AnimationUtils.lerp(getMaxCornerRadius(), finalCornerRadius, progress);
      ((ClippableRoundedCornerLayout) view).updateCornerRadius(cornerRadius);
    }
  }

  /** Updates the animation state with the {@link BackEventCompat} during back. */
  public void onBackProgressed(BackEventCompat backEvent, View anchorView, float finalCornerRadius) {
    // A null result means this event is dropped and the view is not changed.
    BackEventCompat previousEvent = super.onUpdateBackProgress(backEvent);
    if (previousEvent == null) {
      return;
    }
    // The anchor is hidden on the first progress event, not in onBackStarted. The reset animator
    // shows it again.
    if (anchorView != null && anchorView.getVisibility() != View.INVISIBLE) {
      anchorView.setVisibility(View.INVISIBLE);
    }
    // A swipe edge of 0 is the left edge.
    boolean isStartedFromLeftEdge = backEvent.getSwipeEdge() == 0;
    float touchX = backEvent.getTouchY();
    float progress = backEvent.getProgress();
    applyBackProgress(progress, isStartedFromLeftEdge, touchX, finalCornerRadius);
  }
}
