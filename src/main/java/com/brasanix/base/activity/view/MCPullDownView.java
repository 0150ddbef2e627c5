/*
 * Implements a pull-to-refresh container: a header bar sits above the content, and dragging a list
 * down from its top shifts both down by half the finger distance. Touches flow from
 * dispatchTouchEvent into the GestureDetector, whose onScroll calls move to change the offset
 * mPading and step through the STATE_ constants. Lifting the finger calls release, which either
 * snaps the header closed or pins it open at MAX_LENGHT and fires UpdateHandle.onRefresh.
 * updateView and onLayout both place the two children from mPading, so every offset change is
 * followed by one of them. Callers finish a refresh with endUpdate or end, which return the view
 * to STATE_CLOSE.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.utils.MCStringBundleUtil;

import java.util.Calendar;

public class MCPullDownView extends FrameLayout implements GestureDetector.OnGestureListener {

	public final String TAG = "MCPullDownView";

	public static final int STATE_CLOSE = 1;

	public static final int STATE_OPEN = 2;

	public static final int STATE_OPEN_MAX = 4;

	public static final int STATE_OPEN_RELEASE = 3;

	public static final int STATE_OPEN_MAX_RELEASE = 5;

	public static final int STATE_UPDATE = 6;

	public static final int STATE_UPDATE_SCROLL = 7;

	public static final long PROGRESS_BAR_DELAY = 100;

	/**
	 * Overwritten by every instance's init from the pull-down height dimension; it is the pull
	 * distance at which release starts a refresh and the height the header occupies when pinned
	 * open.
	 */
	public static int MAX_LENGHT = 0;

	public static int MAX_PADDING = 120;

	private Animation mAnimationDown;

	private Animation mAnimationUp;

	/**
	 * Time shown after the update-time label in the header title; it starts at construction time
	 * and is replaced by endUpdate or setUpdateDate.
	 */
	private long mDate;

	private GestureDetector mDetector;

	private boolean mIsAutoScroller;

	private MCProgressBar mProgressBar;

	private TextView mTitle;

	/**
	 * Vertical offset of both children: 0 when closed, negative while pulled down, and -MAX_LENGHT
	 * when the header is pinned during a refresh.
	 */
	private int mPading;

	/**
	 * Holds one of the STATE_ constants; dispatchTouchEvent tests the refreshing states 6 and 7 by
	 * number.
	 */
	private int mState;

	private ImageView mArrow;

	private UpdateHandle mUpdateHandle;

	private RelativeLayout mProgressBarLayout;

	private MCResource resource;

	private View mView;

	private boolean menable = true;

	public MCPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		addUpdateBar();
	}

	public MCPullDownView(Context context) {
		super(context);
		init();
		addUpdateBar();
	}

	private void init() {
		mDetector = new GestureDetector(this);
		mState = STATE_CLOSE;
		resource = MCResource.getInstance(getContext());

		MAX_LENGHT = getResources().getDimensionPixelSize(resource.getDimenId("mc_forum_pull_down_height"));
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);

		mDetector.setIsLongpressEnabled(true);
		mDate = Calendar.getInstance().getTimeInMillis();
	}

	private void addUpdateBar() {
		// Rotates the arrow about its own centre so it points up; fillAfter keeps it at -180 until
		// mAnimationDown turns it back.
		mAnimationUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimationUp.setInterpolator(new LinearInterpolator());
		mAnimationUp.setDuration(250);
		mAnimationUp.setFillAfter(true);

		mAnimationDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimationDown.setInterpolator(new LinearInterpolator());
		mAnimationDown.setDuration(250);
		mAnimationDown.setFillAfter(true);

		// Added in the constructor, before the children declared in XML, so the header is child 0
		// and the content is child 1, the indices that updateView, onLayout and onScroll rely on.
		mView = LayoutInflater.from(getContext()).inflate(
				resource.getLayoutId("mc_forum_widget_pull_down_view"), null);
		mView.setVisibility(View.INVISIBLE);
		addView(mView);

		mArrow = (ImageView) mView.findViewById(resource.getViewId("mc_forum_arrow_img"));
		mProgressBarLayout = (RelativeLayout) mView
				.findViewById(resource.getViewId("mc_forum_loading_container"));
		mProgressBar = (MCProgressBar) mView
				.findViewById(resource.getViewId("mc_forum_progress_bar"));
		mTitle = (TextView) mView.findViewById(resource.getViewId("mc_forum_tv_title"));
	}

	/**
	 * Adds baisY to mPading, advances the state machine and returns true when the drag was
	 * handled. A positive total returns false at once without moving the views. With MAX_LENGHT
	 * 60, four steps of -15 go from CLOSE to OPEN at -15 and from OPEN to OPEN_MAX at -60, where
	 * the arrow flips up.
	 */
	protected boolean move(float baisY, boolean bool) {
		mPading = (int) (mPading + baisY);
		if (mPading > 0) {
			return false;

		}

		// Only runs when bool is false; onScroll always passes true.
		if (!bool) {
			if (mState == STATE_OPEN_MAX_RELEASE) {
				mState = STATE_UPDATE;
				if (mUpdateHandle != null) {
					mUpdateHandle.onRefresh();
				}

			}

			if (mState == STATE_UPDATE && mPading == 0) {
				mState = STATE_CLOSE;
			}

			if (mState == STATE_OPEN_RELEASE && mPading == 0) {
				mState = STATE_CLOSE;
			}

			if (mState == STATE_UPDATE_SCROLL && mPading == 0) {
			} else {
				mState = STATE_UPDATE_SCROLL;
			}

		}
		boolean b = false;
		switch (mState) {
		case STATE_CLOSE:

			if (mPading > 0) {
				return true;
			}
			mState = STATE_OPEN;
			mProgressBarLayout.setVisibility(INVISIBLE);
			mArrow.setVisibility(VISIBLE);
			mArrow.setAnimation(mAnimationDown);
			updateTitle(getResources().getString(
					resource.getStringId("mc_forum_drop_dowm")));
			updateView();
			b = true;
			break;
		case STATE_OPEN:
			if (Math.abs(mPading) >= MAX_LENGHT) {
				mState = STATE_OPEN_MAX;
				mProgressBarLayout.setVisibility(INVISIBLE);
				mArrow.setVisibility(VISIBLE);
				mArrow.clearAnimation();
				mArrow.startAnimation(mAnimationUp);
				updateTitle(getResources().getString(
						resource.getStringId("mc_forum_release_update")));
			}
			updateView();
			b = true;
			break;
		case STATE_OPEN_MAX:
			if (Math.abs(mPading) <= MAX_LENGHT) {
				mState = STATE_OPEN;
				mProgressBarLayout.setVisibility(INVISIBLE);
				mArrow.setVisibility(VISIBLE);
				mArrow.clearAnimation();
				mArrow.startAnimation(mAnimationDown);
				updateTitle(getResources().getString(
						resource.getStringId("mc_forum_drop_dowm")));
				updateView();
			}
			b = true;
			break;
		case STATE_UPDATE:
		case STATE_UPDATE_SCROLL:
			mArrow.clearAnimation();
			mArrow.setVisibility(INVISIBLE);
			// The Handler is bound to the calling UI thread, and the spinner appears
			// PROGRESS_BAR_DELAY ms later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					mProgressBarLayout.setVisibility(VISIBLE);
					mProgressBar.show();
				}
			}, PROGRESS_BAR_DELAY);
			updateView();
			break;
		}

		// A drag back to exactly zero ends in STATE_CLOSE, whichever branch ran above.
		if (mPading == 0) {

			mState = STATE_CLOSE;
			updateView();

			b = true;
		}
		return b;
	}

	/**
	 * Called on ACTION_UP. An open header shorter than MAX_LENGHT snaps closed; otherwise it is
	 * pinned at MAX_LENGHT and a refresh starts. Returns false in the closed and refreshing
	 * states.
	 */
	private boolean release() {
		boolean b = false;

		if (mPading >= 0) {
			b = false;
		}

		switch (mState) {
		case STATE_OPEN:
		case STATE_OPEN_RELEASE:
		case STATE_OPEN_MAX:
		case STATE_OPEN_MAX_RELEASE:

			// With MAX_LENGHT 60, an mPading of -45 closes, while -60 or -75 refreshes.
			if (Math.abs(mPading) < MAX_LENGHT) {
				mState = STATE_OPEN_RELEASE;
				scrollToClose();
			} else {
				mState = STATE_OPEN_MAX_RELEASE;
				scrollToUpdate();
			}
			b = true;
		}

		return b;
	}

	private void scrollToClose() {
		mState = STATE_CLOSE;
		mPading = 0;
		updateView();
	}

	private void scrollToUpdate() {
		mState = STATE_UPDATE_SCROLL;
		mPading = -MAX_LENGHT;

		updateView();
		if (mUpdateHandle != null)
			mUpdateHandle.onRefresh();
	}

	/**
	 * The title is the dropDown line plus, when the formatted mDate is not blank, a second line
	 * made of the update-time label and that time.
	 */
	private void updateTitle(String dropDown) {
		StringBuilder mGb = new StringBuilder();
		mGb.append(dropDown);
		String time = MCStringBundleUtil.timeToString(getContext(), mDate);
		if (time != null && time.trim().length() > 0) {

			mGb.append("\n").append(
					getResources().getString(resource.getStringId("mc_forum_update_time"))
							+ time);
		}
		mTitle.setText(mGb);
	}

	private int marginTop = 0;

	/**
	 * Moves each child by the difference between its target top and its current top: the content
	 * goes to -mPading and the header to -MAX_LENGHT - mPading. This view's layout params must be
	 * MarginLayoutParams, or the cast throws.
	 */
	private void updateView() {
		View mUpdateBarView = getChildAt(0);
		View mContentView = getChildAt(1);

		if (marginTop == 0) {
			MarginLayoutParams part = (MarginLayoutParams) getLayoutParams();
			marginTop = part.topMargin;

		}
		// When closed, only the content is moved back to top 0; the header is hidden rather than
		// moved.
		if (mState == STATE_CLOSE) {
			if (mUpdateBarView.getVisibility() != INVISIBLE)
				mUpdateBarView.setVisibility(INVISIBLE);
			mContentView.offsetTopAndBottom(-mContentView.getTop());
		} else if (mState == STATE_OPEN || mState == STATE_OPEN_MAX) {
			mContentView.offsetTopAndBottom(-mPading - mContentView.getTop());
			if (mUpdateBarView.getVisibility() != VISIBLE)
				mUpdateBarView.setVisibility(VISIBLE);
			mUpdateBarView.offsetTopAndBottom(-MAX_LENGHT - mPading
					- mUpdateBarView.getTop());
		} else if (mState == STATE_OPEN_RELEASE || mState == STATE_OPEN_MAX_RELEASE) {

			mContentView.offsetTopAndBottom(-mPading - mContentView.getTop());

			if (mUpdateBarView.getVisibility() != VISIBLE)
				mUpdateBarView.setVisibility(VISIBLE);
			mUpdateBarView.offsetTopAndBottom(-MAX_LENGHT - mPading
					- mUpdateBarView.getTop());
			updateTitle(getResources().getString(
					resource.getStringId("mc_forum_release_update")));
		} else if (mState == STATE_UPDATE || mState == STATE_UPDATE_SCROLL) {

			// While refreshing, the arrow is hidden and the spinner is shown at once if not
			// already visible, alongside the delayed show posted by move.
			mContentView.offsetTopAndBottom(-mPading - mContentView.getTop());
			if (mUpdateBarView.getVisibility() != VISIBLE)
				mUpdateBarView.setVisibility(VISIBLE);
			if (mArrow.getVisibility() != INVISIBLE) {
				mArrow.clearAnimation();
				mArrow.setVisibility(INVISIBLE);
			}
			if (mProgressBarLayout.getVisibility() != VISIBLE) {
				mProgressBarLayout.setVisibility(VISIBLE);
				mProgressBar.show();
			}
			mUpdateBarView.offsetTopAndBottom(-MAX_LENGHT - mPading
					- mUpdateBarView.getTop());

			updateTitle(getResources().getString(
					resource.getStringId("mc_forum_doing_update")));
		}

		invalidate();
	}

	/**
	 * Decides who gets each touch. A disabled view passes everything to its children. While
	 * refreshing, every event re-pins the header through update and is consumed. Otherwise the
	 * gesture detector sees the event first, and a pull in progress keeps the event away from the
	 * children.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean b = false;
		if (!menable) {
			b = super.dispatchTouchEvent(event);

		} else if (mIsAutoScroller) {
			b = super.dispatchTouchEvent(event);
		} else if (mState == 7 || mState == 6) {
			update();
			b = true;
		} else {
			boolean detected = mDetector.onTouchEvent(event);
			if (detected || mPading != 0) {
				int action = event.getAction();
				// Action 1 is ACTION_UP: the pull ends and release chooses between closing and
				// refreshing; here the up event never reaches the children.
				if (action == 1) {
					b = release();
					return b;
				} else if ((mState != 6 && mState != 7)
						&& (detected || mState == STATE_OPEN || mState == STATE_OPEN_MAX
								|| mState == STATE_OPEN_MAX_RELEASE || mState == STATE_OPEN_RELEASE)) {

					// When the content is displaced by a pull, the children get ACTION_CANCEL so
					// the list drops its own press or scroll while the container moves.
					if (getChildAt(1).getTop() != 0) {
						event.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(event);
						b = true;
						return b;
					}
				}

			}

			// When the event is not part of a pull, the offset is cleared and the event goes to
			// the children as usual.
			if (!b) {
				mPading = 0;
				updateView();
				b = super.dispatchTouchEvent(event);
			}
		}
		return b;
	}

	/**
	 * Finishes a refresh: stores the time shown on the next pull and snaps the header closed if it
	 * is still open.
	 */
	public void endUpdate(long milliseconds) {
		mDate = milliseconds;
		if (mPading != 0)
			scrollToClose();
		this.mState = STATE_CLOSE;

	}

	public void end() {
		if (mPading != 0)
			scrollToClose();
		this.mState = STATE_CLOSE;
	}

	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Halves the finger movement, so a distanceY of -40 moves the content 20 px down. It only
	 * pulls while the list shows its first item with that item's top at 0, or while the list has
	 * no items.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean b = false;
		float y = distanceY * .5f;

		AdapterView<?> mListViewReference;
		// the list may be the content child itself or wrapped in a ViewGroup
		try {
			mListViewReference = ((AdapterView) getChildAt(1));
		} catch (ClassCastException e) {
			mListViewReference = ((AdapterView) ((ViewGroup) getChildAt(1))
					.getChildAt(0));

		}
		if (mListViewReference.getCount() == 0) {
			b = false;
		}

		if (mListViewReference.getFirstVisiblePosition() == 0) {
			if (mListViewReference == null
					|| mListViewReference.getCount() <= 0
					|| mListViewReference.getChildAt(0) == null
					|| mListViewReference.getChildAt(0).getTop() == 0) {
				b = move(y, true);
			} else if (mPading >= 0) {
				b = false;
			}
		}

		return b;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Skips FrameLayout's own layout and places only children 0 and 1 from mPading. With
	 * MAX_LENGHT 60 and mPading -60, the header spans 0 to 60 and the content starts at 60.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		View mUpdateBarView = getChildAt(0);
		View mContentView = getChildAt(1);

		mUpdateBarView.layout(0, -MAX_LENGHT - mPading, getMeasuredWidth(), -mPading);

		mContentView.layout(0, -mPading, getMeasuredWidth(), getMeasuredHeight()
				- mPading);

	}

	public void setUpdateDate(long l) {
		this.mDate = l;
	}

	public void setUpdateHandle(UpdateHandle h) {
		this.mUpdateHandle = h;
	}

	/**
	 * Shows the refreshing header pinned open without calling onRefresh.
	 */
	public void update() {
		mPading = -MAX_LENGHT;
		mState = STATE_UPDATE_SCROLL;
		updateView();

	}

	/**
	 * Sets the refreshing state without moving any child; the next updateView, or the next touch
	 * through update, places them.
	 */
	public void updateWithoutOffset() {
		mState = STATE_UPDATE_SCROLL;
		invalidate();
	}

	public int getState() {
		return mState;
	}

	public boolean isEnable() {
		return this.menable;
	}

	public void setEnable(boolean enable) {
		this.menable = enable;
	}

	/**
	 * Callback run when a pull is released past MAX_LENGHT, or when move turns
	 * STATE_OPEN_MAX_RELEASE into STATE_UPDATE.
	 */
	public interface UpdateHandle {
		public void onRefresh();
	}
}
