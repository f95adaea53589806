package com.lanbevel.preferences;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;

/**
 * A {@link PreferenceActivity} with an AppCompat action bar. The layout PreferenceActivity sets, the
 * title and the lifecycle go through an {@link AppCompatDelegate}, which puts the action bar above
 * the content.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity
{
    private AppCompatDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The view factory must be installed before super.onCreate inflates anything, or AppCompat
        // widgets will not replace the framework ones.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Runs after super so the delegate sets up its action bar once the activity's own
        // post-create work is done.
        getDelegate().onPostCreate(savedInstanceState);
    }

    /** The action bar of the AppCompat theme, or null if the theme has none. */
    public ActionBar getSupportActionBar()
    {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Goes through the delegate so the layout is placed under the AppCompat action bar rather
        // than directly in the window.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color)
    {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu()
    {
        getDelegate().invalidateOptionsMenu();
    }

    private AppCompatDelegate getDelegate()
    {
        // Created lazily because onCreate needs it first; null passes no AppCompatCallback.
        if (mDelegate == null)
            mDelegate = AppCompatDelegate.create(this, null);
        return mDelegate;
    }
}
