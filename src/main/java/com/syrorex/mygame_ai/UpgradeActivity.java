/*
 * Builds the Premium subscription screen in code and keeps its Subscribe button and status text
 * matched to the billing state. onCreate lays out a title, an optional daily-limit notice, the
 * perks, a status line and two buttons, then registers a billing listener. It draws the screen
 * once from the locally stored premium flag with no price, then asks billing to refresh, and later
 * listener calls redraw it with billing's state and price. onDestroy removes the listener so
 * billing stops calling into this screen's views.
 */
package com.syrorex.mygame_ai;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorex.mygame_ai.billing.BillingManager;
import com.syrorex.mygame_ai.billing.Monetization;
import com.syrorex.mygame_ai.ui.Ui;

/** The Premium paywall. */
public class UpgradeActivity extends AppCompatActivity {

    /**
     * These are fields because render rewrites both of them after onCreate, including from the
     * billing listener.
     */
    private TextView status;
    private TextView buy;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        ScrollView sv = new ScrollView(this);
        sv.setBackground(Ui.grad(0xFF3E2723, 0xFF0D0503, 0));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int p = Ui.dp(this, 22); root.setPadding(p, p, p, p);
        sv.addView(root);

        TextView title = Ui.text(this, "\uD83D\uDC51 Conquest Premium", 28, 0xFFFFD54F, true);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        // The daily-limit notice appears only when the starting intent carries limit=true; a
        // missing extra reads as false.
        if (getIntent().getBooleanExtra("limit", false)) {
            TextView limit = Ui.text(this, "You've played today's 3 free games. Come back tomorrow, "
                + "or go Premium to keep playing now.", 16, 0xFFFFFFFF, false);
            limit.setGravity(Gravity.CENTER);
            root.addView(limit, Ui.wide(this, 12));
        }

        TextView perks = Ui.text(this,
            "• Unlimited games every day\n"
            + "• All 6 worlds unlocked\n"
            + "• Unlimited hints\n"
            + "• No banner, ads on only about 5% of breaks\n"
            + "• Support future worlds and AI upgrades", 17, 0xFFFFF3E0, false);
        root.addView(perks, Ui.wide(this, 16));

        status = Ui.text(this, "", 14, 0xFFD7CCC8, false);
        root.addView(status, Ui.wide(this, 16));

        buy = Ui.button(this, "Subscribe", 0xFFFFD54F, 0xFFFF8F00, v -> {
            // A false result from subscribe leaves the button enabled and shows only the not-ready
            // toast, so the player can tap again.
            if (!BillingManager.get(this).subscribe(this)) {
                android.widget.Toast.makeText(this,
                    "Google Play isn't ready yet. Please try again in a moment.",
                    android.widget.Toast.LENGTH_LONG).show();
            }
        });
        root.addView(buy, Ui.wide(this, 18));

        root.addView(Ui.button(this, "Manage or cancel in Google Play", 0xFF6D4C41, 0xFF3E2723, v -> {
            android.net.Uri uri = android.net.Uri.parse(
                "https://play.google.com/store/account/subscriptions?sku=conquest_premium&package="
                + getPackageName());
            // If no app can open the link, ActivityNotFoundException is swallowed and the tap does
            // nothing.
            try { startActivity(new Intent(Intent.ACTION_VIEW, uri)); }
            catch (android.content.ActivityNotFoundException ignored) {}
        }), Ui.wide(this, 10));

        setContentView(sv);

        // The listener is set before refresh() so the refreshed state reaches render. The error
        // argument is not used.
        BillingManager.get(this).setListener((prem, price, error) -> render(prem, price));
        // This first render has a null price, so the button shows the fallback amount until
        // billing reports a real one.
        render(Monetization.premium(this), null);
        BillingManager.get(this).refresh();
    }

    private void render(boolean prem, String price) {
        // A null price falls back to a fixed amount written into the text.
        String p = price == null ? "\u00A34.99" : price;
        if (prem) {
            buy.setText("\uD83D\uDC51 Premium active");
            // The button is disabled while Premium is active, so no second purchase can be started
            // from here.
            buy.setEnabled(false);
            status.setText("Thank you! Manage or cancel any time in Google Play.");
        } else {
            buy.setText("Subscribe \u00b7 " + p + " / month");
            buy.setEnabled(true);
            // The trial sentence is prepended only during the trial; otherwise it is empty and the
            // status text starts with the price.
            String trial = Monetization.inTrial(this)
                ? "You have " + Monetization.trialDaysLeft(this) + " days of free "
                  + "unlimited play left (no payment details needed). " : "";
            status.setText(trial + "Conquest Premium costs " + p + " per month, billed "
                + "through your Google Play account. It renews automatically every month "
                + "until you cancel. Cancel any time in Google Play → Payments & "
                + "subscriptions; you keep Premium until the end of the paid month.\n\n"
                + "Privacy policy: https://studio.example/conquest-privacy");
            // Linkify runs only in this branch because only the non-premium text contains a web
            // address.
            android.text.util.Linkify.addLinks(status, android.text.util.Linkify.WEB_URLS);
        }
    }

    @Override protected void onDestroy() {
        // Clearing the listener before super.onDestroy means BillingManager no longer holds a
        // callback that would call render on this activity's views.
        BillingManager.get(this).setListener(null);
        super.onDestroy();
    }
}
