package com.brivirel.helpmorelib.badge.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brivirel.helpmorelib.util.Logger;

public class BadgeView extends AppCompatTextView {

  private static final int DEFAULT_MARGIN_DIP = 5;

  private static final int DEFAULT_LR_PADDING_DIP = 5;

  private static final int DEFAULT_CORNER_RADIUS_DIP = 8;

  private static final int DEFAULT_ELEVATION = 20;

  /**
   * Same value as POSITION_TOP_RIGHT, so a new badge sits in the top-right corner.
   */
  private static final int DEFAULT_POSITION = 2;

  /**
   * ARGB form: alpha 0xCC is 204 of 255, so the red badge is about 80% opaque.
   */
  private static final int DEFAULT_BADGE_COLOR =
      Color.parseColor("#CCFF0000");

  private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

  private static final String DEFAULT_TEXT = "!";

  private static final int DEFAULT_ANIMATION_DURATION = 2000;

  private Context context;

  private Animation fadeIn;
  private Animation fadeOut;

  private int badgeMarginH;
  private int badgeMarginV;
  private int badgeColor;
  /**
   * Null means wrap_content both ways; otherwise x holds the width and y the height, in pixels.
   */
  private Point badgeHeightWidth = null;
  private int badgePosition;
  private ShapeDrawable badgeShapeBg;
  private BitmapDrawable badgeBitmapBg;

  private View target;

  private FrameLayout container;
  
  public boolean textEnabled = true;

  public static final int POSITION_TOP_LEFT = 1;

  public static final int POSITION_TOP_RIGHT = 2;

  public static final int POSITION_BOTTOM_LEFT = 3;

  public static final int POSITION_BOTTOM_RIGHT = 4;

  public static final int POSITION_CENTER = 5;

  private boolean isShown;
  /**
   * -1 means no resource id was given; show() reads it only after the shape and bitmap
   * backgrounds.
   */
  private int badgeBitmapBgRes = -1;

  public BadgeView(final Context context) {
    this(context, (AttributeSet) null, android.R.attr.textViewStyle);
  }

