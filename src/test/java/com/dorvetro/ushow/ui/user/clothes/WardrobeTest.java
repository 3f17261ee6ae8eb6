/*
 * Tests the wardrobe screens: the category tab, the paged clothes list, and the add, edit and
 * detail screens. It also tests ClothesType counts and the 3x3 image layout. Clothes are seeded on
 * the server through ServerApi, whose callbacks are awaited through Answer. Screens are built with
 * open, which records their controllers so closeScreens can destroy them after each test; this
 * keeps later tests from receiving EventBus events through them. tap, choosePhotos and
 * waitAnimating drive the main looper directly. waitAnimating also moves the clock on, since the
 * pull-to-refresh animation keeps posting steps and a plain idle would not return.
 */
package com.dorvetro.ushow.ui.user.clothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorvetro.ushow.AppTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.Clothes;
import com.dorvetro.ushow.bean.ClothesType;
import com.dorvetro.ushow.event.ClothesRefreshEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.PhotoActivity;
import com.dorvetro.ushow.ui.chooseimage.ChooseClosthesActivity;
import com.dorvetro.ushow.ui.chooseimage.ChooseLocalImageActivity;
import com.dorvetro.ushow.ui.user.UserHomeActivity;
import com.dorvetro.ushow.ui.user.tab.WardrobeTabFragment;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.util.ImageUtils;
import com.dorvetro.ushow.view.ImageLayout3x3;
import com.dorvetro.ushow.view.LoadingView;
import com.library.framework.view.PullGridView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

public class WardrobeTest extends AppTestCase {

    /**
     * The controllers of every screen opened through open, in opening order.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    /** A user's taps put the window in touch mode: a grid then keeps no selected cell in view. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** Screens subscribe to the one EventBus: destroy them so that later tests don't reach them. */
    @After
    public void closeScreens() {
        // Reversed so the screen opened last is destroyed first, as leaving a back stack would.
        Collections.reverse(mOpened);
        for (ActivityController<?> controller : mOpened) {
            // Runs the rest of the lifecycle so each screen can unregister its subscribers.
            controller.pause().stop().destroy();
        }
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the window visible before the screen is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(controller);
        return controller.get();
    }

