// Stand-in for AndroidX Browser's CustomTabsIntent (served only as an AAR): opens the page with a plain
// ACTION_VIEW intent instead of a custom tab.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CustomTabsIntent {
    public void launchUrl(Context context, Uri url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, url));
    }

    public static final class Builder {
        /**
         * No options here; the real Builder has setters such as setShowTitle.
         */
        public CustomTabsIntent build() { return new CustomTabsIntent(); }
    }
}