  public BadgeView(final Context context, final AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public BadgeView(final Context context, final AttributeSet attrs,
                   final int defStyle) {
    this(context, attrs, defStyle, null);
  }

  public BadgeView(final Context context, final View target) {
    this(context, null, android.R.attr.textViewStyle, target);
  }

  /**
   * Every constructor ends here. A non-null target is wrapped and the badge stays hidden; a null
   * target shows the badge at once with the default fade-in.
   */
  public BadgeView(final Context context, final AttributeSet attrs,
                   final int defStyle, final View target) {
    super(context, attrs, defStyle);
    init(context, target);
  }

  /**
   * Returns the color of the badge background.
   * @return the color of the badge background.
   */
  public int getBadgeBackgroundColor() {
    return badgeColor;
  }

  /**
   * Returns the position value of the badge.
   * @return the position value of the badge.
   */
  public int getBadgePosition() {
    return badgePosition;
  }

  /**
   * Returns the horizontal margin of the badge.
   * @return the horizontal margin of the badge.
   */
  public int getHorizontalBadgeMargin() {
    return badgeMarginH;
  }

  /**
   * Returns the target view.
   * @return the target view.
   */
  public View getTarget() {
    return target;
  }

  /**
   * Returns the vertical margin of the badge.
   * @return the vertical margin of the badge.
   */
  public int getVerticalBadgeMargin() {
    return badgeMarginV;
  }

  /**
   * Hide the badge.
   */
  public void hide() {
    hide(false, null);
  }

  /**
   * Hide the badge, with animation.
   * @param anim the animation to be used.
   */
  public void hide(final Animation anim) {
    hide(true, anim);
  }

  /**
   * Hide the badge, possibly with animation.
   * @param animate if set to true, the default animation will be used.
   */
  public void hide(final boolean animate) {
    hide(animate, fadeOut);
  }

  @Override
  public boolean isShown() {
    // Returns the badge's own flag, not View's check of this view and all its ancestors being
    // visible.
    return isShown;
  }

  /**
   * Sets a drawable resource as badge background.
   * @param bitmapBg drawable resource to be used as badge background.
   */
  public void setBackground(int bitmapBg) {
    // Takes effect only at the next show(), and only if no shape or bitmap background is set and
    // the view has no background yet.
    badgeBitmapBgRes = bitmapBg;
  }

  /**
   * Sets a Drawable as badge background.
   * @param bitmapBg Drawable to be used as badge background.
   */
  public void setBackground(BitmapDrawable bitmapBg) {
    badgeBitmapBg = bitmapBg;
  }

  /**
   * Sets the color of the badge background.
   * @param badgeColor to be used as badge background.
   */
  public void setBadgeBackgroundColor(final int badgeColor) {
    this.badgeColor = badgeColor;
    // Rebuilds the rounded shape in the new color. show() prefers it over bitmap backgrounds, but
    // installs a background only while the view has none.
    badgeShapeBg = getDefaultBackground();
  }

  /**
   * Set width and height of the badge dimensions
   */
  public void setBadgeHeightWidth(final int badgeHeightDip, final int badgeWidthDip) {
    // The parameters come height first, but the Point stores width in x and height in y.
    final int hInPixels = dipToPixels(badgeWidthDip);
    final int vInPixels = dipToPixels(badgeHeightDip);
    this.badgeHeightWidth = new Point(hInPixels, vInPixels);
  }

  /**
   * Set the horizontal margin and the vertical margin of the badge.
   * @param badgeMargin margin to be used to set horizontal margin and vertical margin.
   */
  public void setBadgeMargin(final int badgeMargin) {
    this.badgeMarginH = badgeMargin;
    this.badgeMarginV = badgeMargin;
  }

  /**
   * Set the horizontal margin and the vertical margin of the badge.
   * @param horizontal margin to be used as horizontal margin.
   * @param vertical margin to be used as vertical margin.
   */
  public void setBadgeMargin(final int horizontal, final int vertical) {
    this.badgeMarginH = horizontal;
    this.badgeMarginV = vertical;
  }

  /**
   * Set the position value of the badge.
   * @param position the position value to be used.
   */
  public void setBadgePosition(final int position) {
    this.badgePosition = position;
  }

  /**
   * Display the badge.
   */
  public void show() {
    show(false, null);
  }

  /**
   * Display the badge, with animation.
   * @param anim the animation to be used.
   */
  public void show(final Animation anim) {
    show(true, anim);
  }

  /**
   * Display the badge, possibly with animation.
   * @param animate if set to true, the default animation will be used.
   */
  public void show(final boolean animate) {
    show(animate, fadeIn);
  }

  /**
   * Toggle the visibility of the badge (if shown turns to hides, if hidden
   * shows up)
   */
  public void toggle() {
    toggle(false, null, null);
  }

  /**
   * Toggle the visibility of the badge (if shown turns to hides, if hidden
   * shows up)
   * @param animIn the animation to be used for show.
   * @param animOut the animation to be used for hide.
   */
  public void toggle(final Animation animIn, final Animation animOut) {
    toggle(true, animIn, animOut);
  }

  /**
   * Toggle the visibility of the badge (if shown turns to hides, if hidden
   * shows up)
   * @param animate if set to true, the default animations will be used.
   */
  public void toggle(final boolean animate) {
    toggle(animate, fadeIn, fadeOut);
  }

  /**
   * Remove the current view from the hierarchy and substitutes the taragetView
   * as originally it was.
   */
  public void unbadge() {
    // Reverses applyTo(): the target takes back the container's layout params, id and child index.
    // Needs a container, so the badge must have been built with a target.
    final ViewGroup.LayoutParams containerLp = container.getLayoutParams();
    final ViewParent containerParent = container.getParent();
    final int containerId = container.getId();

    target.setLayoutParams(containerLp);
    target.setId(containerId);

    final ViewGroup parentGroup = (ViewGroup) containerParent;
    if (null != parentGroup) {
      final int targetIndex = parentGroup.indexOfChild(container);
      // A view can have only one parent, so the target must leave the container before the parent
      // group adds it.
      container.removeView(target);
      parentGroup.removeView(container);
      parentGroup.addView(target, targetIndex, containerLp);
    }

    // Also detaches the badge, which leaves no view in the hierarchy.
    container.removeAllViews();
  }

  /**
   * Builds params for the badge inside the container. The margin goes only on the sides the badge
   * hugs. An unknown position keeps FrameLayout's default gravity and no margins.
   */
  private void applyLayoutParams() {
    Logger.d("applyLayoutParams");
    FrameLayout.LayoutParams lp = null;

    if (badgeHeightWidth != null) {
      lp = new FrameLayout.LayoutParams(badgeHeightWidth.x, badgeHeightWidth.y);
    }
    else {
      final int wrapContent = FrameLayout.LayoutParams.WRAP_CONTENT;
      lp = new FrameLayout.LayoutParams(wrapContent, wrapContent);
    }

    // Centers the text inside the badge; lp.gravity below places the badge in the container.
    setGravity(Gravity.CENTER);

    switch (badgePosition) {
      case POSITION_TOP_LEFT:
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
        break;

      case POSITION_TOP_RIGHT:
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
        break;

      case POSITION_BOTTOM_LEFT:
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
        break;

      case POSITION_BOTTOM_RIGHT:
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
        break;

      case POSITION_CENTER:
        lp.gravity = Gravity.CENTER;
        lp.setMargins(0, 0, 0, 0);
        break;

      default:
        break;
    }

    setLayoutParams(lp);
  }

  /**
   * Puts a FrameLayout in the target's place and moves the target into it. The layout params,
   * parent and id are read before anything moves.
   */
  private void applyTo(final View target) {
    Logger.d("applyTo");

    final ViewGroup.LayoutParams lp = target.getLayoutParams();
    final ViewParent targetParent = target.getParent();
    final int targetId = target.getId();

    // The target gets a fresh id so the container can take the old one without two views sharing
    // it. Lookups and layout rules that use the old id then reach the container.
    target.setId(ViewIdGenerator.generateViewId());

    container = new FrameLayout(context);

    container.setId(targetId);
    container.setLayoutParams(lp);

    final ViewGroup parentGroup = (ViewGroup) targetParent;
    if (null != parentGroup) {
      // Keeping the index keeps the container in the target's place among its siblings.
      final int targetIndex = parentGroup.indexOfChild(target);
      parentGroup.removeView(target);
      parentGroup.addView(container, targetIndex, lp);
    }
    // The target is child 0 and the badge child 1, so the badge is drawn over the target.
    container.addView(target, 0);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        && target instanceof Button) {
    }

    // Hidden until show(); isShown is already false from init().
    setVisibility(GONE);
    final int wrapContent = FrameLayout.LayoutParams.WRAP_CONTENT;
    final FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(wrapContent, wrapContent);
    fl.gravity = Gravity.CENTER;
    container.addView(this, 1);
  }

