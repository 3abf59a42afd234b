// Stand-in for Google's User Messaging Platform (the consent SDK, not served here): why a form failed. The
// stand-in's forms never fail, so it carries nothing.
package com.google.android.ump;

public class FormError {
}
