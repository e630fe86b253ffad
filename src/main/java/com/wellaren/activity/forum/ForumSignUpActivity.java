package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A forum screen that the account screen starts; its content is outside this module.
 */
public final class ForumSignUpActivity extends Activity
{
}
