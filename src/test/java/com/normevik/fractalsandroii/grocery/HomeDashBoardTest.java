package com.normevik.fractalsandroii.grocery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** Job 1: the launcher screen starts and lists the shop's categories, loaded from the stand-in. */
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
}
