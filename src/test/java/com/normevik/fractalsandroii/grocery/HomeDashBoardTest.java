/*
 * Starts Home_DashBoard under Robolectric with TestShop serving and settles its background loads.
 * One test checks that the shop's category names appear. The other leaves the local database
 * holding only TOTAL_PRODUCT_LIST and checks that starting Home still creates QTY_MASTER without
 * the "Cannot Create Database" toast.
 */
package com.normevik.fractalsandroii.grocery;

import android.database.sqlite.SQLiteDatabase;

import com.normevik.fractalsandroii.grocery.support.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launcher screen starts and lists the shop's categories, loaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashBoardTest {

    @Test
    public void homeListsTheShopsCategories() {
        TestShop.start();
        Home_DashBoard home = Robolectric.buildActivity(Home_DashBoard.class).setup().get();
        TestShop.settle();

        List<String> texts = TestShop.texts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("Staples", "Beverages", "Snacks")));
    }

    @Test
    public void startFinishesATableBuildThatStoppedAfterItsFirstTable() {
        TestShop.start();
        SQLiteDatabase db = new Database(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Making only the first table leaves the local database as a build cut short after that
        // table would.
        db.execSQL("create table TOTAL_PRODUCT_LIST(product_id varchar(50))");

        Robolectric.buildActivity(Home_DashBoard.class).setup();
        TestShop.settle();

        assertFalse(ShadowToast.showedToast("Cannot Create Database"));
        // One sqlite_master row named QTY_MASTER means the start created the trolley table.
        assertEquals(1, db.rawQuery("select name from sqlite_master where name='QTY_MASTER'", null).getCount());
    }
}