  /**
   * The cast truncates: 5 dip at density 1.5 is 7.5, which becomes 7 px.
   */
  private int dipToPixels(final int dip) {
    final Resources r = getResources();
    final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                   dip, r.getDisplayMetrics());
    return px;
  }

  private ShapeDrawable getDefaultBackground() {
    final int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
    // Eight values give an x and y radius for each of the four corners. 8 dip at density 2 makes
    // every radius 16 px.
    final float[] outerRadius = new float[]{r, r, r, r, r, r, r, r};

    // No inner rectangle, so the shape is a solid fill.
    final RoundRectShape rr = new RoundRectShape(outerRadius, null, null);
    final ShapeDrawable drawable = new ShapeDrawable(rr);

    drawable.getPaint().setColor(badgeColor);

    return drawable;
  }

  private void hide(final boolean animate, final Animation anim) {
    // When animate is false, anim is ignored.
    setVisibility(GONE);
    if (animate) {
      startAnimation(anim);
    }

    isShown = false;
  }

  private void init(final Context context, final View target) {
    Logger.d("init");

    this.context = context;
    this.target = target;

    badgePosition = DEFAULT_POSITION;
    badgeMarginH = dipToPixels(DEFAULT_MARGIN_DIP);
    badgeMarginV = badgeMarginH;
    badgeColor = DEFAULT_BADGE_COLOR;

    setTypeface(Typeface.DEFAULT_BOLD);
    final int paddingPixels = dipToPixels(DEFAULT_LR_PADDING_DIP);
    setPadding(paddingPixels, 0, paddingPixels, 0);
    setTextColor(DEFAULT_TEXT_COLOR);

    fadeIn = new AlphaAnimation(0, 1);
    fadeIn.setInterpolator(new DecelerateInterpolator());
    fadeIn.setDuration(DEFAULT_ANIMATION_DURATION);

    fadeOut = new AlphaAnimation(1, 0);
    fadeOut.setInterpolator(new AccelerateInterpolator());
    fadeOut.setDuration(DEFAULT_ANIMATION_DURATION);

    // init() runs from the constructor, so textEnabled still holds its initial true. Text from XML
    // attributes is kept; only empty text gets "!". Changing textEnabled later does not run this
    // again.
    if (textEnabled && TextUtils.isEmpty(getText())) {
      setText(DEFAULT_TEXT);
    }

    if (!textEnabled) {
      setText("");
    }

    isShown = false;
    if (null != this.target) {
      applyTo(this.target);
    }
    else {
      show(true);
    }
  }

  private void show(final boolean animate, final Animation anim) {
    Logger.d("show");

    // The background is chosen only once. The order is shape from the color setter, then bitmap,
    // then resource id, then the default rounded red shape.
    if (null == getBackground()) {
      if (badgeShapeBg != null) {
        setBackgroundDrawable(badgeShapeBg);
      }
      else if (badgeBitmapBg != null) {
        setBackgroundDrawable(badgeBitmapBg);
      }
      else if (badgeBitmapBgRes != -1) {
        setBackgroundResource(badgeBitmapBgRes);
      }
      else {
        setBackgroundDrawable(getDefaultBackground());
      }
    }

    // Layout params are rebuilt on every show, so position, margin and size changes made while
    // shown take effect at the next show().
    applyLayoutParams();

    if (animate) {
      startAnimation(anim);
    }
    setVisibility(VISIBLE);
    isShown = true;
  }

  private void toggle(final boolean animate, final Animation animIn, final Animation animOut) {
    if (isShown) {
      // A null animation turns off animating for that direction even when animate is true.
      hide(animate && (animOut != null), animOut);
    }
    else {
      show(animate && (animIn != null), animIn);
    }
  }

  /**
   * Get content container (which contains badge and target view)
   */
  public View getContainer() {
    return container;
  }

}
