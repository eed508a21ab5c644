package android.lib.widget.snackbar;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Snackbar {

	/**
	 * Durations are in milliseconds, because they are passed to postDelayed.
	 */
	public static final int LENGTH_SHORT = 2000;
	public static final int LENGTH_LONG = 3500;
	public static final int LENGTH_INFINITE = -1;

	public enum Gravity { TOP, BOTTOM }

	/**
	 * Static, so queued Snackbars from every Activity share this one queue.
	 */
	private static final List<Snackbar> SNACKBARS = new ArrayList<Snackbar>();

	/**
	 * Static, so it is shared by every instance; it is set in show() and cleared only when an exit
	 * animation ends, or at once for a Snackbar of a destroyed Activity.
	 */
	private static boolean isShowing;

	private final Activity activity;
	private final ViewGroup parent;
	private final View view;
	private final TextView message;
	private final TextView button1;
	private final TextView button2;

	private Gravity gravity = Gravity.BOTTOM;
	private int duration = LENGTH_SHORT;

	private Snackbar(Activity activity) {
		this.activity = activity;
		parent = (FrameLayout) activity.findViewById(android.R.id.content);
		// Inflated with the content frame as parent but not attached; the view is only added in
		// show().
		view = LayoutInflater.from(activity).inflate(R.layout.snackbar, parent, false);
		message = view.findViewById(android.R.id.message);
		button1 = view.findViewById(android.R.id.button1);
		button2 = view.findViewById(android.R.id.button2);
	}

	/**
	 * Sets the duration for the Snackbar instance.
	 *
	 * @param duration The duration.
	 * @return The Snackbar instance.
	 */
	public Snackbar setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	/**
	 * Sets the Gravity for the Snackbar instance.
	 *
	 * @param gravity The gravity.
	 * @return The Snackbar instance.
	 */
	public Snackbar setGravity(Gravity gravity) {
		this.gravity = gravity;
		return this;
	}

	/**
	 * Sets the message for the Snackbar instance.
	 *
	 * @param r Id of a resource containing the message.
	 * @return The Snackbar instance.
	 */
	public Snackbar setText(int r) {
		message.setText(r);
		return this;
	}

	/**
	 * Sets the message for the Snackbar instance.
	 *
	 * @param s The message.
	 * @return The Snackbar instance.
	 */
	public Snackbar setText(CharSequence s) {
		message.setText(s);
		return this;
	}

	/**
	 * Sets the color of the message text in the Snackbar instance.
	 *
	 * @param c The color to be used.
	 * @return The Snackbar instance.
	 */
	public Snackbar setTextColor(int c) {
		message.setTextColor(c);
		return this;
	}

	/**
	 * Sets the action for the Snackbar instance.
	 *
	 * @param r Id of a resource containing the message for the action button.
	 * @param c The color of the text for the action button.
	 * @param l A listener to set for the action button.
	 * @return The Snackbar instance.
	 */
	public Snackbar setAction(int r, int c, View.OnClickListener l) {
		button1.setText(r);
		button1.setTextColor(c);
		button1.setOnClickListener(l);
		button1.setVisibility(View.VISIBLE);
		// Hides any second button left from an earlier setActions call.
		button2.setVisibility(View.GONE);
		return this;
	}

	/**
	 * Sets the action for the Snackbar instance.
	 *
	 * @param s The message for the action button.
	 * @param c The color of the text for the action button.
	 * @param l A listener to set for the action button.
	 * @return The Snackbar instance.
	 */
	public Snackbar setAction(CharSequence s, int c, View.OnClickListener l) {
		button1.setText(s);
		button1.setTextColor(c);
		button1.setOnClickListener(l);
		button1.setVisibility(View.VISIBLE);
		button2.setVisibility(View.GONE);
		return this;
	}

	/**
	 * Sets two actions for the Snackbar instance.
	 *
	 * @param r1 Id of a resource containing the message for the first action button.
	 * @param c1 The color of the text for the first action button.
	 * @param l1 A listener to set for the first action button.
	 * @param r2 Id of a resource containing the message for the second action button.
	 * @param c2 The color of the text for the second action button.
	 * @param l2 A listener to set for the second action button.
	 * @return The Snackbar instance.
	 */
	public Snackbar setActions(int r1, int c1, View.OnClickListener l1, int r2, int c2, View.OnClickListener l2) {
		button1.setText(r1);
		button2.setText(r2);
		button1.setTextColor(c1);
		button2.setTextColor(c2);
		button1.setOnClickListener(l1);
		button2.setOnClickListener(l2);
		button1.setVisibility(View.VISIBLE);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Displays the Snackbar instance, or queues it if another one is showing.
	 */
	public synchronized void show() {
		// Only one Snackbar is on screen at a time across all instances; later calls wait in the
		// queue in the order show() was called.
		if (isShowing) {
			SNACKBARS.add(this);
		} else {
			isShowing = true;
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Rect message_size = new Rect();
			Paint message_paint = new Paint();
			message_paint.setTextSize(message.getTextSize());
			message_paint.setTypeface(message.getTypeface());
			message_paint.getTextBounds(message.getText().toString(), 0, message.getText().length(), message_size);
			final int MARGIN = activity.getResources().getDimensionPixelSize(R.dimen.snackbar_margin);
			int button1_width = 0;
			int button2_width = 0;
			if (button1.getVisibility() == View.VISIBLE) {
				Rect button1_size = new Rect();
				Paint button1_paint = new Paint();
				button1_paint.setTextSize(button1.getTextSize());
				button1_paint.setTypeface(button1.getTypeface());
				button1_paint.getTextBounds(button1.getText().toString(), 0, button1.getText().length(), button1_size);
				// Each visible button adds its text width plus one margin; a hidden button adds
				// zero.
				button1_width = button1_size.width() + MARGIN;
			}
			if (button2.getVisibility() == View.VISIBLE) {
				Rect button2_size = new Rect();
				Paint button2_paint = new Paint();
				button2_paint.setTextSize(button2.getTextSize());
				button2_paint.setTypeface(button2.getTypeface());
				button2_paint.getTextBounds(button2.getText().toString(), 0, button2.getText().length(), button2_size);
				button2_width = button2_size.width() + MARGIN;
			}
			// The message is centered only when neither action button is visible.
			if (button1.getVisibility() != View.VISIBLE && button2.getVisibility() != View.VISIBLE) {
				message.setGravity(android.view.Gravity.CENTER);
			}
			int height;
			// The result picks either the one-line or the two-line height.
			if (metrics.widthPixels >= message_size.width() + MARGIN + button1_width + button2_width) {
				height = activity.getResources().getDimensionPixelSize(R.dimen.snackbar_height_1);
			} else {
				height = activity.getResources().getDimensionPixelSize(R.dimen.snackbar_height_2);
			}
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			// Any gravity other than BOTTOM, including null, places the Snackbar at the top.
			lp.gravity = gravity == Gravity.BOTTOM ? android.view.Gravity.BOTTOM : android.view.Gravity.TOP;
			parent.addView(view, lp);

			Animation a = AnimationUtils.loadAnimation(activity, gravity == Gravity.BOTTOM ? R.anim.snackbar_in_from_bottom : R.anim.snackbar_in_from_top);
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A zero or negative duration, such as LENGTH_INFINITE, never starts the
					// timer, so the Snackbar stays until hide() is called.
					if (duration > 0) {
						// The timer starts only after the entrance animation ends, so the time on
						// screen is the animation length plus the duration.
						view.postDelayed(new HideRunnable(), duration);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
			view.startAnimation(a);
			// A Snackbar shown into a destroyed Activity, such as one that waited in the queue, is
			// hidden at once.
			if (activity.isDestroyed()) {
				new HideRunnable().run();
			}
		}
	}

	/**
	 * Removes the Snackbar instance from the queue and hides the showing Snackbar.
	 */
	public void hide() {
		// Removing a queued instance means it will not be shown when the current one finishes.
		if (SNACKBARS.contains(this)) {
			SNACKBARS.remove(this);
		}
		if (isShowing) {
			new HideRunnable().run();
		}
	}

	/**
	 * Creates an instance of Snackbar for the given Activity.
	 *
	 * @param context The Activity that will contain the Snackbar.
	 * @return The Snackbar instance.
	 */
	public static Snackbar with(Activity context) {
		return new Snackbar(context);
	}

	private final class HideRunnable implements Runnable {
		@Override
		public void run() {
			// The exit animation is chosen by the same gravity as the entrance, so it leaves from
			// the edge it came from.
			Animation a = AnimationUtils.loadAnimation(activity, gravity == Gravity.BOTTOM ? R.anim.snackbar_out_from_bottom : R.anim.snackbar_out_from_top);
			Animation.AnimationListener l = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					parent.removeView(view);
					// The flag must be cleared before the next show(), or that call would see a
					// Snackbar still showing and put it back in the queue instead of displaying
					// it.
					isShowing = false;
					if (!SNACKBARS.isEmpty()) {
						// The queue is first in, first out, so the oldest waiting Snackbar is
						// shown next.
						SNACKBARS.remove(0).show();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
			};
			a.setAnimationListener(l);
			// A destroyed Activity draws no more, so an animation there would never end and the flag
			// would stay set; a Snackbar still in its frame ends at once instead.
			if (activity.isDestroyed() && view.getParent() == parent) {
				l.onAnimationEnd(a);
			} else {
				view.startAnimation(a);
			}
		}
	}
}
