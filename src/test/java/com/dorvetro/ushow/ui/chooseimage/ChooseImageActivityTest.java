/*
 * Drives the three image choosers. The album chooser is checked for its camera tile, folder menu,
 * selection limit, live media updates, camera capture and preview. The wardrobe chooser lists the
 * user's clothes by category and returns its picks to the request screen. The clothes chooser
 * passes its picks and the clothes type on to AddClothesActivity. albumChooser opens the album
 * chooser the way a vote option's add tile does, with a limit of three. openFolders taps the
 * directory title, idles the looper a second so the menu is showing, and returns the folder list.
 * addClothes stores clothes on the server and waits for its answer.
 */
package com.dorvetro.ushow.ui.chooseimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvetro.ushow.PostingTestCase;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.ClothesType;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.user.RequestSelectionActivity;
import com.dorvetro.ushow.ui.user.RequsetCollocationActivity;
import com.dorvetro.ushow.ui.user.clothes.AddClothesActivity;
import com.dorvetro.ushow.ui.user.clothes.WardrobeListActivity;
import com.dorvetro.ushow.view.card.CameraCard;
import com.dorvetro.ushow.view.card.LocalImageCard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class ChooseImageActivityTest extends PostingTestCase {

    @Test
    public void albumChooserShowsFoldersTheCameraTileAndStopsAtTheCount() throws Exception {
        loginNewUser();
        // Four album images across three folders.
        albumImage("DCIM/Camera/", 60, 40);
        albumImage("DCIM/Camera/", 40, 60);
        albumImage("Pictures/Screenshots/", 30, 30);
        albumImage("Pictures/", 50, 50);
        ChooseLocalImageActivity chooser = albumChooser();
        RecyclerView grid = gridOf(chooser);
        // The four images plus the camera tile at position 0.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertTrue(cell(grid, 0) instanceof CameraCard);
        // a photo that comes meanwhile, here one in the storage root (its row names no folder), is listed once
        ContentValues root = new ContentValues();
        root.put(MediaStore.Images.Media.DISPLAY_NAME, "root.png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, root);
        writeImage(new File(mediaFile(uri)), 20, 20);
        root.clear();
        // Clearing the bucket name makes the inserted row a photo with no folder.
        root.putNull(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        app.getContentResolver().update(uri, root, null, null);
        ListView menu = chooser.findViewById(R.id.list_view);
        waitFor(() -> menu.getAdapter().getCount() == 4);
        // Six cells are the five images plus the camera tile, so the new photo is listed exactly
        // once, in the first image cell.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertTrue(cell(grid, 1) instanceof LocalImageCard);

        ListView folders = openFolders(chooser);
        tapRow(folders, "Pictures (2)");
        assertEquals(View.GONE, folders.getVisibility());
        assertEquals("Pictures", text(chooser, R.id.tv_dir));
        // A chosen folder hides the menu, shows its name and narrows the grid to its 2 images,
        // with no camera tile.
        assertEquals(2, grid.getAdapter().getItemCount());

        tapRow(openFolders(chooser), "所有图片 (5)");
        // Four clicks against a limit of three: the fourth image stays unchecked and the title
        // reads 3/3.
        for (int i = 1; i <= 4; i++) {
            click(cell(grid, i));
        }
        assertFalse(((LocalImageCard) cell(grid, 4)).isChecked());
        assertEquals("完成(3/3)", text(chooser, R.id.tvFuntion));
        // Unchecking the first image leaves two chosen, shown on the preview button.
        click(cell(grid, 1));
        assertEquals("预览(2)", text(chooser, R.id.tv_preview));

        // the camera writes its photo to the file of the uri it is given, and answers OK
        click(cell(grid, 0));
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(mediaFile(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        writeImage(photo, 80, 60);
        // The camera answers OK, so the chooser finishes with the two chosen images followed by
        // the new photo's path.
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(Arrays.asList(((LocalImageCard) cell(grid, 2)).imageUrl, ((LocalImageCard) cell(grid, 3)).imageUrl,
                photo.getPath()), shadowOf(chooser).getResultIntent().getStringArrayListExtra("images"));
    }

    @Test
    public void wardrobeChooserListsTheUsersClothesByCategory() throws Exception {
        int user = loginNewUser().id;
        String top1 = serverImage(), top2 = serverImage(), trousers = serverImage();
        // Type 1 gets two images joined by a comma; type 2 gets one.
        addClothes(user, 1, top1 + "," + top2);
        addClothes(user, 2, trousers);
        RequsetCollocationActivity caller = start(RequsetCollocationActivity.class, null);
        GridView images = caller.findViewById(R.id.grid_view);
        // Clicking the first cell of the request screen's grid opens the menu that offers the
        // wardrobe chooser.
        images.performItemClick(images.getChildAt(0), 0, 0);
        tapMenu("从衣柜里选");
        Intent intent = nextStarted();
        ChooseWardrobeImageActivity chooser = start(ChooseWardrobeImageActivity.class, delivered(intent));
        RecyclerView grid = gridOf(chooser);
        // The grid opens on the first category, the two tops, with no camera tile.
        assertEquals(Arrays.asList(top1, top2), Arrays.asList(((LocalImageCard) cell(grid, 0)).imageUrl,
                ((LocalImageCard) cell(grid, 1)).imageUrl));
        click(cell(grid, 1));
        ListView categories = openFolders(chooser);
        assertEquals("上衣 (2)", ((TextView) categories.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // A category with no clothes shows its bare name, without a count.
        assertEquals("裙子", ((TextView) categories.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        tapRow(categories, "裤子 (1)");
        // Switching category keeps top2 chosen, as the final result shows.
        assertEquals(1, grid.getAdapter().getItemCount());
        click(cell(grid, 0));
        click(titleFunction(chooser));
        answer(caller, intent, chooser);
        // The caller's grid lists the picks in the order they were chosen, then the "add" tile.
        assertEquals(Arrays.asList(top2, trousers, "add"), Arrays.asList(images.getAdapter().getItem(0),
                images.getAdapter().getItem(1), images.getAdapter().getItem(2)));
    }

    @Test
    public void clothesChooserHandsTheChosenImagesAndTheTypeToAddClothes() throws Exception {
        loginNewUser();
        String photo = albumImage("DCIM/Camera/", 60, 40);
        ClothesType trousers = new ClothesType();
        trousers.id = 2;
        trousers.name = "裤子";
        Intent list = new Intent(app, WardrobeListActivity.class).putExtra("bean", trousers);
        click(start(WardrobeListActivity.class, list).findViewById(R.id.add_clothes));
        ChooseClosthesActivity chooser = start(ChooseClosthesActivity.class, delivered(nextStarted()));
        RecyclerView grid = gridOf(chooser);
        click(titleFunction(chooser));
        // Finishing with nothing chosen only shows a toast and keeps the chooser open.
        assertEquals("请选择衣服图片", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());

        // Cell 1 is the first photo, because cell 0 is the camera tile.
        click(cell(grid, 1));
        click(titleFunction(chooser));
        assertTrue(chooser.isFinishing());
        Intent add = nextStarted();
        assertEquals(AddClothesActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(Arrays.asList(photo), add.getStringArrayListExtra("images"));
        // The type id 2 comes from the ClothesType given to WardrobeListActivity.
        assertEquals(2, add.getIntExtra("id", 0));
    }

    @Test
    public void previewPagesThroughTheChoiceAndDeletesAPhotoAfterConfirming() throws Exception {
        loginNewUser();
        for (int i = 0; i < 3; i++) {
            albumImage("DCIM/Camera/", 60, 40);
        }
        ChooseLocalImageActivity chooser = albumChooser();
        RecyclerView grid = gridOf(chooser);
        for (int i = 1; i <= 3; i++) {
            click(cell(grid, i));
        }
        // A copy of the selection is taken before preview, for comparison once the deletion is
        // returned.
        ArrayList<String> chosen = new ArrayList<>(chooser.mAdapter.getSelectedImages());
        click(chooser.findViewById(R.id.tv_preview));
        Intent intent = nextStarted();
        PreviewPhotoActivity preview = start(PreviewPhotoActivity.class, delivered(intent));
        assertEquals("1/3", text(preview, R.id.tvTitle));
        ((ViewPager) preview.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("2/3", text(preview, R.id.tvTitle));

        click(titleFunction(preview));
        assertEquals("确定要删除这张图片么？", dialogMessage());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative));
        // Cancelling the dialog keeps the photo and the page.
        assertEquals("2/3", text(preview, R.id.tvTitle));
        click(titleFunction(preview));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        // Deleting the second photo leaves two, with the viewer on the second of them.
        assertEquals("2/2", text(preview, R.id.tvTitle));

        click(preview.findViewById(R.id.layoutBack));
        answer(chooser, intent, preview);
        // Removing index 1 from the copy mirrors the deleted photo; its grid cell, position 2, is
        // unchecked again.
        chosen.remove(1);
        assertEquals(chosen, chooser.mAdapter.getSelectedImages());
        assertEquals("预览(2)", text(chooser, R.id.tv_preview));
        assertFalse(((LocalImageCard) cell(grid, 2)).isChecked());
    }

    /** The album chooser as a vote option's add tile opens it: at most 3 images. */
    private static ChooseLocalImageActivity albumChooser() {
        RequestSelectionActivity caller = start(RequestSelectionActivity.class, null);
        // Row 1 of the request list holds an option's image strip; its first tile is the add tile.
        ViewGroup strip = ((ListView) caller.findViewById(R.id.list_view)).getChildAt(1).findViewById(R.id.image_list_view);
        click(strip.getChildAt(0));
        return start(ChooseLocalImageActivity.class, delivered(nextStarted()));
    }

    private static ListView openFolders(ChooseImageActivity chooser) {
        click(chooser.findViewById(R.id.tv_dir));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView folders = chooser.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, folders.getVisibility());
        return folders;
    }

    private void addClothes(int userId, int type, String images) throws Exception {
        // An anonymous subclass of Answer serves as the callback, and await blocks until the
        // server has answered.
        Answer<String> added = new Answer<String>() {};
        ServerApi.addClothes(userId, type, null, images, added);
        added.await();
    }
}
