/*
 * Stores a work in the local tables the way the editor or the group download does, opens one of
 * the two viewers on it, and checks the caption style, note layer, page dots, eye toggle, voice
 * playback, page turning and the hand-off to comments. Every MediaPlayer the app creates is
 * captured through a Robolectric create listener. Each voice file is registered with a 1000 ms
 * length, so idling the main looper for 1000 ms plays it to its end. The ViewPager viewer holds
 * several pages as children, so pages are found by caption rather than by index; the PageWidget
 * viewer shows the current page as its first child and is turned by synthetic swipes.
 */
package com.dorvoria.longlongago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvoria.longlongago.activity.LibraryCheckActivity;
import com.dorvoria.longlongago.activity.LibraryCheckActivity2;
import com.dorvoria.longlongago.activity.UserCommentsActivity;
import com.dorvoria.longlongago.entity.NotationBrush;
import com.dorvoria.longlongago.entity.OtherStoryPage;
import com.dorvoria.longlongago.entity.SaveOnePageStory;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.server.NotationBrushService;
import com.dorvoria.longlongago.server.OtherStoryPageService;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;
import com.dorvoria.longlongago.server.SaveTextService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Viewing a work: LibraryCheckActivity (ViewPager) and LibraryCheckActivity2 (PageWidget). */
public class ViewerTest extends AppTestBase {
	/**
	 * Players are kept in creation order, so the last one is the one the latest press started.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private User user;

	@Before
	public void setUp() throws Exception {
		// The listener is set before any viewer runs, so no player is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The logged-in user's id serves as studentId in the intent and as the owner of the own
		// book's note.
		user = loggedInUser("13800000001");
	}

	@Test
	public void libraryCheckActivityShowsOwnAndGroupWorks() throws Exception {
		ownBook("b1");
		ActivityController<LibraryCheckActivity> screen = Robolectric.buildActivity(LibraryCheckActivity.class,
				myLibraryIntent(LibraryCheckActivity.class, "b1")).setup();
		LibraryCheckActivity act = screen.get();
		settle(100);
		// The ViewPager keeps the pages around the current one as children, here both pages of the
		// book.
		android.support.v4.view.ViewPager pager = act.findViewById(R.id.librarycheck_view);
		View first = pageWith(pager, "Once upon a time");
		View second = pageWith(pager, "The end");
		assertDots(act, 0);
		// Caption tags map to style: page 1's font "2", size "2", colour "3" and background "1"
		// give HappyZcool at 28sp, textblue on textbackwhite; page 2's "3", "1", "7", "8" give
		// huxiaobo-gdh at 18sp, textred on textbackpurple.
		assertCaption(first, "fonts/HappyZcool.ttf", 28f, R.color.textblue, R.color.textbackwhite);
		assertCaption(second, "fonts/huxiaobo-gdh.ttf", 18f, R.color.textred, R.color.textbackpurple);
		// Both pages show the note layer, but only page 1, which has note n1, gets a picture on
		// it.
		assertNotes(first, true, true);
		assertNotes(second, true, false);

		// The eye hides the notes on every page, and shows them again.
		View eye = act.findViewById(R.id.usercomments_check_show);
		eye.performClick();
		settle(50);
		// The closed-eye drawable marks the notes as hidden, and the hiding reaches each page the
		// pager holds.
		assertEquals(R.drawable.bg_readbook_start_closeeye, shadowOf(eye.getBackground()).getCreatedFromResId());
		assertNotes(pageWith(pager, "Once upon a time"), false, true);
		assertNotes(pageWith(pager, "The end"), false, false);
		eye.performClick();
		settle(50);
		assertNotes(pageWith(pager, "Once upon a time"), true, true);

		// Auto-play: page 1's voice plays; when it ends the next page is shown and its voice plays.
		pageWith(pager, "Once upon a time").findViewById(R.id.librarycheckView_imageView1).performClick();
		assertPlaying("voice1.amr");
		// Waiting alone leaves the pager on page 1; only idling the main looper by the voice's
		// 1000 ms ends playback and lets auto-play turn the page.
		settle(1100);
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitUntil("auto-play turns to page 2", () -> pager.getCurrentItem() == 1);
		assertDots(act, 1);
		assertPlaying("voice2.amr");
		// Page 2's voice ends on the last page, so its player is released and the pager stays on
		// page 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEnded();
		settle(1200);
		assertEquals(1, pager.getCurrentItem());

		// The voice button plays its own page's recording to its end.
		pageWith(pager, "Once upon a time").findViewById(R.id.librarycheck_text_voice_imageView1).performClick();
		assertPlaying("voice1.amr");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEnded();
		// Auto-play started after that plays page 1's voice, not the next page's at once.
		pageWith(pager, "Once upon a time").findViewById(R.id.librarycheckView_imageView1).performClick();
		settle(1100);
		assertPlaying("voice1.amr");

		assertCommentsEntry(act, pageWith(pager, "The end"));
		// The second image view closes the viewer, and destroying it removes every page from the
		// pager.
		pageWith(pager, "The end").findViewById(R.id.librarycheckView_imageView2).performClick();
		assertTrue(act.isFinishing());
		screen.pause().stop().destroy();
		assertEquals(0, pager.getChildCount());

		// A classmate's work opened from a group (as UserCenterCheckWorkActivity does): no notes, no eye.
		groupWork("w2", "g1");
		// These extras match what UserCenterCheckWorkActivity passes for a group member's work;
		// the studentId is not the logged-in user's.
		Intent intent = new Intent(context, LibraryCheckActivity.class).putExtra("oneBookId", "w2")
				.putExtra("intoName", "checkGroupFriend").putExtra("studentId", "someone-else").putExtra("groupId", "g1");
		LibraryCheckActivity friend = Robolectric.buildActivity(LibraryCheckActivity.class, intent).setup().get();
		settle(100);
		ViewGroup friendPager = friend.findViewById(R.id.librarycheck_view);
		// For a classmate's work the eye is hidden, note n2 on page 1 is not shown, and the voice
		// button is gone.
		assertEquals(View.GONE, friend.findViewById(R.id.usercomments_check_show).getVisibility());
		assertDots(friend, 0);
		View page = pageWith(friendPager, "A fox");
		assertNotes(page, false, false);
		assertEquals(View.GONE, page.findViewById(R.id.librarycheck_text_voice_imageView1).getVisibility());
		// Page "A hen" has font tag "1", which keeps the default sans-serif face, size "1" at
		// 18sp, colour "2" textblack and background "3" textbackgreen.
		assertCaption(pageWith(friendPager, "A hen"), null, 18f, R.color.textblack, R.color.textbackgreen);
	}

	@Test
	public void libraryCheckActivity2PagesThroughOwnWork() throws Exception {
		ownBook("b1");
		LibraryCheckActivity2 act = Robolectric.buildActivity(LibraryCheckActivity2.class,
				myLibraryIntent(LibraryCheckActivity2.class, "b1")).setup().get();
		settle(100);
		ViewGroup widget = act.findViewById(R.id.librarycheck_view);
		// Only child 0 is checked: after each swipe it holds the page now shown.
		View page = widget.getChildAt(0);
		assertEquals("Once upon a time", caption(page).getText().toString());
		assertDots(act, 0);
		assertCaption(page, "fonts/HappyZcool.ttf", 28f, R.color.textblue, R.color.textbackwhite);
		assertNotes(page, true, true);

		View eye = act.findViewById(R.id.usercomments_check_show);
		eye.performClick();
		assertEquals(R.drawable.bg_readbook_start_closeeye, shadowOf(eye.getBackground()).getCreatedFromResId());
		assertNotes(widget.getChildAt(0), false, true);
		eye.performClick();
		assertNotes(widget.getChildAt(0), true, true);

		// A 250-pixel swipe to the left turns to page 2 and moves the current dot; a 250-pixel
		// swipe to the right turns back.
		swipe(widget, -250);
		page = widget.getChildAt(0);
		assertEquals("The end", caption(page).getText().toString());
		assertDots(act, 1);
		assertCaption(page, "fonts/huxiaobo-gdh.ttf", 18f, R.color.textred, R.color.textbackpurple);
		page.findViewById(R.id.librarycheck_text_voice_imageView1).performClick();
		assertPlaying("voice2.amr");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEnded();

		swipe(widget, 250);
		assertEquals("Once upon a time", caption(widget.getChildAt(0)).getText().toString());
		assertDots(act, 0);
		assertCommentsEntry(act, widget.getChildAt(0));
	}

	/** The comment button opens UserCommentsActivity; the draft it hands back is passed on the next time. */
	private void assertCommentsEntry(Activity act, View page) {
		// The first press passes an empty draft.
		page.findViewById(R.id.librarycheck_text_voice_imageView2).performClick();
		Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(UserCommentsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("b1", started.getStringExtra("oneBookId"));
		assertEquals("", started.getStringExtra("commentContext"));
		UserCommentsActivity comments = Robolectric.buildActivity(UserCommentsActivity.class, started).setup().get();
		settle(300);
		((TextView) comments.findViewById(R.id.usercomments_editText)).setText("  So nice ");
		// The draft is typed with surrounding spaces, and the Back view is found by its text,
		// since its id is not used.
		ArrayList<View> back = new ArrayList<View>();
		comments.getWindow().getDecorView().findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_TEXT);
		back.get(0).performClick();
		assertTrue(comments.isFinishing());
		// Back finishes the comments page with the draft in its result, and receiveResult hands
		// that to the viewer.
		shadowOf(act).receiveResult(started, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
		page.findViewById(R.id.librarycheck_text_voice_imageView2).performClick();
		// The next press passes the draft trimmed: "  So nice " comes back as "So nice".
		assertEquals("So nice", shadowOf(act).getNextStartedActivityForResult().intent.getStringExtra("commentContext"));
	}

	private Intent myLibraryIntent(Class<?> screen, String bookId) {
		// The extras MyLibraryActivity.startCheckWork passes.
		return new Intent(context, screen).putExtra("oneBookId", bookId).putExtra("intoName", "checkMyself")
				.putExtra("studentId", user.userId).putExtra("isShowComment", "true");
	}

	/** A book of two pages with voices, as the editor stores it, and a teacher's note on page 1. */
	private void ownBook(String bookId) throws Exception {
		// Page ids are the book id joined to the page number ("b1_1", "b1_2"), and each textId is
		// "t" plus that id, which is how the captions saved below attach to their page.
		SaveOnePageStory p1 = page(bookId, "1", picture("page1.png"));
		SaveOnePageStory p2 = page(bookId, "2", picture("page2.png"));
		new SaveOnePageStoryService(context).save(Arrays.asList(p1, p2));
		new SaveTextService(context).save(Arrays.asList(text(p1, "Once upon a time", "2", "2", "3", "1", voice("voice1.amr")),
				text(p2, "The end", "3", "1", "7", "8", voice("voice2.amr"))));
		NotationBrush note = new NotationBrush("n1", user.userId, bookId, "1", picture("note1.png"), "", "1", "0");
		new NotationBrushService(context).save(Arrays.asList(note));
	}

	/** A classmate's work of two pages as UserCenterCheckWorkActivity downloads it, and a note on page 1. */
	private void groupWork(String workId, String groupId) throws Exception {
		List<OtherStoryPage> pages = new ArrayList<OtherStoryPage>();
		String[][] captions = { { "A fox", "2", "2", "3", "1" }, { "A hen", "1", "1", "2", "3" } };
		for (int i = 0; i < 2; i++) {
			OtherStoryPage p = new OtherStoryPage();
			p.oneBookId = workId;
			// Page ids are "1" and "2", and for work w2 the pictures are "w20.png" and "w21.png".
			p.onePageId = "" + (i + 1);
			p.desc = captions[i][0];
			p.word_type = captions[i][1];
			p.word_size = captions[i][2];
			p.word_color = captions[i][3];
			p.background_color = captions[i][4];
			p.localPath = picture(workId + i + ".png");
			p.type = "1";
			p.groupId = groupId;
			pages.add(p);
		}
		new OtherStoryPageService(context).save(pages);
		new NotationBrushService(context).save(Arrays.asList(
				new NotationBrush("n2", "someone-else", workId, "1", picture("note2.png"), "", "1", "0")));
	}

	private static SaveOnePageStory page(String bookId, String number, String picture) {
		SaveOnePageStory p = new SaveOnePageStory();
		p.oneBookId = bookId;
		p.onePageId = bookId + "_" + number;
		p.pageNum = number;
		p.textId = "t" + p.onePageId;
		p.screenshots2 = picture;
		return p;
	}

	private static SaveText text(SaveOnePageStory p, String caption, String font, String size, String color,
			String back, String voice) {
		SaveText t = new SaveText();
		t.textId = p.textId;
		t.oneBookId = p.oneBookId;
		t.onePageId = p.onePageId;
		t.caption = caption;
		t.captionFontStyle = font;
		t.captionFontSizeIndex = size;
		t.captionFontColorTag = color;
		t.captionBackgroundColorTag = back;
		t.recordPath = voice;
		return t;
	}

	/**
	 * Writes a real 8x8 PNG into the app's files folder so the viewers can decode it, and returns
	 * its path.
	 */
	private String picture(String name) throws Exception {
		File f = new File(context.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/**
	 * The file holds three bytes; playback follows the MediaInfo registered for its path, 1000 ms
	 * long with no preparation delay.
	 */
	private String voice(String name) throws Exception {
		File f = new File(context.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return f.getPath();
	}

	private void assertPlaying(String voice) {
		// The most recently created player must have this voice file as its source and be in
		// STARTED.
		ShadowMediaPlayer p = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(new File(context.getFilesDir(), voice).getPath()), p.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
	}

	private void assertEnded() {
		// END is the state of a released player.
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
	}

	/**
	 * The dots row has one child per page, two here, and only the current page's dot is enabled.
	 */
	private static void assertDots(Activity act, int current) {
		LinearLayout dots = act.findViewById(R.id.librarycheck_ll);
		assertEquals(2, dots.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertEquals("dot " + i, i == current, dots.getChildAt(i).isEnabled());
		}
	}

	private void assertCaption(View page, String font, float sp, int color, int back) {
		TextView text = caption(page);
		// A null font means the default sans-serif typeface; otherwise the face's family name is
		// the font asset path.
		if (font == null) {
			assertEquals(android.graphics.Typeface.SANS_SERIF, text.getTypeface());
		} else {
			assertEquals(font, shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
		}
		// Size is compared in pixels: the sp value converted with the display metrics, within
		// 0.01.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()),
				text.getTextSize(), 0.01f);
		assertEquals(context.getResources().getColor(color), text.getCurrentTextColor());
		// The caption box must be visible, with a plain colour as its background.
		View box = page.findViewById(R.id.librarycheck_text_voice_relativeLayout);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals(context.getResources().getColor(back),
				((android.graphics.drawable.ColorDrawable) box.getBackground()).getColor());
	}

	private static void assertNotes(View page, boolean shown, boolean hasNote) {
		// The note layer is GONE when hidden; when shown, it has a background only if the page has
		// a note.
		View notes = page.findViewById(R.id.usercomments_check_imageView);
		assertEquals(shown ? View.VISIBLE : View.GONE, notes.getVisibility());
		if (shown) {
			assertEquals(hasNote, notes.getBackground() != null);
		}
	}

	private static TextView caption(View page) {
		return page.findViewById(R.id.librarycheck_text_voice_editText);
	}

	/**
	 * Searches the pager's children for the page showing this caption, and fails the test if none
	 * does.
	 */
	private static View pageWith(ViewGroup pager, String caption) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (caption.equals(caption(pager.getChildAt(i)).getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shows " + caption);
	}

	/** A horizontal swipe over the view: negative dx to the left (next page). */
	private static void swipe(View v, float dx) {
		// Sends three events 50 ms apart at y 100: down, a move halfway, and up at x + dx. A left
		// swipe starts at 300 and a right one at 20, so -250 goes 300, 175, 50 and 250 goes 20,
		// 145, 270.
		long t = SystemClock.uptimeMillis();
		float x = dx < 0 ? 300 : 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, 100, 0));
	}
}
