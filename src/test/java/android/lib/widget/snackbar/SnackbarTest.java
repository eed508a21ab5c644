/*
 * Robolectric tests that drive Snackbar through its builder and its show and hide calls on a real
 * Activity, then inspect the bar view added to the content frame: text, colours, gravity, height,
 * buttons and slide animation. Each test gets a fresh Activity in setUp and must hide every bar it
 * shows so the shared queue drains, and tearDown then runs out the exit animations. Time moves
 * only through idle, which advances the paused main looper, so timeouts and animation ends happen
 * exactly where a test asks. The helpers read child 0 of the content frame, which is the bar while
 * one is showing.
 */
package android.lib.widget.snackbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnackbarTest {

	private Activity activity;
	/**
	 * The window's android.R.id.content view, where a shown bar is added as the first child.
	 */
	private ViewGroup content;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
	}

	/**
	 * The queue and its flag are static: each test hides what it shows, and this lets the exit animations end.
	 */
	@After
	public void tearDown() {
		idle(10000);
	}

	private static void idle(long ms) {
		// Runs every task and animation frame due within the span in order, so a longer span than
		// needed is harmless.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int layoutGravity() {
		// The cast holds because the bar's parent gives it FrameLayout params, and it fails with a
		// null child when no bar is attached.
		return ((FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams()).gravity;
	}

	private String shownText() {
		// Searches the whole window, so with two bars attached it returns whichever message view
		// is found first.
		return ((TextView) activity.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * The vertical offset, as a share of the bar's height, of the bar's animation the given time after its start; the
	 * animation then starts again on its next frame.
	 */
	private static float offset(View bar, long time) {
		Animation a = bar.getAnimation();
		// Giving the view and its parent a size of 100 both ways means a translation set as a
		// share of either size comes out as that share times 100 pixels.
		a.initialize(1, 100, 1, 100);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(time, t);
		a.setStartTime(Animation.START_ON_FIRST_FRAME);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		// For example, a translation of 100 pixels gives 1, a full bar height downward, and -100
		// gives -1, a full height upward.
		return v[Matrix.MTRANS_Y] / 100;
	}

	@Test
	public void showsMessageAtBottomCentredInItsColour() {
		Snackbar s = Snackbar.with(activity).setText(android.R.string.ok).setTextColor(Color.YELLOW);
		s.show();
		View bar = content.getChildAt(0);
		TextView message = bar.findViewById(android.R.id.message);
		assertEquals(activity.getString(android.R.string.ok), shownText());
		assertEquals(Color.YELLOW, message.getCurrentTextColor());
		assertEquals(android.view.Gravity.CENTER, message.getGravity());
		assertEquals(android.view.Gravity.BOTTOM, layoutGravity());
		// An offset of 1 at the start means the bar begins one full height below its place, off
		// the bottom edge, and slides up.
		assertEquals(1, offset(bar, 0), 0.01);
		s.hide();
	}

	@Test
	public void topGravityEntersAndLeavesAtTop() {
		Snackbar s = Snackbar.with(activity).setText("top").setGravity(Snackbar.Gravity.TOP);
		s.show();
		View bar = content.getChildAt(0);
		assertEquals(android.view.Gravity.TOP, layoutGravity());
		assertEquals(-1, offset(bar, 0), 0.01);
		s.hide();
		// After hide the bar carries its exit animation, which just before its end sits one height
		// above, off the top edge.
		assertEquals(-1, offset(bar, bar.getAnimation().getDuration() - 1), 0.01);
		idle(10000);

		// The test expects a null gravity to leave the bar at the top.
		s = Snackbar.with(activity).setText("null").setGravity(null);
		s.show();
		assertEquals(android.view.Gravity.TOP, layoutGravity());
		s.hide();
	}

	@Test
	public void leavesByItselfAfterEntranceAndDuration() {
		Snackbar.with(activity).setText("short").setDuration(Snackbar.LENGTH_SHORT).show();
		View bar = content.getChildAt(0);
		// The bar is still attached after exactly the duration, because the wait is counted from
		// the end of the entrance animation.
		idle(Snackbar.LENGTH_SHORT);
		assertSame(content, bar.getParent());
		// A further second covers the rest of the wait and the exit animation, after which the bar
		// is detached.
		idle(1000);
		assertNull(bar.getParent());
	}

	@Test
	public void zeroDurationNeverTimesOut() {
		Snackbar s = Snackbar.with(activity).setText("zero").setDuration(0);
		s.show();
		// A duration of 0 arms no timeout, so a minute later the bar is still the only child.
		idle(60000);
		assertEquals(1, content.getChildCount());
		s.hide();
	}

	@Test
	public void oneActionShowsButton1AndHidesButton2() {
		List<View> clicks = new ArrayList<View>();
		// The single setAction after setActions replaces both buttons, so the earlier pair must
		// leave no trace.
		Snackbar s = Snackbar.with(activity).setText("one")
				.setActions(android.R.string.ok, Color.RED, null, android.R.string.no, Color.RED, null)
				.setAction(android.R.string.cancel, Color.GREEN, clicks::add);
		s.show();
		TextView button1 = activity.findViewById(android.R.id.button1);
		assertEquals(View.GONE, activity.findViewById(android.R.id.button2).getVisibility());
		assertEquals(activity.getString(android.R.string.cancel), button1.getText().toString());
		assertEquals(Color.GREEN, button1.getCurrentTextColor());
		button1.performClick();
		assertEquals(List.of(button1), clicks);
		s.hide();
	}

	@Test
	public void messageIsCentredOnlyWithoutButtons() {
		Snackbar s = Snackbar.with(activity).setText("action")
				.setActions(android.R.string.ok, Color.RED, null, android.R.string.no, Color.RED, null)
				.setAction("Undo", Color.GREEN, null);
		s.show();
		assertEquals(View.GONE, activity.findViewById(android.R.id.button2).getVisibility());
		// With a button beside it the message is no longer centred.
		assertNotEquals(android.view.Gravity.CENTER, ((TextView) activity.findViewById(android.R.id.message)).getGravity());
		s.hide();
	}

	@Test
	public void twoActionsEachWithItsTextColourAndListener() {
		List<Integer> clicks = new ArrayList<Integer>();
		Snackbar s = Snackbar.with(activity).setText("two")
				.setActions(android.R.string.ok, Color.RED, v -> clicks.add(1), android.R.string.cancel, Color.BLUE, v -> clicks.add(2));
		s.show();
		TextView button1 = activity.findViewById(android.R.id.button1);
		TextView button2 = activity.findViewById(android.R.id.button2);
		assertEquals(activity.getString(android.R.string.ok), button1.getText().toString());
		assertEquals(activity.getString(android.R.string.cancel), button2.getText().toString());
		assertEquals(Color.RED, button1.getCurrentTextColor());
		assertEquals(Color.BLUE, button2.getCurrentTextColor());
		button2.performClick();
		button1.performClick();
		// The order of the recorded clicks shows each listener is bound to its own button and not
		// shared.
		assertEquals(List.of(2, 1), clicks);
		s.hide();
	}

	@Test
	public void heightFitsOneOrTwoLines() {
		Snackbar s = Snackbar.with(activity).setText("short");
		s.show();
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.snackbar_height_1), content.getChildAt(0).getLayoutParams().height);
		TextView message = activity.findViewById(android.R.id.message);
		String text = "m";
		// Grows the text until it measures wider than 60% of the screen, so it fits one line alone
		// but the same text on a button beside it needs over 120%, forcing a second line.
		while (message.getPaint().measureText(text) < activity.getResources().getDisplayMetrics().widthPixels * 0.6f) {
			text += "m";
		}
		s.hide();
		// Lets the previous bar's exit end, so the next bar is child 0 and shows at once instead
		// of waiting in the queue.
		idle(10000);
		s = Snackbar.with(activity).setText("long ".repeat(500));
		s.show();
		// Even 2500 characters give the two-line height, so the height never grows past two lines.
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.snackbar_height_2), content.getChildAt(0).getLayoutParams().height);
		s.hide();
		idle(10000);
		// The message fits the screen alone, but not beside its button.
		s = Snackbar.with(activity).setText(text).setAction(text, Color.YELLOW, null);
		s.show();
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.snackbar_height_2), content.getChildAt(0).getLayoutParams().height);
		s.hide();
	}

	@Test
	public void queuedBarsShowOldestFirst() {
		Snackbar a = Snackbar.with(activity).setText("a").setDuration(Snackbar.LENGTH_INFINITE);
		Snackbar b = Snackbar.with(activity).setText("b").setDuration(Snackbar.LENGTH_INFINITE);
		Snackbar c = Snackbar.with(activity).setText("c").setDuration(Snackbar.LENGTH_INFINITE);
		a.show();
		// Only the first bar is shown, and the others wait in the queue until each one before them
		// is hidden.
		b.show();
		c.show();
		assertEquals("a", shownText());
		a.hide();
		idle(10000);
		// A single child means the first bar was removed before the second was added.
		assertEquals(1, content.getChildCount());
		assertEquals("b", shownText());
		b.hide();
		idle(10000);
		assertEquals("c", shownText());
		c.hide();
	}

	@Test
	public void hiddenWhileQueuedNeverShows() {
		Snackbar a = Snackbar.with(activity).setText("a").setDuration(Snackbar.LENGTH_INFINITE);
		Snackbar b = Snackbar.with(activity).setText("b").setDuration(Snackbar.LENGTH_INFINITE);
		a.show();
		b.show();
		// Hiding a waiting bar takes it out of the queue, so once the first leaves nothing else is
		// shown.
		b.hide();
		a.hide();
		idle(10000);
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void hideLeavesTowardItsEdgeAndRemovesTheBar() {
		Snackbar s = Snackbar.with(activity).setText("bye").setDuration(Snackbar.LENGTH_INFINITE);
		s.show();
		View bar = content.getChildAt(0);
		s.hide();
		// hide keeps the bar attached until its exit animation ends.
		assertSame(content, bar.getParent());
		assertEquals(1, offset(bar, bar.getAnimation().getDuration() - 1), 0.01);
		idle(10000);
		assertNull(bar.getParent());

		// A destroyed Activity's bars, the showing one and the one waiting, leave at once.
		ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
		s = Snackbar.with(gone.get()).setText("gone").setDuration(Snackbar.LENGTH_INFINITE);
		s.show();
		Snackbar.with(gone.get()).setText("waiting").show();
		gone.pause().stop().destroy();
		s.hide();
		s = Snackbar.with(activity).setText("next").setDuration(Snackbar.LENGTH_INFINITE);
		s.show();
		// The new bar is attached at once without idling, so the destroyed Activity's bars hold
		// nothing in the queue.
		assertEquals(1, content.getChildCount());
		s.hide();
	}
}
