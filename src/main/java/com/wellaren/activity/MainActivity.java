package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumAccountFragment;
import com.wellaren.util.ErrorLogger;

/**
 * The launcher: shows the account screen of the configured forum module under an action bar in the theme's colour.
 */
public final class MainActivity extends AppCompatActivity
{

    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        try
        {
            String color = ((ApplicationContext)getApplication()).config.theme.ActionBarBgColor;
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        }
        catch(IllegalArgumentException exception)
        {
            ErrorLogger.log(exception);
        }
        if(bundle == null)
            refreshNavigation();
    }

    /**
     * Shows the module's screen afresh, so that its cards load again.
     */
    public final void refreshNavigation()
    {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", ((ApplicationContext)getApplication()).config.forum.id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
