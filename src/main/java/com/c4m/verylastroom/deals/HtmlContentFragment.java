/*
 * Shows HTML passed in its arguments inside a WebView, wrapped in the bundled index.html template.
 * onCreateView binds the web view and the progress bar that ContentWebViewClient toggles.
 * onViewCreated configures the web view, puts ARG_CONTENT into the template and shows ARG_TITLE as
 * the action bar title. Loading stops when the view is destroyed.
 */
package com.c4m.verylastroom.deals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.c4m.sdk.utils.MiscUtils;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;

import java.util.regex.Matcher;

public final class HtmlContentFragment extends BaseFragment
{
	WebView webView;
	ProgressBar progressBar;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		setHasOptionsMenu(false);
		webView = (WebView) rootView.findViewById(R.id.webview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_action_bar);
		return rootView;
	}

	@Override
	public final void onDestroyView()
	{
		// Halts any load in progress before the view is torn down.
		webView.stopLoading();
		super.onDestroyView();
	}

	@Override
	public final void onResume()
	{
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if (actionBar != null)
		{
			((BaseActivity) getActivity()).setNavigationEnabled(false);
			((BaseActivity) getActivity()).refreshActionBar();
			actionBar.setIcon(android.R.color.transparent);
		}
		super.onResume();
	}

	@Override
	public final void onStart()
	{
		super.onStart();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Without arguments the web view is neither configured nor given any content, and the
		// title is not set.
		if (getArguments() != null)
		{
			String content = getArguments().getString("ARG_CONTENT");
			String title = getArguments().getString("ARG_TITLE");

			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setBlockNetworkImage(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			// JavaScript and DOM storage are on for the template page; the lint warning for this
			// is suppressed on the method.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_dark_gray));
			webView.getSettings().setDomStorageEnabled(true);
			// The client reads progressBar, which onCreateView has already bound by this point.
			webView.setWebViewClient(new ContentWebViewClient(this));

			// inject the content into the asset template
			if (content != null)
				if (getActivity() != null)
				{
					// Only the first [CONTENT] marker is replaced, with the content taken literally.
					String resultContent = MiscUtils.readAsset(getActivity().getApplicationContext(), "index.html").replaceFirst("\\[CONTENT\\]", Matcher.quoteReplacement(content));
					// The base URL points into the asset folder, so relative references in the
					// template resolve against bundled assets.
					webView.loadDataWithBaseURL("file:///android_asset/" + "index.html", resultContent, "text/html", "utf-8", null);
				}
			// The title is set even when content is null or no activity is attached for the
			// template step.
			ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
			if (actionBar != null)
				actionBar.setTitle(title);
		}
	}
}
