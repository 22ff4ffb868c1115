// Stand-in for Google's User Messaging Platform: an error of the consent form.
package com.google.android.ump;

public class FormError {
}
