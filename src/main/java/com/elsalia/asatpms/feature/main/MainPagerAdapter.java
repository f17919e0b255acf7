/*
 * Supplies the main screen's pages by position: monitor, settings, info and vehicle list. The page
 * count is the length of the title array. getPageTitle returns null, so MainActivity sets the tab
 * text itself.
 */
package com.elsalia.asatpms.feature.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elsalia.asatpms.feature.create.VehicleListFragment;
import com.elsalia.asatpms.feature.main.monitor.MonitorFragment;
import com.elsalia.asatpms.ui.settings.SettingsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

  private String[] tabTitles = {"dashboard", "create", "settings", "info"};

  public MainPagerAdapter (FragmentManager manager) {
    super(manager);
  }

  @Override
  public int getCount () {
    return tabTitles.length;
  }

  @Override
  public CharSequence getPageTitle (int position) {
    return null;
  }

  @Override
  public Fragment getItem (int position) {
    // FragmentPagerAdapter calls this only when no fragment exists yet for a position.
    // MainActivity relies on this order: it casts page 0 to MonitorFragment and sets tab labels
    // and icons by the same indexes.
    if (position == 0) return new MonitorFragment();

    if (position == 1) return new SettingsFragment();

    if (position == 2) return new InfoFragment();

    if (position == 3) return new VehicleListFragment();

    return null;
  }
}