    /**
     * Opens the screen the app started last, after checking which one it is. As on a device, the
     * screen gets its own copy of the extras, not the starter's objects.
     */
    private <T extends Activity> T openNext(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, delivered(intent));
    }

    /** A small real PNG, as a photo in the album would be. */
    private String photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name + ".png");
        // A black 40x30 RGB image written to the app's cache directory.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** Puts count clothes of a type, each with that many images, in the user's wardrobe. */
    private void seedClothes(int userId, int typeId, int count, int images) throws Exception {
        // an upload compresses with the context that ImageUtils keeps from its first use
        ImageUtils.getCacheSize(app);
        Answer<String> upload = new Answer<String>() {};
        ServerApi.uploadImage(photo("seed"), upload);
        // A single upload is reused: its URL is repeated once per image and joined by commas. For
        // example, images = 3 gives "u,u,u".
        String urls = String.join(",", Collections.nCopies(images, upload.await()));
        for (int i = 0; i < count; i++) {
            Answer<String> add = new Answer<String>() {};
            // Items are named 衣服0 to 衣服(count-1), and each add is awaited so they are stored in
            // that order.
            ServerApi.addClothes(userId, typeId, "衣服" + i, urls, add);
            add.await();
        }
    }

    private static List<Clothes> clothesOnServer(int userId, int typeId) throws Exception {
        Answer<List<Clothes>> list = new Answer<List<Clothes>>() {};
        // Page 0 with room for 100 items, which is more than any test here stores.
        ServerApi.getClothesList(userId, typeId, 0, 100, list);
        return list.await();
    }

    private static ClothesType category(int index) throws Exception {
        Answer<List<ClothesType>> types = new Answer<List<ClothesType>>() {};
        ServerApi.getClothesCaregory(types);
        // In these tests, index n is the category with type id n + 1. For example, category(2)
        // gives id 3 (skirts), and category(0) gives type 1 (tops).
        return types.await().get(index);
    }

    private WardrobeListActivity openList(ClothesType type) {
        return open(WardrobeListActivity.class,
                new Intent(app, WardrobeListActivity.class).putExtra("bean", type));
    }

    private static GridView grid(WardrobeListActivity list) {
        return ((PullGridView) list.findViewById(R.id.pull_grid_view)).getGridView();
    }

    private static int items(GridView grid) {
        // The grid's adapter wraps the clothes adapter and adds footer cells, so the wrapped
        // adapter counts only the clothes.
        return ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The load-more footer: the first cell of the grid's last row (the others are blanks). */
    private static String footer(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        // getView builds the cell straight from the adapter, so this works even when the last row
        // is off screen.
        View row = adapter.getView(adapter.getCount() - grid.getNumColumns(), null, grid);
        return ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
    }

    /** Taps a laid-out cell of a grid or list. */
    private static void tap(AbsListView view, int position) {
        // Idling first lays the cells out so getChildAt finds them. Idling again runs the work
        // that the click posts.
        shadowOf(Looper.getMainLooper()).idle();
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position,
                view.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The images of an add or edit form, without its add cell. */
    private static List<String> formImages(Activity screen) {
        GridView grid = screen.findViewById(R.id.grid_view);
        List<String> images = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            images.add((String) grid.getAdapter().getItem(i));
        }
        // The add cell's item is the string "add", and its first occurrence is removed.
        images.remove("add");
        return images;
    }

    /** Chooses photos through the form's add cell, as the album screen hands them back. */
    private static void choosePhotos(Activity form, String... paths) {
        GridView grid = form.findViewById(R.id.grid_view);
        // The add cell is the last cell, and tapping it starts the album chooser.
        tap(grid, grid.getAdapter().getCount() - 1);
        Intent chooser = nextStarted();
        assertEquals(ChooseLocalImageActivity.class.getName(), chooser.getComponent().getClassName());
        // The form hands its current images to the chooser.
        assertEquals(formImages(form), chooser.getStringArrayListExtra("images"));
        // Answers as the chooser would, with RESULT_OK and the full list of chosen paths.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(paths))));
    }

    private static boolean loading(Activity screen) {
        // The screen is loading while any LoadingView is in its window.
        return find(screen.getWindow().getDecorView(), LoadingView.class) != null;
    }

    /**
     * Depth-first search in child order that returns the first view of the type, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * waitFor while the pull-to-refresh frame moves: each of its scroll steps posts the next one
     * at once and reads the clock (so idle() would never return while it moves): the clock moves
     * a frame on between rounds of due tasks.
     */
    private static void waitAnimating(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 15-second deadline on real time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round moves the clock one frame of 16 ms.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 100 tasks run per round, so a step that posts itself again cannot keep the
            // loop here.
            for (int n = 0; n < 100 && !looper.isIdle(); n++) looper.runOneTask();
            // the frame has stopped moving once no step is due any more
            if (looper.isIdle() && condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // Gives work on other threads real time to post its results.
            Thread.sleep(10);
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void wardrobeTabShowsColouredCategoriesAndPagesTheClothesOfOne() throws Exception {
        Account user = loginNewUser();
        // Twenty-one trousers (type 2), one more than a page of 20.
        seedClothes(user.id, 2, 21, 1);
        UserHomeActivity home = open(UserHomeActivity.class, null);
        click(home.findViewById(R.id.tab_wardrobe));
        Fragment tab = null;
        // Picks the wardrobe tab from the home screen's fragments. If there were several, the last
        // would win.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WardrobeTabFragment) tab = f;
        }
        final GridView categories = tab.getView().findViewById(R.id.grid_view);
        // Waits until all six category cells are laid out.
        waitFor(() -> categories.getChildCount() == 6);
        View first = categories.getChildAt(0);
        TextView name = first.findViewById(R.id.tv_name);
        assertEquals("上衣", name.getText().toString());
        assertEquals(Color.parseColor("#F5B7B1"),
                ((ColorDrawable) first.findViewById(R.id.item_layout).getBackground()).getColor());
        assertEquals(Color.parseColor("#78281F"), name.getCurrentTextColor());

        // Category 1 is trousers, and the list's title names it.
        tap(categories, 1);
        final WardrobeListActivity list = openNext(WardrobeListActivity.class);
        assertEquals("衣橱 - 裤子", text(list, R.id.tvTitle));
        final GridView grid = grid(list);
        waitFor(() -> items(grid) == 20);
        // a full page offers more, and scrolling to its end loads it; a short page ends the list
        assertEquals("点击加载更多", footer(grid));
        // Selecting the last position scrolls to the footer, which loads the next page.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        waitFor(() -> items(grid) == 21);
        assertEquals("没有更多数据了", footer(grid));

        // a pull to refresh replaces the list with the server's first page
        Answer<String> delete = new Answer<String>() {};
        // The first item is deleted on the server, which leaves 20. The refresh then shows a full
        // page, and the footer offers more again.
        ServerApi.deleteClothes(user.id, ((Clothes) grid.getAdapter().getItem(0)).id, delete);
        delete.await();
        final PullGridView pull = list.findViewById(R.id.pull_grid_view);
        pull.getPtrFrame().autoRefresh();
        // Waits for the refresh to end and for the content to settle back at the top.
        waitAnimating(() -> items(grid) == 20 && !pull.getPtrFrame().isRefreshing()
                && pull.getPtrFrame().getContentView().getTop() == 0);
        assertEquals("点击加载更多", footer(grid));

        // a change elsewhere empties the scrolled list, which then loads its first page once
        grid.setSelection(10);
        // Scrolls away from the top before the event, so the event has a scrolled list to empty.
        waitAnimating(() -> grid.getFirstVisiblePosition() > 0);
        EventBusUtils.post(new ClothesRefreshEvent());
        waitAnimating(() -> items(grid) == 20);
        // a second load, were there one, answers meanwhile
        Thread.sleep(1000);
        // With an always-true condition, this runs due work until the frame stops moving.
        waitAnimating(() -> true);
        assertEquals(20, items(grid));

        grid.setSelection(0);
        tap(grid, 0);
        ClothesDetailActivity detail = openNext(ClothesDetailActivity.class);
        // The list is newest first: 衣服20 was deleted, so 衣服19 heads it.
        assertEquals("衣服19", text(detail, R.id.tv_description));
    }

    @Test
    public void addedClothesAreUploadedWithThePreselectedTypeAndTheListReloads() throws Exception {
        Account user = loginNewUser();
        // Category 2 is skirts, type id 3, as the chooser's extra below shows.
        WardrobeListActivity list = openList(category(2));
        final GridView grid = grid(list);
        waitFor(() -> list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // An empty list shows the empty view, and its footer reads "暂无数据".
        assertEquals("暂无数据", footer(grid));

        click(list.findViewById(R.id.add_clothes));
        Intent chooser = nextStarted();
        assertEquals(ChooseClosthesActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(3, chooser.getIntExtra("id", 0));
        // the chooser hands the chosen album photos and the type on to the add screen
        String skirt = photo("skirt");
        // Calls the add screen's static starter with the list as context, as the chooser would.
        AddClothesActivity.start(list, new ArrayList<>(Arrays.asList(skirt)), chooser.getIntExtra("id", 0));
        final AddClothesActivity add = openNext(AddClothesActivity.class);
        // The type name fills in after the categories load.
        waitFor(() -> text(add, R.id.tv_type).equals("裙子"));
        assertEquals(Arrays.asList(skirt), formImages(add));
        String back = photo("skirt_back");
        // The chosen list replaces the form's images: [skirt] becomes [skirt, back], not [skirt,
        // skirt, back].
        choosePhotos(add, skirt, back);
        assertEquals(Arrays.asList(skirt, back), formImages(add));
        ((EditText) add.findViewById(R.id.edit_text)).setText("白色长裙");

        // layoutFunction submits the form.
        click(add.findViewById(R.id.layoutFunction));
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        List<Clothes> stored = clothesOnServer(user.id, 3);
        assertEquals(1, stored.size());
        assertEquals("白色长裙", stored.get(0).description);
        assertEquals(2, stored.get(0).images.size());
        // The second image is stored as an uploaded server URL, not as the local path.
        assertTrue(stored.get(0).images.get(1).startsWith("http://api.wardrobe.example/Pic/file/"));
        // The list reloads after the add, and the empty view goes away.
        waitFor(() -> items(grid) == 1);
        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void ownerEditsTheTypeTextAndImagesOfAnItemThenDeletesIt() throws Exception {
        Account user = loginNewUser();
        // One top (type 1) with two images.
        seedClothes(user.id, 1, 1, 2);
        final WardrobeListActivity list = openList(category(0));
        final GridView grid = grid(list);
        waitFor(() -> items(grid) == 1);
        tap(grid, 0);
        final ClothesDetailActivity detail = openNext(ClothesDetailActivity.class);
        assertEquals("衣服0", text(detail, R.id.tv_description));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_1).getVisibility());
        // With two images, cell 2 is INVISIBLE, which keeps the first row's width.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.img_2).getVisibility());
        // The owner sees the edit and delete buttons.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_button_layout).getVisibility());
        click(detail.findViewById(R.id.img_1));
        Intent photos = nextStarted();
        assertEquals(PhotoActivity.class.getName(), photos.getComponent().getClassName());
        // Tapping the second image opens the photo viewer at index 1. The viewer's image list is
        // kept for the checks below.
        assertEquals(1, photos.getIntExtra("index", 0));
        List<String> urls = photos.getStringArrayListExtra("images");

        click(detail.findViewById(R.id.edit_clothes));
        final EditClothesActivity edit = openNext(EditClothesActivity.class);
        waitFor(() -> text(edit, R.id.tv_type).equals("上衣"));
        assertEquals("衣服0", text(edit, R.id.edit_text));
        // The edit form starts with the item's server URLs.
        assertEquals(urls, formImages(edit));
        click(edit.findViewById(R.id.item_type));
        PopupWindow menu = shadowOfApp().getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView types = (ListView) menu.getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        // The item's current type, row 0 (tops), is checked.
        assertTrue(((CheckBox) types.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        // Row 3 is coats, type 4, where the item is read from below. The tap also closes the menu.
        tap(types, 3);
        assertFalse(menu.isShowing());
        assertEquals("外套", text(edit, R.id.tv_type));
        ((EditText) edit.findViewById(R.id.edit_text)).setText("其实是外套");
        String front = photo("coat");
        // The two existing URLs are kept and one new local photo is added.
        choosePhotos(edit, urls.get(0), urls.get(1), front);

        click(edit.findViewById(R.id.layoutFunction));
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        List<Clothes> stored = clothesOnServer(user.id, 4);
        assertEquals("其实是外套", stored.get(0).description);
        // The existing URLs are stored as they were, and only the new photo becomes a new server
        // URL.
        assertEquals(urls, stored.get(0).images.subList(0, 2));
        assertTrue(stored.get(0).images.get(2).startsWith("http://"));
        assertEquals("其实是外套", text(detail, R.id.tv_description));
        // The detail updates in place: new text and a third image cell.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_2).getVisibility());
        // The list shows tops, and the item is now a coat, so the reloaded list is empty.
        waitFor(() -> items(grid) == 0 && list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        // the delete asks first: cancel keeps the item, the confirm button deletes it
        click(detail.findViewById(R.id.delete_clothes));
        // Cancel closes the dialog and keeps the item.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(detail.findViewById(R.id.delete_clothes));
        assertEquals("确定要删除这件衣服么？", text(ShadowDialog.getLatestDialog(), R.id.tv_message));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        waitFor(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The confirmed delete removed the item on the server.
        assertTrue(clothesOnServer(user.id, 4).isEmpty());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void checkDataAsksForImagesBeforeTheTypeAndAnUnknownPresetTypeSelectsNothing() throws Exception {
        loginNewUser();
        // No images, and a preset type id 99 that matches no category.
        final AddClothesActivity add = open(AddClothesActivity.class, new Intent(app, AddClothesActivity.class)
                .putStringArrayListExtra("images", new ArrayList<String>()).putExtra("id", 99));
        // Waits for the category load to finish.
        waitFor(() -> !loading(add));
        // An unknown preset leaves the type blank.
        assertEquals("", text(add, R.id.tv_type));
        click(add.findViewById(R.id.layoutFunction));
        // Images are checked before the type.
        assertEquals("请选择衣服图片", ShadowToast.getTextOfLatestToast());

        choosePhotos(add, photo("shirt"));
        click(add.findViewById(R.id.layoutFunction));
        assertEquals("请选择衣服分类", ShadowToast.getTextOfLatestToast());
        // A refused submit leaves the form open.
        assertFalse(add.isFinishing());
        click(add.findViewById(R.id.item_type));
        ListView types = (ListView) shadowOfApp().getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        // No type row is checked.
        for (int i = 0; i < types.getChildCount(); i++) {
            assertFalse(((CheckBox) types.getChildAt(i).findViewById(R.id.checkbox)).isChecked());
        }
    }

    @Test
    public void clothesCountAddsUpTheImagesOfACategorysClothes() throws Exception {
        Account user = loginNewUser();
        // Two tops, with 3 and 2 images.
        seedClothes(user.id, 1, 1, 3);
        seedClothes(user.id, 1, 1, 2);
        Answer<List<ClothesType>> all = new Answer<List<ClothesType>>() {};
        ServerApi.getAllClothes(user.id, all);
        List<ClothesType> types = all.await();
        // The count adds up images, not items: 3 + 2 = 5.
        assertEquals(5, types.get(0).getClothesCount());
        // The second category has no clothes.
        assertEquals(0, types.get(1).getClothesCount());
        // the plain category list has no child at all
        assertEquals(0, category(0).getClothesCount());
    }

    @Test
    public void imageLayoutShowsTheImagesKeepsTheirRowAndHidesTheRest() {
        ImageLayout3x3 layout = new ImageLayout3x3(app);
        String[] cells = {"/a.png", "/b.png", "/c.png", "/d.png", "/e.png", "/f.png", "/g.png", "/h.png", "/i.png", "/j.png"};
        // Short names for the three visibilities.
        int V = View.VISIBLE, I = View.INVISIBLE, G = View.GONE;
        // One row of nine cells for each entry in counts. Cells past the images in a started row
        // are INVISIBLE, and rows with no image are GONE. For example, 4 images give a full first
        // row, then V, I, I, then a GONE third row. Ten images show only the first nine.
        int[][] expected = {
                {G, G, G, G, G, G, G, G, G},
                {V, I, I, G, G, G, G, G, G},
                {V, V, V, V, I, I, G, G, G},
                {V, V, V, V, V, V, V, V, V},
                {V, V, V, V, V, V, V, V, V},
                {V, V, I, G, G, G, G, G, G},
        };
        int[] counts = {0, 1, 4, 9, 10, 2};
        for (int c = 0; c < counts.length; c++) {
            // The same layout is reused, so each call must reset the cells left by the last call.
            // For example, going from 10 images to 2 must hide cells 2 to 8 again.
            layout.setImage(Arrays.asList(cells).subList(0, counts[c]));
            for (int i = 0; i < 9; i++) {
                // Cells img_0 to img_8 are looked up by their resource names.
                int id = app.getResources().getIdentifier("img_" + i, "id", app.getPackageName());
                assertEquals(counts[c] + " images, cell " + i, expected[c][i], layout.findViewById(id).getVisibility());
            }
        }
    }

    @Test
    public void detailIgnoresARefreshWithoutAnItemWhileTheListReloads() throws Exception {
        Account user = loginNewUser();
        // One item of type 5, listed as category 4.
        seedClothes(user.id, 5, 1, 1);
        final WardrobeListActivity list = openList(category(4));
        final GridView grid = grid(list);
        waitFor(() -> items(grid) == 1);
        tap(grid, 0);
        ClothesDetailActivity detail = openNext(ClothesDetailActivity.class);
        // A second item is added on the server while the detail is open, so the list's reload
        // finds 2.
        seedClothes(user.id, 5, 1, 1);

        // EventBus only logs a subscriber's exception, and posts it as an event of its own
        Failures failures = new Failures();
        // Registered only around the post, to catch any subscriber exception the post causes.
        EventBus.getDefault().register(failures);
        EventBusUtils.post(new ClothesRefreshEvent());
        EventBus.getDefault().unregister(failures);
        assertTrue(failures.thrown.isEmpty());
        // The detail keeps the item it was opened with.
        assertEquals("衣服0", text(detail, R.id.tv_description));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_0).getVisibility());
        // The list reloads and now holds both items.
        waitFor(() -> items(grid) == 2);
    }

    /**
     * EventBus finds a subscriber's public onEvent methods by name, so it delivers
     * SubscriberExceptionEvent here.
     */
    public static class Failures {
        /**
         * The exceptions, in the order they are received.
         */
        final List<Throwable> thrown = new ArrayList<>();

        public void onEvent(SubscriberExceptionEvent event) {
            thrown.add(event.throwable);
        }
    }
}
