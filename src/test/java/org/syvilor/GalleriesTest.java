/*
 * Robolectric tests that open the event, photo and wallpaper grids, wait for the replacement
 * server to fill them, tap cells and check the zoom screens they start. A picture counts as shown
 * when the view's bitmap matches the decoded stub file in width, height and one pixel; the pager's
 * visible page is the child whose left edge, less padding, equals the pager's scroll position.
 * Downloads are checked by reading the saved file back against the stub's bytes. The landscape
 * test changes resource qualifiers, steps through both slideshows and then checks through thread
 * names that no timer thread is left.
 */
package org.syvilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syvilor.Screens.answerYes;
import static org.syvilor.Screens.clickRow;
import static org.syvilor.Screens.latestDialog;
import static org.syvilor.Screens.media;
import static org.syvilor.Screens.next;
import static org.syvilor.Screens.rowText;
import static org.syvilor.Screens.waitForRows;
import static org.syvilor.Screens.waitUntil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.syvilor.common.Constant;
import org.syvilor.stubs.ReplacementServer;

/** Events, photos and wallpapers: grids filled from the replacement server, the zoom screens, photo download. */
@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {

	@Before
	public void setUp() {
		// Started before every test so each grid's fetch has a server to answer it.
		ReplacementServer.start();
		Screens.freshCard();
	}

	/** The page the pager shows: the one lying where the pager has scrolled to. */
	private static ImageView pageOnScreen(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// With no padding and pages 480 pixels apart, item 1's left edge is 480, so it is the
			// page on screen once scrollX is 480.
			if (page.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
				return (ImageView) page;
			}
		}
		// Reached when no child lines up with the scroll position.
		throw new AssertionError("no page at " + pager.getScrollX());
	}

	/** True once the view shows the picture of the server's media file (not the loading image). */
	private static boolean shows(ImageView view, String media) {
		Drawable drawable = view.getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
		// Decodes the stub file from a path relative to the working directory, for comparison with
		// what the view shows.
		Bitmap expected = BitmapFactory.decodeFile("stubs/media/" + media);
		// A loading image or a picture of another size or colour fails one of the three checks.
		return shown.getWidth() == expected.getWidth() && shown.getHeight() == expected.getHeight()
				&& shown.getPixel(1, 1) == expected.getPixel(1, 1);
	}

	private static ViewPager pager(android.app.Activity zoom) {
		ViewPager pager = ((PagerContainer) zoom.findViewById(R.id.pager_container)).getViewPager();
		// Until the pager has a width its pages have no positions, and pageOnScreen could not find
		// one.
		waitUntil("the pager's layout", () -> pager.getWidth() > 0);
		return pager;
	}

	@Test
	public void eventTileOpensTheZoomOnThatEvent() {
		Next_Event events = Screens.fromHome(R.id.ll_next_event, Next_Event.class);
		GridView grid = events.findViewById(R.id.grid_view);
		waitForRows(grid, 3);
		clickRow(grid, 1);

		ViewPager pager = pager(next(events, Event_Zoom_.class));
		// The zoom opens on the tapped row's item: row 1 gives item 1.
		assertEquals(1, pager.getCurrentItem());
		waitUntil("the event's image", () -> shows(pageOnScreen(pager), "green.png"));
	}

	@Test
	public void photoCategoryToSubCategoryToPhotosToZoomAndDownload() throws Exception {
		Photo_Gallery gallery = Screens.fromHome(R.id.ll_photo, Photo_Gallery.class);
		GridView categories = gallery.findViewById(R.id.grid_view);
		waitForRows(categories, 2);
		assertEquals("Festivals", rowText(categories, 0, R.id.txt_title));
		clickRow(categories, 0); // hasSubCategory "Yes"

		Photo_Gallery_Sub festivals = next(gallery, Photo_Gallery_Sub.class);
		// The sub-category screen heads itself with the tapped category's title.
		assertEquals("Festivals", ((TextView) festivals.findViewById(R.id.head)).getText().toString());
		GridView subs = festivals.findViewById(R.id.grid_view);
		waitForRows(subs, 2);
		assertEquals("Diwali", rowText(subs, 0, R.id.txt_title));
		clickRow(subs, 0);

		Photos diwali = next(festivals, Photos.class);
		assertEquals("Diwali", ((TextView) diwali.findViewById(R.id.head)).getText().toString());
		GridView photos = diwali.findViewById(R.id.grid_view);
		waitForRows(photos, 2);
		assertEquals("Diwali Rangoli", rowText(photos, 1, R.id.txt_title));
		clickRow(photos, 1);

		Zoom_Image zoom = next(diwali, Zoom_Image.class);
		// The photo zoom's heading is "Photo", whichever album it came from.
		assertEquals("Photo", ((TextView) zoom.findViewById(R.id.head)).getText().toString());
		ViewPager pager = pager(zoom);
		waitUntil("the photo", () -> shows(pageOnScreen(pager), "blue.png"));
		// Saving asks for confirmation before the photo is fetched.
		zoom.findViewById(R.id.save).performClick();
		answerYes("Are you sure you want to download this Photo?");
		assertEquals("Photo is downloaded at " + Constant.PATH.SD_CARD_PHOTOS + " Folder.", latestDialog());
		// The saved file takes the media file's name and must hold exactly the server's bytes.
		assertArrayEquals(media("blue.png"), Files.readAllBytes(new File(Constant.PATH.SD_CARD_PHOTOS, "blue.png").toPath()));
	}

	@Test
	public void aCategoryWithoutSubCategoriesOpensItsPhotos() {
		Photo_Gallery gallery = Screens.fromHome(R.id.ll_photo, Photo_Gallery.class);
		GridView categories = gallery.findViewById(R.id.grid_view);
		waitForRows(categories, 2);
		assertEquals("Temples", rowText(categories, 1, R.id.txt_title));
		clickRow(categories, 1); // hasSubCategory "No"

		Photos temples = next(gallery, Photos.class);
		GridView photos = temples.findViewById(R.id.grid_view);
		waitForRows(photos, 2);
		assertEquals("Main Temple", rowText(photos, 0, R.id.txt_title));
		assertEquals("Temple Garden", rowText(photos, 1, R.id.txt_title));
		clickRow(photos, 1); // its address comes percent-encoded: ".../temple%20garden.png"

		ViewPager pager = pager(next(temples, Zoom_Image.class));
		// The decoded address reaches the stub file whose name contains a space.
		waitUntil("the photo", () -> shows(pageOnScreen(pager), "temple garden.png"));
	}

	@Test
	public void wallpaperOpensTheZoomOnThatWallpaper() {
		Wallpaper_Gallery wallpapers = Screens.fromHome(R.id.ll_wallpaper, Wallpaper_Gallery.class);
		GridView grid = wallpapers.findViewById(R.id.grid_view);
		waitForRows(grid, 3);
		clickRow(grid, 2);

		Zoom_Image zoom = next(wallpapers, Zoom_Image.class);
		assertEquals("Mobile Screen", ((TextView) zoom.findViewById(R.id.head)).getText().toString());
		ViewPager pager = pager(zoom);
		// Tapping row 2 opens the pager on item 2.
		assertEquals(2, pager.getCurrentItem());
		waitUntil("the wallpaper", () -> shows(pageOnScreen(pager), "green.png"));
	}

	/** After a swipe, the zoom screens' buttons act on the page now on screen. */
	@Test
	public void zoomButtonsActOnTheSwipedPage() throws Exception {
		Wallpaper_Gallery wallpapers = Screens.fromHome(R.id.ll_wallpaper, Wallpaper_Gallery.class);
		GridView grid = wallpapers.findViewById(R.id.grid_view);
		waitForRows(grid, 3);
		clickRow(grid, 0);
		Zoom_Image zoom = next(wallpapers, Zoom_Image.class);
		ViewPager pager = pager(zoom);
		pager.setCurrentItem(1, false); // where a swipe ends
		waitUntil("the swiped-to wallpaper", () -> shows(pageOnScreen(pager), "blue.png"));
		zoom.findViewById(R.id.save).performClick();
		answerYes("Are you sure you want to download this Photo?");
		assertTrue(new File(Constant.PATH.SD_CARD_PHOTOS, "blue.png").exists());
		// Row 0's wallpaper was tapped, but the save follows the page swiped to, so only the blue
		// one is written.
		assertFalse(new File(Constant.PATH.SD_CARD_PHOTOS, "saffron.png").exists());

		// Built directly rather than from Home, to test the event zoom's buttons the same way.
		Next_Event events = Robolectric.buildActivity(Next_Event.class).setup().get();
		GridView eventGrid = events.findViewById(R.id.grid_view);
		waitForRows(eventGrid, 3);
		clickRow(eventGrid, 0);
		Event_Zoom_ eventZoom = next(events, Event_Zoom_.class);
		ViewPager eventPager = pager(eventZoom);
		eventPager.setCurrentItem(1, false);
		eventZoom.findViewById(R.id.previous).performClick();
		// Previous moves the pager from item 1 to item 0.
		assertEquals(0, eventPager.getCurrentItem());
	}

	/** Taps the row of the grid's three, opens the zoom screen it starts and turns it to landscape. */
	private static <T extends android.app.Activity> ActivityController<T> landscapeZoom(android.app.Activity gridScreen, int row, Class<T> zoom) {
		GridView grid = gridScreen.findViewById(R.id.grid_view);
		waitForRows(grid, 3);
		clickRow(grid, row);
		ActivityController<T> controller = Robolectric
				.buildActivity(zoom, shadowOf(gridScreen).getNextStartedActivity()).setup();
		// "+land" switches only the orientation qualifier, leaving the others as they are.
		RuntimeEnvironment.setQualifiers("+land");
		// Delivers the landscape configuration to the already running zoom screen.
		controller.configurationChange();
		return controller;
	}

	/**
	 * In landscape both slideshows' Next shows the image after the one on screen and Previous the
	 * one before it, each wrapping at the ends. Turned back to portrait, neither keeps its timer.
	 */
	@Test
	public void landscapeSlideshowsStepOneImageBothWaysAndWrap() {
		ActivityController<Zoom_Image> zoomController = landscapeZoom(
				Screens.fromHome(R.id.ll_wallpaper, Wallpaper_Gallery.class), 0, Zoom_Image.class);
		Zoom_Image zoom = zoomController.get();
		ImageView wallpaper = zoom.findViewById(R.id.img);
		// The slideshow starts on the tapped row's wallpaper, row 0's saffron.
		waitUntil("the first tick's wallpaper", () -> shows(wallpaper, "saffron.png"));

		zoom.findViewById(R.id.next).performClick();
		waitUntil("the second wallpaper", () -> shows(wallpaper, "blue.png"));
		zoom.findViewById(R.id.next).performClick();
		waitUntil("the last wallpaper", () -> shows(wallpaper, "green.png"));
		zoom.findViewById(R.id.next).performClick();
		// A third Next wraps from the last wallpaper to the first.
		waitUntil("the first wallpaper", () -> shows(wallpaper, "saffron.png"));
		zoom.findViewById(R.id.previous).performClick();
		// Previous from the first wallpaper wraps to the last.
		waitUntil("the last wallpaper again", () -> shows(wallpaper, "green.png"));

		// Back to portrait first, so that landscapeZoom's switch to "+land" is a real change for
		// the event screen.
		RuntimeEnvironment.setQualifiers("+port");
		ActivityController<Event_Zoom_> eventController = landscapeZoom(
				Robolectric.buildActivity(Next_Event.class).setup().get(), 1, Event_Zoom_.class);
		Event_Zoom_ eventZoom = eventController.get();
		ImageView slide = eventZoom.findViewById(R.id.img);
		// Row 1 was tapped, so the event slideshow starts on the green image.
		waitUntil("the first tick's event", () -> shows(slide, "green.png"));

		eventZoom.findViewById(R.id.next).performClick();
		waitUntil("the last event", () -> shows(slide, "blue.png"));
		eventZoom.findViewById(R.id.next).performClick();
		// Next wraps from the last event, blue, to the first, saffron.
		waitUntil("the first event", () -> shows(slide, "saffron.png"));
		eventZoom.findViewById(R.id.previous).performClick();
		waitUntil("the last event again", () -> shows(slide, "blue.png"));
		eventZoom.findViewById(R.id.previous).performClick();
		waitUntil("the event before the last", () -> shows(slide, "green.png"));

		// Both screens are turned back to portrait to check that their timers stop.
		RuntimeEnvironment.setQualifiers("+port");
		zoomController.configurationChange();
		eventController.configurationChange();
		// java.util.Timer names its threads "Timer-" plus a number, so none left means both
		// slideshow timers have ended.
		waitUntil("the slideshow timers to stop", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().startsWith("Timer-")));
	}
}
