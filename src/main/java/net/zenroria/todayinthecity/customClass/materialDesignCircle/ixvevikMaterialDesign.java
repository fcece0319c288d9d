/*
 * Builds a floating round button in the bottom-right corner that, when tapped, spins, fades in a
 * translucent backdrop and reveals a vertical stack of labelled item circles above it. Tapping the
 * button or the backdrop again reverses this. Sizes, colours, margins, icons and items are read
 * only when init() builds the views, so setters and AutoDeviceSizeMultiplier must be called before
 * init(). open() and close() run timed animations and cover the view with a temporary click
 * catcher while they run, and drawerOpen records which way the next tap goes. A tapped item is
 * decoded from its row tag and reported to the clickInterface listener.
 */
package net.zenroria.todayinthecity.customClass.materialDesignCircle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.util.ArrayList;

/**
 * the view which makes material design menu
 */
public class ixvevikMaterialDesign extends RelativeLayout {

    /**
     * Rotating icon layer of the main button; the coloured circle is a separate view beneath it.
     */
    private ImageView circleButton;
    /**
     * Full-size backdrop, shown only while the menu is open.
     */
    private FrameLayout backFrame;
    /**
     * Vertical stack of item rows built by subChildMaker; each row holds the label at child 0 and
     * the circle at child 1.
     */
    LinearLayout subCircleLayout;
    /**
     * Pixel padding inside the main circle and the item circles, which shrinks their icons.
     */
    int circlePadding = 35;
    /**
     * Side in pixels of the main circle; childDimension is the side of each item circle.
     */
    int dimension = 150;
    int childDimension = 120;
    /**
     * Space between the main circle and the item stack; subChildMaker doubles it as the gap
     * between label and circle.
     */
    int gapDistance = 20;
    /**
     * Degrees the main icon turns on open: one full turn plus 45.
     */
    int rotateAngle = 405;
    /**
     * Duration in milliseconds of both the open and the close animation.
     */
    long hideDuration = 300;
    /**
     * Stagger in milliseconds between item rows in showSubChild; each row animates for 1.5 times
     * this value.
     */
    int minSubChildAnimDuration = 100;
    int minSubChildCircleAnimDuration = 170;
    /**
     * A value of 0 selects DEFAULT_COLOR, and since 0 is fully transparent, a transparent backdrop
     * can't be chosen. circleColor works the same way with DEFAULT_CIRCLE_COLOR.
     */
    int backFrameColor = 0;
    int circleColor = 0;
    private String FRAME_TAG = "backMaterialFrame";
    public String DEFAULT_COLOR = "#aaffffff";
    public String DEFAULT_CIRCLE_COLOR = "#ffff0000";
    int circleImageIcon = 0;
    /**
     * Margins in pixels around the main circle, which is pinned bottom-right; the item stack is
     * offset from the right and bottom values.
     */
    int LEFT_MARGIN = 0;
    int RIGHT_MARGIN = 24;
    int TOP_MARGIN = 0;
    int BOTTOM_MARGIN = 24;
    /**
     * Item data read once by makeSubChild; changing the list after init() does not alter the rows
     * already built.
     */
    ArrayList<materialCircleChild> subCircles = new ArrayList<>();
    private boolean drawerOpen = false;
    /**
     * Item tags in row order, so a tag's index here is its row's index in subCircleLayout.
     */
    ArrayList<String> allTags = new ArrayList<>();
    public clickInterface listener;

    public ixvevikMaterialDesign(Context context) {
        super(context);
    }

