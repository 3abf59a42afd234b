// Stand-in for Google's User Messaging Platform (the consent SDK, not served here): the parameters of a
// consent update, none of which the stand-in uses.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
