package com.lambda.facebook.browser;

import androidx.fragment.app.Fragment;

/**
 * The page at position 3 of MainPagerAdapter, which the pager does not show.
 */
public class DownloadManagerFragment extends Fragment {
}
