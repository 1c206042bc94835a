/*
 * Shows a fixed HTML page with four service guarantees in a WebView, under a toolbar whose back
 * icon closes the screen. The page text is a constant string, and each section's picture is
 * fetched from an absolute remote URL when the page renders.
 */
package com.normevik.fractalsandroii.grocery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

public class GuaranteedActivity extends AppCompatActivity {
    private Toolbar toolbar;
WebView guaranteed_webview;
    /**
     * Each of the four sections follows the same pattern: a remote image, a caption, a heading,
     * body text and a dashed divider. All four sit inside one centre block. The \r and \n
     * characters are collapsed to spaces by HTML rendering, so they do not change the layout.
     */
    private final String htmlText = "<center><p><img src=\"http://www.bigbasket.com/media/uploads/flatpages/promise-blr/clock.png\" style=\"margin:0px\" /></p>\r\n" +
            "\r" +
            "\t<P>ON TIME, EVERY TIME.</P>\r\n" +
            "\r" +
            "<h3>GUARANTEED</h3>\r\n" +
            "\r\n" +
            "<p>My Supermarket guarantees that you will receive your order on time, every time!</p>\r\n" +
            "\r\n" +
            "<p>------------------------------------------</p>" +

            "<p><img src=\"http://www.bigbasket.com/media/uploads/flatpages/promise-blr/leaf.png\" style=\"margin:0px\" /></p>\r\n" +
            "\r" +
            "\t<p>QUALITY YOU\u2019LL LOVE.</p>\r\n" +
            "\r" +
            "<h3>GUARANTEED</h3>\r\n" +
            "\r\n" +
            "<p>My Supermarket has no questions asked return policy, if you are not satisfied with the quality of the products delivered to you. You can either return the products to the delivery personnel at the time of delivery or you can contact our customer support team and we will do the needful.</p>\r\n" +
            "\r" +
            "<p>------------------------------------------</p>" +

            "<p><img src=\"http://www.bigbasket.com/media/uploads/flatpages/promise-blr/same_day.png\" style=\"margin:0px\" /></p>\r\n" +
            "\r\n" +
            "\t<p>SAME DAY DELIVERY</p>\r\n" +
            "\t<h3>AVAILABLE</h3>\r\n" +
            "\r" +
            "<p>If you place your order before 12 noon, We can deliver it on the same evening! You can choose from either 4:00pm to 7:00pm or 7:00pm to 10:00pm slot and this is applicable to our entire range of products.\n" +
            "*Subject to slot availability.</p>\r\n" +
            "\r" +
            "<p>------------------------------------------</p>" +

            "<p><img src=\"http://www.bigbasket.com/media/uploads/flatpages/promise-blr/order_fulfillment_guarantee.png\" style=\"margin:0px\" /></p>\r\n" +
            "\r\n" +
            "<p>ORDER FULFILLMENT</p>\r\n" +
            "\t<h3>GUARANTEED</h3><p>My Supermarket promises to deliver every item ordered by you. In case we miss out, the value of the item will be returned.</p>\r\n" +
            "\r\n" +
            "<p>------------------------------------------</p></center>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guaranteed);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("My Supermarket Guarantee");
        toolbar.setNavigationIcon(R.drawable.backwhite);

        guaranteed_webview = (WebView)findViewById(R.id.webView_specification);
        // Pinch zoom is turned on, and the next line hides the on-screen zoom buttons, so zooming
        // works by gesture only.
        guaranteed_webview.getSettings().setBuiltInZoomControls(true);
        guaranteed_webview.getSettings().setDisplayZoomControls(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guaranteed_webview.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

    }
}
