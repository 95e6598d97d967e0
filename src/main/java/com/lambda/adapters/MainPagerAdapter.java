/*
 * Supplies the main screen's pager with its tabs. getItem builds a fresh fragment for a position
 * and records it in the fragments array, so getFragment can later return the instance the pager
 * created. getPageTitle maps the same positions to localized labels. getCount limits the pager to
 * positions 0 to 2: browser, URL downloader and saved videos.
 */
package com.lambda.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lambda.facebook.browser.DownloadManagerFragment;
import com.lambda.facebook.browser.FacebookBrowserFragment;
import com.lambda.facebook.browser.UrlDownloaderFragment;
import com.lambda.facebook.browser.VideoGridFragment;
import com.lambdallc.videodownloader.forfacebook.R;

public class MainPagerAdapter extends FragmentPagerAdapter {

	Fragment[] fragments = new Fragment[3];
	Context context;

	public MainPagerAdapter(FragmentManager fm, Context con) {

		super(fm);
		context = con;
	}

	/**
	 * Returns null for a position the pager has not yet asked getItem to create.
	 */
	public Fragment getFragment(int position) {
		return fragments[position];
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			fragments[position] = new FacebookBrowserFragment();
			break;
		case 1:
			fragments[position] = new UrlDownloaderFragment();
			break;
		case 2:
			fragments[position] = new VideoGridFragment();
			break;
		case 3:
			fragments[position] = new DownloadManagerFragment();
			break;
		default:
			return null;
		}

		return fragments[position];

	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return context.getString(R.string.browser_label);

		case 1:

			return context.getString(R.string.facebook_url_downloader);
		case 2:
			return context.getString(R.string.saved_vids);
		case 3:
			return context.getString(R.string.dlmanager_label);
		}
		return "";

	}

	@Override
	public int getCount() {
		return 3;
	}

}