    public ixvevikMaterialDesign(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ixvevikMaterialDesign(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * set click listener for subCircles
     *
     * @param listener clickInterface
     */
    public void setChildClickListener(clickInterface listener) {
        this.listener = listener;
    }

    /**
     * Adds a full-size view with an empty click handler as the last child, so it lies above every
     * other child and swallows taps while an animation runs.
     */
    private void addClickCatcher() {
        FrameLayout clickCatcher = new FrameLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        clickCatcher.setLayoutParams(lp);
        clickCatcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        addView(clickCatcher);
    }

    private void removeClickCatcher() {
        // Removes whatever child is last, which is the catcher only if nothing was added since
        // addClickCatcher.
        removeViewAt(getChildCount() - 1);
    }

    /**
     * initialize view and create view for it
     */
    public void init() {
        // The order of adding sets the drawing order: backdrop at the bottom, then the main
        // circle, then the item stack on top.
        RelativeLayout.LayoutParams mainLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(mainLP);
        addView(makeFrameLayout());
        makeMainCircle();
        makeSubChild();
    }

    /**
     * make subCircle View
     */
    private void makeSubChild() {

        subCircleLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams mLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLP.addRule(ALIGN_PARENT_BOTTOM);
        mLP.addRule(ALIGN_PARENT_RIGHT);

        subCircleLayout.setOrientation(LinearLayout.VERTICAL);
        // Centres the stack over the main circle and starts it just above it. With the defaults,
        // the right margin is 24 + (150 - 120) / 2 = 39 and the bottom margin is 24 + 150 + 20 =
        // 194.
        mLP.setMargins(0, 0, RIGHT_MARGIN + ((dimension - childDimension) / 2), BOTTOM_MARGIN + dimension + this.gapDistance);
        subCircleLayout.setGravity(Gravity.BOTTOM);
        subChildMaker cMaker = new subChildMaker(getContext(), childDimension, this.gapDistance, this.circlePadding);
        for (int i = 0; i < subCircles.size(); i++) {
            subCircleLayout.addView(cMaker.make(subCircles.get(i), i));
            // allTags gets one entry per row in the same order, which getTextViewWithTag relies
            // on.
            allTags.add(subCircles.get(i).getTag());
        }
        subCircleLayout.setLayoutParams(mLP);
        for (int i = 0; i < subCircleLayout.getChildCount(); i++) {
            // Rows become visible, but their label and circle stay GONE, as subChildMaker left
            // them, until showSubChild reveals them.
            subCircleLayout.getChildAt(i).setVisibility(VISIBLE);
            subCircleLayout.getChildAt(i).setOnClickListener(clickListener);
        }
        addView(subCircleLayout);
    }

    /**
     * set clickListener for subCircle events
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is "title--index--tag" as set by subChildMaker. Titles and tags must not
            // contain "--". The limit -1 keeps an empty data tag as an empty tag[2].
            String[] tag = view.getTag().toString().split("--", -1);
            // Without a listener, item taps do nothing; the circle and label are passed by their
            // fixed positions in the row.
            if (listener != null) {
                listener.clicked(Integer.valueOf(tag[1]), tag[0], view,
                        (ImageView) ((LinearLayout) view).getChildAt(1),
                        (TextView) ((LinearLayout) view).getChildAt(0), tag[2]);
            }
        }
    };

    /**
     * make popup back frame
     *
     * @return FrameLayout
     */
    private FrameLayout makeFrameLayout() {
        backFrame = new FrameLayout(getContext());
        RelativeLayout.LayoutParams mP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backFrame.setBackgroundColor(backFrameColor == 0 ? Color.parseColor(DEFAULT_COLOR) : backFrameColor);
        backFrame.setLayoutParams(mP);
        backFrame.setTag(FRAME_TAG);
        // Hidden until open() makes it visible at the start of its fade-in.
        backFrame.setVisibility(INVISIBLE);
        backFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Since the backdrop only shows while the menu is open, a tap here normally closes
                // it.
                if (drawerOpen)
                    close();
                else open();
            }
        });
        return backFrame;
    }

    /**
     * add main Floating button to screen
     */
    private void makeMainCircle() {
        circleHelper mHelper = new circleHelper(getContext());
        // The coloured circle is a separate view with no icon. Only circleButton, laid over it,
        // carries the icon and rotates, so the circle and its shadow stay still.
        ImageView circleBackground = mHelper.makeCircle(0, dimension, circleColor == 0 ? Color.parseColor(DEFAULT_CIRCLE_COLOR) : circleColor);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dimension, dimension);
        lp.setMargins(LEFT_MARGIN, TOP_MARGIN, RIGHT_MARGIN, BOTTOM_MARGIN);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(ALIGN_PARENT_RIGHT);
        circleBackground.setLayoutParams(lp);
        int padding = circlePadding;
        addView(circleBackground);
        circleButton = new ImageView(getContext());
        circleButton.setImageResource(circleImageIcon);
        // Both views share one LayoutParams object, so they take the same box, and the circle
        // bitmap, 20 px larger than dimension, is scaled down into it.
        circleButton.setLayoutParams(lp);
        circleButton.setPadding(padding, padding, padding, padding);
        circleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerOpen)
                    close();
                else open();
            }
        });
        circleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(circleButton);
    }

    public TextView getTextViewWithTag(String tag) {
        // An unknown tag gives index -1, for which getChildAt returns null, and the cast chain
        // then throws NullPointerException. With repeated tags, the first row wins.
        return (TextView) ((LinearLayout) subCircleLayout.getChildAt(allTags.indexOf(tag))).getChildAt(0);
    }

    public void open() {
        // The catcher goes in before the animation and is removed in onAnimationEnd.
        addClickCatcher();
        // The flag flips at once, so isDrawerOpen and the next tap see the new state even
        // mid-animation.
        drawerOpen = true;

        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(circleButton, "rotation", 0f, rotateAngle),
                ObjectAnimator.ofFloat(backFrame, "alpha", 0f, 1f));
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                backFrame.setVisibility(VISIBLE);
                // Item rows start their own staggered animations together with the backdrop fade.
                showSubChild();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                removeClickCatcher();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.setDuration(hideDuration).start();
    }

    /**
     * animate subChild Scale of ImageView
     */
    private void subCircleScaleAnimation() {
        for (int i = subCircleLayout.getChildCount() - 1; i > -1; i--) {
            final View v = ((LinearLayout) subCircleLayout.getChildAt(i)).getChildAt(1);
            AnimatorSet setCircles = new AnimatorSet();
            setCircles.playTogether(ObjectAnimator.ofFloat(v, "scaleX", 0f, 1f),
                    ObjectAnimator.ofFloat(v, "scaleY", 0f, 1f));

            setCircles.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    v.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            setCircles.setStartDelay((subCircleLayout.getChildCount() - 1 - i) * minSubChildCircleAnimDuration);
            setCircles.setDuration(minSubChildCircleAnimDuration * 2);
            setCircles.start();

            AnimatorProxy.wrap(v).setPivotX(0.5f);
            AnimatorProxy.wrap(v).setPivotY(1);
        }
    }

    /**
     * animate subChildren in, one after another from the bottom
     */
    private void showSubChild() {
        // Walks from the last row, the one nearest the main circle, upwards. Row i waits (count -
        // 1 - i) × 100 ms and runs 150 ms, so with three rows, row 2 runs 0–150 ms, row 1 runs
        // 100–250 ms and row 0 runs 200–350 ms.
        for (int i = subCircleLayout.getChildCount() - 1; i > -1; i--) {
            AnimatorSet setChild = new AnimatorSet();
            final TextView text = (TextView) ((LinearLayout) subCircleLayout.getChildAt(i)).getChildAt(0);
            final ImageView circle = (ImageView) ((LinearLayout) subCircleLayout.getChildAt(i)).getChildAt(1);

            // The row above, or null for the top row, which has no next row to reveal.
            final TextView textNext = i == 0 ? null : (TextView) ((LinearLayout) subCircleLayout.getChildAt(i - 1)).getChildAt(0);
            final ImageView circleNext = i == 0 ? null : (ImageView) ((LinearLayout) subCircleLayout.getChildAt(i - 1)).getChildAt(1);
            final int index = i;
            // Three-value animators give keyframes at the start, middle and end, so each circle
            // reaches half size halfway through.
            setChild.playTogether(ObjectAnimator.ofFloat(text, "translationY", 10f, 1f, 1f),
                    ObjectAnimator.ofFloat(text, "alpha", 0f, 1f, 1f),
                    ObjectAnimator.ofFloat(circle, "scaleX", 0f, 0.5f, 1f),
                    ObjectAnimator.ofFloat(circle, "scaleY", 0f, 0.5f, 1f),
                    ObjectAnimator.ofFloat(circle, "alpha", 0f, 1f, 1f));
            setChild.setStartDelay((subCircleLayout.getChildCount() - 1 - i) * minSubChildAnimDuration);
            setChild.setDuration(minSubChildAnimDuration * 3 / 2);
            setChild.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Only the bottom row shows itself at start, and each row above is shown when
                    // the row below ends. In the three-row example, row 1 appears at 150 ms,
                    // partway through its own animation.
                    if (index == subCircleLayout.getChildCount() - 1) {
                        text.setVisibility(VISIBLE);
                        circle.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (textNext != null && circleNext != null) {
                        textNext.setVisibility(VISIBLE);
                        circleNext.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            setChild.start();

            AnimatorProxy.wrap(circle).setPivotX(0.5f);
            AnimatorProxy.wrap(circle).setPivotY(1);
        }
    }

    public void close() {
        // The catcher blocks taps during the fade and is removed only after the views are reset.
        addClickCatcher();
        drawerOpen = false;

        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(circleButton, "rotation", rotateAngle, 0f),
                ObjectAnimator.ofFloat(backFrame, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(subCircleLayout, "alpha", 1f, 0f));
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // GONE is undone by open(), which sets the backdrop VISIBLE again.
                backFrame.setVisibility(GONE);

                // Restores the stack's alpha after the fade to 0 so the next open can show it; the
                // rows' contents are hidden instead.
                ViewPropertyAnimator.animate(subCircleLayout).setDuration(1).alpha(1f).start();

                // Hides every label and circle again so showSubChild can reveal them from scratch.
                for (int i = 0; i < subCircleLayout.getChildCount(); i++) {
                    ((LinearLayout) subCircleLayout.getChildAt(i)).getChildAt(1).setVisibility(GONE);
                    ((LinearLayout) subCircleLayout.getChildAt(i)).getChildAt(0).setVisibility(GONE);
                }
                removeClickCatcher();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.setDuration(hideDuration).start();
    }

    /**
     * set Margins of the material design
     *
     * @param left   int
     * @param top    int
     * @param right  int
     * @param bottom int
     */
    public void setMargins(int left, int top, int right, int bottom) {
        // Takes effect only on views built by a later init().
        this.LEFT_MARGIN = left;
        this.RIGHT_MARGIN = right;
        this.TOP_MARGIN = top;
        this.BOTTOM_MARGIN = bottom;
    }

    public void AutoDeviceSizeMultiplier() {
        // Needs the context to be an Activity, otherwise the cast throws ClassCastException. If
        // getWidth returns 1080, dimension becomes 216, childDimension 180, gapDistance 36,
        // circlePadding 54, and the right and bottom margins 30 (216 / 7 rounded down). The left
        // and top margins keep their values.
        HeightAndWidthCalculator mCal = new HeightAndWidthCalculator((Activity) getContext());
        dimension = mCal.getWidth() / 5;
        childDimension = mCal.getWidth() / 6;
        gapDistance = (dimension / 6);
        circlePadding = (dimension / 4);
        RIGHT_MARGIN = BOTTOM_MARGIN = (dimension / 7);
    }

    public boolean isDrawerOpen() {
        return drawerOpen;
    }

    /**
     * set main Circle dimension
     *
     * @param dimension int
     */
    public void setDimension(int dimension) {
        // Read only at init(); unlike AutoDeviceSizeMultiplier, it leaves childDimension, the gap
        // and the padding unchanged.
        this.dimension = dimension;
    }

    /**
     * set the Background frame color
     *
     * @param backFrameColor int
     */
    public void setBackFrameColor(int backFrameColor) {
        this.backFrameColor = backFrameColor;
    }

    /**
     * set the main Circle Color
     *
     * @param circleColor int
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * set image icon for main Circle
     *
     * @param circleImageIcon int
     */
    public void setCircleImageIcon(int circleImageIcon) {
        this.circleImageIcon = circleImageIcon;
    }

    /**
     * set subCircle for material design
     *
     * @param subCircles list
     */
    public void setSubCircles(ArrayList<materialCircleChild> subCircles) {
        // Keeps the caller's list object itself; makeSubChild reads it when init() runs.
        this.subCircles = subCircles;
    }

    /**
     * get main Circle Padding
     */
    public int getCirclePadding() {
        return circlePadding;
    }

    public void setCirclePadding(int circlePadding) {
        this.circlePadding = circlePadding;
    }
}
